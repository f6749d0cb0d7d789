/*
 * Contract through which the activity and StateHandler drive a device screen: showing and
 * intercepting states, the main screen, messages, connection, error and information panels,
 * loading and progress, cloud errors and custom UI profiles. StateHandler calls interceptState on
 * every change or refresh and calls showState when a state is propagated, while BaseDeviceActivity
 * calls initialize from onCreate.
 */
package statecontrol

import android.net.Uri
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import ch.evvarix.nfcapp.R
import ch.evvarix.nfcapp.cloud.CloudException
import ch.evvarix.nfcapp.model.ui.Section
import ch.evvarix.nfcapp.model.ui.UiProfile
import ch.evvarix.nfcapp.ui.activities.ActivityState

interface DeviceScreenController {

    fun initialize();

    fun reset();

    fun isProgressShown(): Boolean;

    /**
     * finishWithResult uses this to choose between showing the main screen and only clearing
     * messages.
     */
    fun isStateSupported(state: ActivityState): Boolean;

    fun setNavigationVisible(visible: Boolean);

    fun showState(state: ActivityState);

    /**
     * StateHandler calls this on reset and when leaving an idle state for a non-idle one.
     */
    fun clearState();

    fun clearMessages();

    fun showMainScreen();

    fun setNoConnectionVisible(
        visible: Boolean,
        @StringRes message: Int? = null,
        @DrawableRes icon: Int = R.drawable.ic_info_black,
        @ColorRes iconColor: Int? = null
    );

    fun isNoConnectionShown(): Boolean;

    fun setReportErrorVisible(
        visible: Boolean,
        @StringRes message: Int? = null,
        @DrawableRes icon: Int = R.drawable.ic_info_black,
        @ColorRes iconColor: Int? = null
    );

    fun setInformationViewVisible(
        visible: Boolean,
        @DrawableRes imageRes: Int? = null,
        imageUri: Uri? = null,
        @StringRes msgRes: Int? = null,
        msg: String? = null,
        animated: Boolean = false,
        scaleOnSmallScreens: Boolean = false
    );

    fun isInformationShown(): Boolean;

    fun setSubtitle(stateAfterLogin: ControllerState<*>, @StringRes subtitleId: Int);

    fun isBusy(): Boolean;
    fun setLoadingVisible(visible: Boolean);
    fun startReadWriteProgressBar(writeDuration: Int = 8);

    fun showCloudError(e: CloudException);

    fun setCloudRequestPendingViewVisible(
        visible: Boolean,
        resId: Int? = null
    );

    /**
     * A non-null return replaces the state about to be entered or re-entered; null lets the
     * state's own getEnterState or getReenterState decide.
     */
    fun interceptState(uiState: ActivityState): ActivityState?;

    fun createCustomUiConfigurationFor(
        sections: List<Section>,
        uiProfile: UiProfile? = null
    ): UiProfile;
}
