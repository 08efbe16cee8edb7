/*
 * Stores the onboarding form's texts as compile-time constants. Kotlin inlines each const val
 * where it is used, so callers pick up a changed text only when they are recompiled.
 */
package ir.zallarex.trackpro.customer.ui.onboard

/** Field labels and button texts of the onboarding form. */
object UiStrings {
    const val FIRST_NAME = "نام"
    const val LAST_NAME = "نام خانوادگی"
    const val PHONE = "شماره موبایل"
    const val OTP = "کد تأیید"
    const val SEND_CODE = "ارسال کد"
    const val VERIFY_CODE = "تأیید کد"
    const val PROVINCE = "استان"
    const val CITY = "شهر"
    const val NATIONAL_ID = "کد ملی"
    const val DEVICE_SIM = "شماره سیم‌کارت دستگاه"
    const val ORG_CODE = "کد سازمان"
    const val ADDRESS = "آدرس"
    const val JOB = "شغل"
    const val SUBMIT_ONBOARD = "ثبت و ورود به اپ"
}
