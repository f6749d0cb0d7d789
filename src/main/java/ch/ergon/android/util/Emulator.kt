package ch.ergon.android.util

import android.os.Build

/**
 * True on an emulator (or a JVM host), where NFC hardware is not to be expected.
 */
fun isRunningOnEmulator(): Boolean =
    Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.startsWith("unknown") ||
        Build.FINGERPRINT == "robolectric" || Build.MODEL.contains("Emulator") ||
        Build.MODEL.contains("Android SDK built for") || Build.HARDWARE == "goldfish" ||
        Build.HARDWARE == "ranchu" || Build.PRODUCT.startsWith("sdk")
