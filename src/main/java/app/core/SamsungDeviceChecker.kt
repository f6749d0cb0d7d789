/*
 * Reports whether the device manufacturer is Samsung, compared case-insensitively.
 */
package app.core

import android.os.Build

object SamsungDeviceChecker {

    val isSamsung: Boolean
        get() = Build.MANUFACTURER.equals("samsung", ignoreCase = true)
}
