/*
 * Drives the ZalveNix report flow: template selection, information screens and picture picking,
 * then either scheduling the report through the repository or generating it in the cloud and
 * downloading the result. Chosen pictures are held as URIs, and their descriptions are captured
 * when the thumbnail section hides. Both become scaled JPEG data URIs whenever report data is
 * built. Generation and download run as one tracked coroutine on the activity's lifecycle scope,
 * with I/O on Dispatchers.IO, and starting either one cancels the previous. A successful
 * generation stores the returned report, moves to LOAD_REPORT, and the download then uses its id;
 * failures switch to error states chosen from the response.
 */
package app.zalvenix

import kotlinx.coroutines.Dispatchers
import java.util.Locale
import android.graphics.BitmapFactory
import android.net.Uri
import androidx.lifecycle.lifecycleScope
import ch.evvarix.nfcapp.R
import ch.evvarix.nfcapp.analytics.AssistantEventLogEventHandler
import ch.evvarix.nfcapp.cloud.AppSupportedReportType
import ch.evvarix.nfcapp.cloud.CloudConnectorFactory
import ch.evvarix.nfcapp.cloud.CloudInitializer
import ch.evvarix.nfcapp.cloud.ReportIdResult
import ch.evvarix.nfcapp.cloud.ReportRepository
import ch.evvarix.nfcapp.cloud.ReportService
import ch.evvarix.nfcapp.model.ui.DisplayParameter
import ch.evvarix.nfcapp.model.ui.ZalveNixTemplate
import ch.evvarix.nfcapp.model.ui.Screen
import ch.evvarix.nfcapp.model.ui.Section
import ch.evvarix.nfcapp.model.ui.TranslatedString
import ch.evvarix.nfcapp.model.ui.UiProfile
import ch.evvarix.nfcapp.profile.SlaveType
import ch.evvarix.nfcapp.ui.activities.CalibrationStatus
import ch.evvarix.nfcapp.ui.activities.mid.report.ZalveNixActivity
import app.mid.MidBaseActivity
import app.mid.ZalveNixImage
import app.scripting.CloudUserMetadata
import app.report.BaseReportController
import app.midcontrol.ZalveNixPresenter
import ch.ergon.android.util.LogManager
import ch.ergon.android.util.compressToJpegDataUri
import ch.ergon.android.util.loadScaledBitmap
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.IOException

class ZalveNixController(
    override val activity: ZalveNixActivity, networkStateListener: CloudInitializer,
    cloudConnector: CloudConnectorFactory, cloudRequestExecutor: ReportService,
    bus: com.squareup.otto.Bus, private val reportHandler: ReportRepository, javascriptUserMetadata: CloudUserMetadata, logEventHandler: AssistantEventLogEventHandler
) : BaseReportController(
    "zalveNix", activity, networkStateListener, cloudConnector, cloudRequestExecutor, bus,
    javascriptUserMetadata, logEventHandler
), ZalveNixPresenter {
    val logger = LogManager.TagLogger(ZalveNixController::class.java)

    /**
     * Read fresh on every access and throws when no template is selected; the template buttons set
     * it before changing to REPORT_INFORMATION.
     */
    private val zalveNixTemplate: ZalveNixTemplate
        get() = midModel.selectedTemplate!!
    /**
     * Written by startGenerateReportRequest from the generate response and read by
     * startLoadReportRequest, which requires it and its reportId to be non-null.
     */
    var cloudReport: ReportIdResult? = null

    /**
     * A var because setPictures may replace it with a five-entry sublist.
     */
    private var imageUris = mutableListOf<Uri>()
    /**
     * Captured from the thumbnail edit texts when the section hides and matched to pictures by
     * index; null means every description is empty.
     */
    private var imageDescriptions: List<String>? = null
    /**
     * The generate or download coroutine currently running, kept so that a new request or
     * cancelRequest can stop it.
     */
    private var reportJob: Job? = null

    /**
     * True when at least one device-profile property is visible in the configuration editor; false
     * for an empty property list.
     */
    override fun hasPropertyMatches(): Boolean {
        return midModel.getUiProfile().deviceProfile.properties.any {
            activity.configurationUi.configurationEditor.isPropertyVisible(it)
        }
    }

    override fun isLoadErrorState(state: CalibrationStatus): Boolean {
        return state == ZalveNixState.LOAD_REPORT_ERROR || state == ZalveNixState.LOAD_REPORT_ERROR_CLOUD_NOT_AVAILABLE
    }

    override fun showInformationScreen() {
        activity.changeUiProfile(buildInformationProfile())
    }

    /**
     * Decodes every stored picture at full size on the calling thread; an IOException on any of
     * them sets no thumbnails and returns to SELECT_PICTURE.
     */
    override fun createThumbnails() {
        try {
            val bitmaps = imageUris.map { uri ->
                activity.contentResolver.openInputStream(uri).use { BitmapFactory.decodeStream(it) }
            }
            activity.uiHandler.setThumbnails(bitmaps)
        } catch (e: IOException) {
            logger.exception(e, "Error creating thumbnails for the selected pictures!")
            activity.changeState(ZalveNixState.SELECT_PICTURE)
        }
    }

    override fun setThumbnailSectionVisible(visible: Boolean) {
        if (!visible) {
            // Read before hiding so the typed descriptions survive for buildImagePayload.
            imageDescriptions = activity.uiHandler.getEditTexts()
        }

        activity.uiHandler.setSectionVisible(R.layout.thumbnail_section, visible)
    }

    override fun asHost(): MidBaseActivity = activity

    override fun clearPictures() {
        imageUris.clear()
        activity.uiHandler.clearThumbnails()
    }

    override fun cancelRequest() {
        // Does nothing when no job is running.
        reportJob?.cancel()
        reportJob = null
    }

    override fun startLoadReportRequest() {
        // The previous request is stopped and the old report file deleted before the new download
        // starts.
        cancelRequest()
        activity.deleteReportFile()
        reportJob = activity.lifecycleScope.launch {
            val response = withContext(Dispatchers.IO) {
                // Both this and reportId must already be set by a successful generation, otherwise
                // the !! throws inside the job.
                val cloudReport = cloudReport!!
                val reportResult = reportHandler.downloadReport(
                    activity.deviceConfiguration,
                    cloudReport.reportId!!,
                    AppSupportedReportType.MID_REPORT,
                    requestCallback
                )
                activity.setReportFile(reportResult.result)
                reportResult
            }

            // A non-null result counts as success, so the report is marked scheduled and opened;
            // otherwise maintenance selects the cloud-not-available error over the general load
            // error.
            if (response.result != null) {
                onReportScheduled()
                activity.openReportFile()
            } else {
                activity.changeState(
                    if (response.cloudUnderMaintenance) {
                        ZalveNixState.LOAD_REPORT_ERROR_CLOUD_NOT_AVAILABLE
                    } else {
                        ZalveNixState.LOAD_REPORT_ERROR
                    }
                )
            }
        }
    }

    override fun updatePendingInfo() {
        // Exactly 1 gets the singular text; any other count, including 0, is formatted into the
        // plural text.
        val pendingReportCount = reportHandler.getPendingReportCount(cloudUser)
        val pendingInfo = if (pendingReportCount == 1) {
            activity.getText(R.string.mid_report_pending_report_information_singular)
        } else {
            val info = activity.getText(R.string.mid_report_pending_report_information)
            // Locale.ROOT keeps the count's formatting independent of the device locale.
            String.format(Locale.ROOT, info.toString(), pendingReportCount)
        }

        activity.uiHandler.setAdditionalResultText(pendingInfo.toString())
    }

    fun buildInformationProfile(): UiProfile {
        // Reading the template first makes this throw when none is selected.
        val template = zalveNixTemplate
        val currentSections = midModel.findContentDefinition().informationSections

        return buildUiProfile(currentSections)
    }

    /**
     * Same as buildInformationProfile, but built from the additional-information sections.
     */
    private fun buildAdditionalInfoProfile(): UiProfile {
        val template = zalveNixTemplate
        val currentSections = midModel.findContentDefinition().additionalInformationSections

        return buildUiProfile(currentSections)
    }

    /**
     * Builds one MAIN screen with a single section holding one button per configured template,
     * reusing the current profile's strings and parameters. For example, three templates give
     * three buttons, all enabled or all disabled together by buttonsEnabled.
     */
    fun buildTemplateSelectionProfile(buttonsEnabled: Boolean): UiProfile {
        val deviceConfiguration = activity.deviceConfiguration
        val profile = deviceConfiguration.profile
        val currentUiProfile = midModel.getUiProfile()
        val profileBuilder = UiProfile.Builder(profile).setStrings(currentUiProfile.strings)
        val screenBuilder = Screen.Builder().setLayout(Screen.ScreenLayout.MAIN)
        val sectionBuilder = Section.Builder().setTitle(TranslatedString.fromResource(activity, R.string.mid_report_templates_title, "mid_report_templates_title"))
        for (template in midModel.reportConfiguration.templates) {
            sectionBuilder.addParameter(
                DisplayParameter.Builder(profile)
                    .setDisplayTitle(template.name)
                    .setDisplayType(DisplayParameter.DisplayType.BUTTON)
                    .setDpButtonAction { caller, dp, value ->
                        if (caller is ZalveNixActivity) {
                            // Only a ZalveNixActivity caller stores the chosen template and moves
                            // on to the report information screen.
                            midModel.selectedTemplate = template
                            caller.changeState(ZalveNixState.REPORT_INFORMATION)
                        }
                    }
                    .setEnabled(buttonsEnabled)
                    .build())
        }
        screenBuilder.addSection(sectionBuilder.build())
        profileBuilder.addParameters(currentUiProfile.parameters)
        profileBuilder.addScreen(screenBuilder.build())
        return profileBuilder.build()
    }

    override fun scheduleReport() {
        // The report data includes the picture payload; cloudUser must be non-null here. If
        // allowed, the report is marked scheduled and the activity closes; if refused, it goes to
        // the terminal schedule error.
        val templateData = midModel.buildReportData(buildImagePayload())
        val isReportAllowed = reportHandler.isReportAllowed(
            cloudUser!!, activity.deviceConfiguration,
            templateData, SlaveType.MID_SENSOR
        )

        if (isReportAllowed) {
            onReportScheduled()

            activity.finish()
        } else {
            activity.changeState(ScheduleReportErrorState.UNRECOVERABLE_ERROR_SCHEDULE_REPORT)
        }
    }

    override fun setPictures(imageUris: List<Uri>) {
        // Replaces the selection, so seven chosen URIs keep the first five and show a toast. An
        // empty list clears the selection without changing state.
        this.imageUris.clear()
        this.imageUris.addAll(imageUris)
        // at most five pictures are kept
        if (imageUris.isNotEmpty() && this.imageUris.size > 5) {
            this.imageUris = this.imageUris.subList(0, 5)
            activity.showTooManyPicturesToast()
        }

        if (this.imageUris.isNotEmpty()) {
            activity.changeState(ZalveNixState.PICTURE_OVERVIEW)
        }
    }

    override fun startGenerateReportRequest() {
        cancelRequest()

        reportJob = activity.lifecycleScope.launch {
            val response = withContext(Dispatchers.IO) {
                // Built inside the IO block because loading and compressing the bitmaps reads from
                // storage.
                val templateData = midModel.buildReportData(buildImagePayload())
                reportHandler.generateReport(
                    activity.deviceConfiguration, templateData,
                    SlaveType.MID_SENSOR, requestCallback
                ).also {
                    // Stored even when reportId is null; startLoadReportRequest reads it after
                    // LOAD_REPORT.
                    cloudReport = it
                }
            }

            if (response.reportId != null) {
                activity.changeState(ZalveNixState.LOAD_REPORT)
            } else {
                logger.warnAndFlush(
                    "Failed to generate MID report with Correlation ID " +
                            "'%s'", activity.deviceConfiguration.appId
                )

                // The user check comes first, so a switched or logged-out stored user gets the
                // wrong-user message even during maintenance.
                activity.changeState(
                    when {
                        cloudConnector.getStoredUser()?.id != cloudUser?.id -> ReportErrorState.RECOVERABLE_ERROR_GENERATE_REPORT_WRONG_USER
                        response.cloudUnderMaintenance -> ReportErrorState.GENERATE_REPORT_ERROR_CLOUD_NOT_AVAILABLE
                        else -> ReportErrorState.RECOVERABLE_ERROR_GENERATE_REPORT
                    }
                )
            }
        }
    }

    /**
     * Each picture is scaled through loadScaledBitmap with 1024 and 768 and compressed to a JPEG
     * data URI. Pictures that throw or return null are skipped, so the list may be shorter than
     * imageUris.
     */
    private fun buildImagePayload(): List<ZalveNixImage> {
        val images = mutableListOf<ZalveNixImage>()
        for (i in imageUris.indices) {
            try {
                val description = imageDescriptions?.get(i) ?: ""
                val bitmap = loadScaledBitmap(activity, imageUris[i], 1024, 768)
                if (bitmap != null) {
                    val dataUri = compressToJpegDataUri(bitmap)
                    images.add(ZalveNixImage(dataUri, description, bitmap.width, bitmap.height))
                }
            } catch (e: IOException) {
                logger.exception(
                    e,
                    "error converting image to base64 string. do not send image in request!"
                )
            }
        }

        return images
    }

    override fun showAdditionalInfo() {
        activity.changeUiProfile(buildAdditionalInfoProfile())
    }

    override fun showTemplateSelection(buttonsEnabled: Boolean) {
        // Rebuilt on every call, so a changed buttonsEnabled redraws all buttons.
        activity.changeUiProfile(buildTemplateSelectionProfile(buttonsEnabled))
    }
}
