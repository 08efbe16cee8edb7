/*
 * Supplies Persian display text: tab and area-shape lists in display order, hint text keyed by
 * shape, and functions that map type and shape keys to labels.
 */
package ir.zallarex.trackpro.customer.ui.geofence

object GeofenceLabels {
    val mainTabs: List<MainTab> = listOf(
        MainTab("area", "محدوده", "محدوده"),
        MainTab("route", "مسیر", "مسیر تردد"),
        MainTab("city", "شهر", "شهر"),
        MainTab("province", "استان", "استان"),
        MainTab("manage", "لیست", "حصارهای تعریف‌شده"),
    )

    val areaShapes: List<AreaTool> = listOf(
        AreaTool("circle", "دایره"),
        AreaTool("rectangle", "مستطیل (طول و عرض)"),
        AreaTool("polygon", "چندضلعی"),
        AreaTool("freehand", "دستی (آزاد)"),
    )

    /**
     * The keys are the four areaShapes keys plus route. Looking up any other key returns null.
     */
    val drawHints: Map<String, String> = mapOf(
        "circle" to "شکل روی نقشه است؛ وسط را بکشید تا جابه‌جا شود — نقطه کناری را برای اندازه",
        "rectangle" to "گوشه پایین را بکشید تا طول و عرض عوض شود؛ داخل شکل را بکشید تا جابه‌جا شود",
        "polygon" to "پس از تعیین تعداد ضلع، شکل را جابه‌جا کنید یا نقطه بالایی را برای بزرگ‌نمایی بکشید",
        "freehand" to "انگشت را روی نقشه بکشید تا محدوده آزاد بسازید",
        "route" to "مبدأ و مقصد مسیر را روی نقشه بزنید",
    )

    /**
     * An unknown type falls back to its raw key, so it is shown untranslated instead of failing.
     */
    fun fenceTypeLabel(type: String): String = when (type) {
        "area" -> "محدوده"
        "route" -> "مسیر"
        "city" -> "شهر"
        "province" -> "استان"
        else -> type
    }

    /**
     * square shares the rectangle label, and any other unknown shape is returned unchanged.
     */
    fun shapeLabel(shape: String): String = when (shape) {
        "circle" -> "دایره"
        "rectangle", "square" -> "مستطیل"
        "polygon" -> "چندضلعی"
        "freehand" -> "دستی"
        "city" -> "شهر"
        "province" -> "استان"
        "route" -> "مسیر"
        else -> shape
    }
}
