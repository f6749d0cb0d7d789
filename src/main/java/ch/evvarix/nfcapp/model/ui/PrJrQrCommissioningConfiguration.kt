package ch.evvarix.nfcapp.model.ui

import ch.evvarix.nfcapp.profile.validation.ValidPrJrQrCommissioningConfiguration

import ch.evvarix.nfcapp.profile.DeviceProfile
import com.fasterxml.jackson.annotation.JsonCreator
import ch.evvarix.nfcapp.profile.ProfileMessageException
import ch.evvarix.nfcapp.profile.validation.ValidPrJrQrCommissioningWorkflowConfiguration
import javax.validation.Valid
import java.math.BigDecimal

/** How many devices a PR/JR/QR commissioning workflow configures. */
enum class StepCount(val count: Int) {
    ONE(1), TWO(2)
}

/**
 * PR/JR/QR commissioning (ButtonAction.PR_JR_QR_COMMISSIONING): the user picks an application
 * (possibly through several selections), which names the workflow that configures the device(s).
 */
@ValidPrJrQrCommissioningConfiguration
data class PrJrQrCommissioningConfiguration(
    val applicationSelection: List<PrJrQrApplicationSelectionConfiguration> = emptyList(),
    @field:Valid val workflows: List<PrJrQrCommissioningWorkflowConfiguration> = emptyList(),
)

/** One choice the user makes: a section listing applications. */
data class PrJrQrApplicationSelectionConfiguration(
    val sectionTitle: TranslatedString? = null,
    val message: TranslatedString? = null,
    val applications: List<PrJrQrApplicationConfiguration> = emptyList(),
)

/** An application: either a further selection or the id of the workflow it runs. */
data class PrJrQrApplicationConfiguration(
    val name: TranslatedString,
    val nextSelection: List<PrJrQrApplicationSelectionConfiguration>? = null,
    val workflowId: String? = null,
) {
    /** The workflow this application runs; null if it leads to a further selection. */
    fun workflow(root: PrJrQrCommissioningConfiguration): PrJrQrCommissioningWorkflowConfiguration? =
        workflowId?.let { id ->
            root.workflows.firstOrNull { it.id == id } ?: throw IllegalStateException("no workflow with id '$id'")
        }
}

/** Property values a workflow sets on the device, by property name. */
data class ProfileOverrides @JsonCreator(mode = JsonCreator.Mode.DELEGATING) constructor(val values: Map<String, Any> = emptyMap()) {

    /** The values for the properties the given profile has; numbers as BigDecimal, as a configuration holds them. */
    fun getOverridesFor(deviceProfile: DeviceProfile): Map<String, Any> = values.filterKeys { deviceProfile.hasPropertyWithName(it) }
        .mapValues { (_, value) -> if (value is Number) BigDecimal(value.toString()) else value }

    /** Every overridden property must exist in the profile the workflow belongs to. */
    @Throws(ProfileMessageException::class)
    fun validate(deviceProfile: DeviceProfile) {
        values.keys.firstOrNull { !deviceProfile.hasPropertyWithName(it) }?.let {
            throw ProfileMessageException("overridden property '$it' is not in device profile '${deviceProfile.name}'")
        }
    }
}

/**
 * A workflow configuring stepCount devices, each read and then written, with the configuration
 * sections shown, the overrides applied and the other profiles (dhv/ddv) it may be run on.
 */
@ValidPrJrQrCommissioningWorkflowConfiguration
data class PrJrQrCommissioningWorkflowConfiguration(
    val id: String,
    val stepCount: StepCount = StepCount.ONE,
    val configurationSections: List<Section> = emptyList(),
    val compatibleProfiles: List<DhvDdv> = emptyList(),
    val overrides: ProfileOverrides = ProfileOverrides(),
    /** Shown as the workflow's name instead of the application's. */
    val subtitle: TranslatedString? = null,
    /** Shown before the workflow starts; it starts only when the user continues. */
    val warning: TranslatedString? = null,
) {
    /** For each device a read step, then a write step. */
    val workflowSteps: List<WorkflowStep>
        get() = (0 until stepCount.count).flatMap { device ->
            listOf(WorkflowStep(this, device, false, device * 2), WorkflowStep(this, device, true, device * 2 + 1))
        }
}

/** One step of a PR/JR/QR commissioning workflow: reading or writing device number currentStep. */
data class WorkflowStep(
    val stepDefinition: PrJrQrCommissioningWorkflowConfiguration,
    val currentStep: Int,
    val isWriteStep: Boolean,
    val index: Int,
) {
    val sections: List<Section> get() = stepDefinition.configurationSections
    val overrides: ProfileOverrides get() = stepDefinition.overrides

    /** The step after this one in its workflow, null for the last. */
    val nextStep: WorkflowStep? get() = stepDefinition.workflowSteps.getOrNull(index + 1)

    /** What the step applies to the device. */
    fun action(): ProfileOverrides = overrides
}
