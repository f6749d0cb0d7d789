/*
 * Runs the app's startup configuration. configure loads a PKCS12 key store from a raw resource and
 * hands the same instance to every CloudEnvironment. It then initializes DBFlow with a custom open
 * helper and finally applies the default preference values. Both lateinit fields must be assigned
 * before configure runs. A failing database setup is reported, its file deleted and setup retried
 * once.
 */
package ch.evvarix.nfcapp.application

import android.content.Context
import androidx.preference.PreferenceManager
import ch.evvarix.nfcapp.R
import ch.evvarix.nfcapp.analytics.AssistantEventLogEntry
import ch.evvarix.nfcapp.analytics.AssistantEventLogEventHandler
import ch.evvarix.nfcapp.cloud.CloudEnvironment
import ch.evvarix.nfcapp.cloud.impl.Pkcs12KeyStoreLoader
import ch.ergon.android.util.LogManager
import com.raizlabs.android.dbflow.config.DatabaseConfig
import com.raizlabs.android.dbflow.config.FlowConfig
import com.raizlabs.android.dbflow.config.FlowManager
import app.core.ApplicationConfigurator as Configurator
import app.cloud.store.AssistantEventLogDatabase
import app.cloud.store.CloudRequestColumns

open class ApplicationConfigurator : Configurator {
    lateinit var keyStoreFactory: Pkcs12KeyStoreLoader

    lateinit var assistantEventLogEventHandler: AssistantEventLogEventHandler

    private fun initDatabase(context: Context) {
        try {
            val databaseConfig = DatabaseConfig.Builder(CloudRequestColumns::class.java)
                .openHelper { databaseDefinition, helperListener ->
                    AssistantEventLogDatabase(
                        context,
                        databaseDefinition,
                        helperListener
                    )
                }
                .build()

            // openDatabasesOnInit(true) opens the database here, so open failures surface inside
            // setupDatabase's try rather than on first use.
            FlowManager.init(
                FlowConfig.Builder(context)
                    .openDatabasesOnInit(true)
                    .addDatabaseConfig(databaseConfig)
                    .build()
            )
        } catch (e: UnsatisfiedLinkError) {
            // A native library that cannot be linked falls back to a DBFlow config without the
            // custom database definition.
            LOG.warn("Could not setup DB")
            FlowManager.init(
                FlowConfig.Builder(context)
                    .openDatabasesOnInit(true)
                    .build()
            )
        }
    }

    private fun setupDatabase(context: Context) {
        try {
            initDatabase(context)
        } catch (e: Exception) {
            // The database could not be set up: delete it and set it up again.
            LOG.warn("Could not init DB, recreate")
            assistantEventLogEventHandler.logEventException(
                AssistantEventLogEntry.EventId.RUNTIME_ERROR,
                e
            )

            // The file name is looked up from the database FlowManager registered under this name.
            val databaseName =
                FlowManager.getDatabase("ApplicationDatabase").databaseFileName
            context.deleteDatabase(databaseName)

            // The retry is not wrapped, so a second failure propagates out of configure.
            initDatabase(context)
        }
    }

    private fun setupKeyStore() {
        val store = keyStoreFactory.loadKeyStore(R.raw.keystore)
            ?: throw IllegalArgumentException("configuration error: keystore required but could not be created")
        // If no store can be created, configure stops before any database or preference setup.
        CloudEnvironment.values().forEach { it.setKeyStore(store) }
    }

    override fun configure(context: Context) {
        setupKeyStore()
        setupDatabase(context)
        // With readAgain true the settings XML is processed on every start, but values already
        // stored are kept.
        PreferenceManager.setDefaultValues(context, R.xml.settings, true)
    }

    companion object {
        private val LOG = LogManager.TagLogger(ApplicationConfigurator::class.java)
    }

}
