/*
 * Turns objects into Android Bundles and back. The bundle stores the concrete class name under a
 * fixed key, so that create can rebuild the right subclass by reflection. Rebuilding runs the
 * no-argument constructor, then inject, then readFromBundle, in that order. Subclasses decide
 * which fields are saved through writeToBundle and restored through readFromBundle.
 */
package ch.evvarix.nfcapp.model.config

import android.content.Context
import android.content.Intent
import android.os.Bundle
import device.BundleDataException

abstract class BundleData<E: BundleData<E>> {

    protected abstract fun inject(contextForInjection: Context?)
    protected abstract fun readFromBundle(bundle: Bundle)
    protected abstract fun writeToBundle(bundle: Bundle)

    /**
     * Round-trips through extras and create, so the result is a new instance of the same runtime
     * class carrying only what writeToBundle stored. The cast to E is unchecked.
     */
    fun copy(): E {
        return create(extras, injectionContext)
    }

    protected abstract val injectionContext: Context?

    val extras: Bundle
        get() {
            val bundle = Bundle()
            // The class name is put before the subclass writes its fields, so a subclass writing
            // the same key would overwrite it.
            bundle.putString(BUNDLE_DATA_CLASS_NAME, javaClass.name)
            writeToBundle(bundle)
            return bundle
        }

    override fun toString(): String {
        return javaClass.simpleName + ":" + extras
    }

    companion object {
        private const val BUNDLE_DATA_CLASS_NAME = "BundleData.ClassName"

        fun Intent.requireBundleExtra(name: String): Bundle {
            // Throws IllegalStateException with the extra name and the intent when the extra is
            // missing.
            return checkNotNull(getBundleExtra(name)) { "There is no extra with name $name in intent $this" }
        }

        @JvmStatic
        protected fun copyBundle(bundle: Bundle?): Bundle? {
            return if (bundle != null) Bundle(bundle) else null
        }

        @JvmStatic
        fun <T : BundleData<*>> createOrNull(bundle: Bundle?, contextForInjection: Context?): T? {
            return if(bundle != null) create(bundle, contextForInjection) else null
        }

        @JvmStatic
        fun <T : BundleData<*>> create(bundle: Bundle, contextForInjection: Context?): T {
            // getBundleType is called outside the try. A missing or unknown type therefore
            // surfaces as IllegalArgumentException and is not wrapped in BundleDataException.
            val bundleType = getBundleType<T>(bundle)
            return try {
                // Requires a no-argument constructor. Any failure from the constructor, inject or
                // readFromBundle is wrapped in BundleDataException.
                val bundleData = bundleType.getDeclaredConstructor().newInstance()
                bundleData.inject(contextForInjection)
                bundleData.readFromBundle(bundle)
                bundleData
            } catch (e: Exception) {
                throw BundleDataException("Could not create BundleData object of type " + bundleType.simpleName, e)
            }
        }

        private fun <T : BundleData<*>> getBundleType(bundleData: Bundle): Class<T> {
            val bundleTypeName = bundleData.getString(BUNDLE_DATA_CLASS_NAME)
            requireNotNull(bundleTypeName) {
                "Bundle[$BUNDLE_DATA_CLASS_NAME] must define a bundle type"
            }
            return try {
                Class.forName(bundleTypeName) as Class<T>
            } catch (e: ClassCastException) {
                throw IllegalArgumentException("Bundle has wrong type (not BundleData): $bundleTypeName", e)
            } catch (e: ClassNotFoundException) {
                throw IllegalArgumentException("Bundle has unknown type: $bundleTypeName", e)
            }
        }
    }
}
