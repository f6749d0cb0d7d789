/*
 * Supplies constraint validator instances to Hibernate Validator during one validation run and
 * gives the application's own validators what they need through their constructors: profiles, file
 * loader, resolver and warnings list. Requested classes are matched by exact class, and a fresh
 * validator is built for every matched request; any other class goes to Hibernate's default
 * factory. One JavaScriptValidator is built per factory from the Android resources, the script
 * metadata and the device profile, and it is shared by the display parameter validator and the
 * JavaScript validator. Validators that take warnings receive the same list instance that
 * ProfileValidator returns.
 */
package ch.evvarix.nfcapp.profile.validation

import android.content.Context
import app.scripting.JavaScriptMetadata
import app.scripting.JavaScriptValidator
import ch.evvarix.nfcapp.model.ui.UiProfile
import ch.evvarix.nfcapp.profile.DeviceProfile
import ch.evvarix.nfcapp.profile.ProfileFileLoader
import ch.evvarix.nfcapp.profile.ProfileWarning
import javax.validation.ConstraintValidator
import javax.validation.ConstraintValidatorFactory
import org.hibernate.validator.internal.engine.constraintvalidation.ConstraintValidatorFactoryImpl

class ValidationConstraintFactory(
    private val deviceProfile: DeviceProfile,
    private val uiProfile: UiProfile,
    androidContext: Context,
    javascriptMetadata: JavaScriptMetadata,
    private val fileLoader: ProfileFileLoader,
    private val profileReferenceResolver: ProfileReferenceResolver,
    private val warnings: MutableList<ProfileWarning>
) : ConstraintValidatorFactory {
    private val validatorFactory = ConstraintValidatorFactoryImpl()
    /**
     * Built in the constructor, so it exists for the whole run even if no constraint that uses it
     * is ever requested.
     */
    private val javascriptEnvironment: JavaScriptValidator = JavaScriptValidator(androidContext.resources, javascriptMetadata, deviceProfile)

    /**
     * The casts are unchecked because `when` compares the key with concrete classes. Each branch
     * builds exactly the class it matched, so the cast to T holds. No instance is cached, so no
     * state carries from one use of a constraint to the next.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ConstraintValidator<*, *>> getInstance(key: Class<T>): T {
        return when (key) {
            DisplayParameterValidator::class.java -> DisplayParameterValidator(uiProfile, javascriptEnvironment) as T
            UiProfileValidator::class.java -> UiProfileValidator(fileLoader, warnings) as T
            SectionValidator::class.java -> SectionValidator() as T
            CalibrationValidator::class.java -> CalibrationValidator() as T
            QuataDorValidator::class.java -> QuataDorValidator(deviceProfile, uiProfile) as T
            ZalveNixTemplateValidator::class.java -> ZalveNixTemplateValidator(deviceProfile, uiProfile) as T
            ZalveNixContentDefinitionValidator::class.java -> ZalveNixContentDefinitionValidator(deviceProfile, uiProfile) as T
            DisplayParameterDescriptionValidator::class.java -> DisplayParameterDescriptionValidator(fileLoader, deviceProfile, warnings) as T
            ResetAndRestartConfigurationValidator::class.java -> ResetAndRestartConfigurationValidator(deviceProfile, uiProfile) as T
            ConfigurableWorkflowValidator::class.java -> ConfigurableWorkflowValidator(deviceProfile, uiProfile) as T
            JavascriptValidator::class.java -> JavascriptValidator(javascriptEnvironment) as T
            SimpleCommissioningConfigurationValidator::class.java -> SimpleCommissioningConfigurationValidator(uiProfile, deviceProfile, fileLoader, warnings) as T
            PrJrQrCommissioningConfigurationValidator::class.java -> PrJrQrCommissioningConfigurationValidator(deviceProfile) as T
            PrJrQrCommissioningWorkflowConfigurationValidator::class.java -> PrJrQrCommissioningWorkflowConfigurationValidator(profileReferenceResolver) as T
            // All other validators come from Hibernate's default factory.
            else -> validatorFactory.getInstance(key)
        }
    }

    /**
     * getInstance keeps no references to what it builds, so there is nothing here to hand back or
     * pool.
     */
    override fun releaseInstance(instance: ConstraintValidator<*, *>?) {
        // Nothing to do.
    }
}
