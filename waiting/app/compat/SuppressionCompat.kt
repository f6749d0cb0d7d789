package app.compat

import android.os.Build
import m3.a_2

// SDK level read via reflection; null when it is unavailable or not positive.
private object SdkVersion {
   private val SDK_INT: Int? = try {
       val sdkVersion = Class.forName("android.os.Build\$VERSION").getField("SDK_INT").get(null)
       if(sdkVersion is Int && sdkVersion > 0) {
           sdkVersion
       } else {
           null
       }
   } catch (t: Throwable) {
      null
   }

   /**
    * An unknown SDK level counts as new enough, so addSuppressed is then used.
    */
   fun isSdkAtLeast(sdkVersion: Int) = SDK_INT == null || SDK_INT >= sdkVersion
}

// Uses Throwable.addSuppressed when the SDK level allows it, otherwise the base implementation.
open class SuppressionCompat : a_2() {
   override fun a(cause: Throwable, exception: Throwable) {
      // addSuppressed is available from KITKAT; older levels fall back to the base implementation.
      if (SdkVersion.isSdkAtLeast(Build.VERSION_CODES.KITKAT)) {
         cause.addSuppressed(exception)
      } else {
         super.a(cause, exception)
      }
   }
}
