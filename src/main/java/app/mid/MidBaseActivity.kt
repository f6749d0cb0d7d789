/*
 * Base activity for MID report screens: on screen creation it reads the device configuration from
 * the intent, builds a MidModel from it and loads the configurations. It also passes log-out
 * status events from the event bus to the logout manager, refreshes the state handler on resume
 * while the permission state is still unknown, and tells a MidController about exit from both
 * finish and onDestroy.
 */
package app.mid

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import app.device.config.DeviceConfiguration
import com.squareup.otto.Subscribe
import app.zalvenix.MidPermissionState
import status.WriteStatus
import ch.evvarix.nfcapp.R
import ch.evvarix.nfcapp.cloud.CloudLogoutManager
import ch.evvarix.nfcapp.model.config.BundleData
import ch.evvarix.nfcapp.model.config.BundleData.Companion.requireBundleExtra
import ch.evvarix.nfcapp.profile.UnitConverter
import ch.evvarix.nfcapp.ui.activities.ConfigurationUiImpl
import ch.evvarix.nfcapp.ui.activities.ScreenMarker
import ch.evvarix.nfcapp.ui.activities.StatusItem
import statecontrol.BaseDeviceActivity

/**
 * Base activity for mid reports.
 */
abstract class MidBaseActivity : BaseDeviceActivity() {

    /**
     * Must be set before a LOG_OUT event is handled, because the delayed callback uses it.
     */
    lateinit var logoutHandler: CloudLogoutManager
    /**
     * Must be set before onScreenCreated, which passes it into the MidModel.
     */
    lateinit var unitConverter: UnitConverter
    /**
     * Assigned only in onScreenCreated; reading it earlier throws.
     */
    lateinit var midModel: MidModel
        private set

    private lateinit var eventBusListener: ScreenMarker

    override fun initStateViews() {
        defineMessageState(
            MidErrorState.ERROR_CLOUD_NOT_AVAILABLE,
            ErrorStateBuilder()
                .setTitles(
                    titleRes,
                    R.string.error_cloud_not_available
                )
                .setMessage(R.string.empty).buildState()
        )
    }

    override fun finish() {
        (controller as? MidController)?.onExitRequested()
        super.finish()
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        configurationUi.setEnabled(true)
        setAppBarVisibility(
            0
        )
        eventBusListener = object : ScreenMarker {
            @Subscribe
            fun onEvent(event: StatusItem) {
                // The logout call is posted to the main looper to run 100 ms later, not inside the
                // event handler.
                if (event.status === WriteStatus.LOG_OUT) Handler(Looper.getMainLooper()).postDelayed(
                    { logoutHandler.notifySystemLogout(this@MidBaseActivity) },
                    100
                )
            }
        }
        eventBus.register(eventBusListener)
    }

    override fun onDestroy() {
        (controller as? MidController)?.onExitRequested()

        super.onDestroy()

        // unregister event bus listener
        eventBus.unregister(eventBusListener)
    }

    override fun onResume() {
        super.onResume()
        // Only the unknown-permission state is refreshed, so coming back to the screen re-runs
        // that check and leaves other states alone.
        if (stateHandler.currentState === MidPermissionState.INITIAL_MID_PERMISSION_UNKNOWN) stateHandler.refresh()
    }

    override fun onScreenCreated(savedInstanceState: Bundle?) {
        // The extra is required, and the result is cast to DeviceConfiguration, which throws if
        // the bundle holds another type.
        deviceConfiguration = BundleData.create<BundleData<*>>(intent.requireBundleExtra("deviceConfiguration"), this) as DeviceConfiguration
        fullUiProfile = profileFactory.getUiProfile(deviceConfiguration.profile)

        // create model
        midModel = MidModel(configurationUi, unitConverter, fullUiProfile, resources = resources)

        loadConfigurations(deviceConfiguration, null, createUiProfile())
    }

    protected fun buildConfigurationUi(): ConfigurationUiImpl.StateDefinition {
        return ConfigurationUiImpl.StateDefinition.StateDefinitionBuilder(
            resources
        ).setTitles(
            titleRes,
            R.string.mid_report_screen_authorize_sub_title
        ).build()
    }
}
