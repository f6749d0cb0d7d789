package ch.evvarix.nfcapp.ui.activities

import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import ch.evvarix.nfcapp.R
import androidx.appcompat.app.AppCompatActivity
import com.google.common.util.concurrent.MoreExecutors
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

/** The converter update dialogs, over the gateway stand-in (its gateways run the software the app ships). */
@RunWith(RobolectricTestRunner::class)
@Config(application = ScreenTestApp::class)
class ConverterFirmwareUpdaterTest {

    private val app get() = RuntimeEnvironment.getApplication() as ScreenTestApp

    @Test
    fun anAcceptedUpdateReportsItsDurationAndEndsInTheResultDialog() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val updater = ConverterFirmwareUpdater(activity, app.converterManager, MoreExecutors.newDirectExecutorService())
        val requested = mutableListOf<Int>()
        updater.requestUpdate { requested += it }
        val request = ShadowDialog.getLatestDialog() as AlertDialog

        // while the request dialog shows, a second request neither replaces it nor its listener
        updater.requestUpdate { throw AssertionError("second listener called") }
        assertSame(request, ShadowDialog.getLatestDialog())

        request.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(listOf(0), requested)
        val result = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(result.isShowing)
        assertFalse(request.isShowing)
        assertEquals(activity.getString(R.string.firmware_update_successful_msg, "1.2.2/2.1.1.0/1.0.0"),
            result.findViewById<android.widget.TextView>(android.R.id.message)!!.text.toString())

        updater.dispose()
        assertFalse(result.isShowing)
    }
}
