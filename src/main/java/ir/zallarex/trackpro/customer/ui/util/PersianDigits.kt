package ir.zallarex.trackpro.customer.ui.util

/**
 * تبدیل ارقام لاتین به ارقام فارسی (۰-۹) برای نمایش.
 */
private val en = charArrayOf('0', '1', '2', '3', '4', '5', '6', '7', '8', '9')
private val fa = charArrayOf('۰', '۱', '۲', '۳', '۴', '۵', '۶', '۷', '۸', '۹')

fun String.toPersianDigits(): String {
    if (isEmpty()) return this
    val out = StringBuilder(length)
    for (ch in this) {
        // Arrays align by index, so both must stay in 0–9 order.
        val i = en.indexOf(ch)
        out.append(if (i >= 0) fa[i] else ch)
    }
    return out.toString()
}

/** نرمال‌سازی ارقام: ارقام فارسی/عربی → لاتین */
fun String.toAsciiDigits(): String {
    if (isEmpty()) return this
    val ar = charArrayOf('٠', '١', '٢', '٣', '٤', '٥', '٦', '٧', '٨', '٩')
    val out = StringBuilder(length)
    for (ch in this) {
        // Persian digits, then Arabic-Indic ones, map to Latin; other characters pass through,
        // e.g. "۱٢a" → "12a".
        val f = fa.indexOf(ch)
        if (f >= 0) out.append(en[f])
        else out.append(ar.indexOf(ch).let { if (it >= 0) en[it] else ch })
    }
    return out.toString()
}

/** The same conversion, called as a plain function. */
@JvmName("persianDigitsOf")
fun toPersianDigits(value: String): String = value.toPersianDigits()
