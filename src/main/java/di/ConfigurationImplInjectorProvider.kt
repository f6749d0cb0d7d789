package di

import app.display.DeviceConfiguration

/**
 * Implemented by the application: injects configurations created or restored outside of the
 * dependency graph.
 */
interface ConfigurationImplInjectorProvider {
    val configurationImplInjector: ConfigurationImplInjector

    fun interface ConfigurationImplInjector {
        fun inject(configuration: DeviceConfiguration)
    }
}
