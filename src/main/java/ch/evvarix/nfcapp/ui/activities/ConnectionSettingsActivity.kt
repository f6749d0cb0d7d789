/*
 * Lets the user pick either built-in NFC or a discovered Bluetooth converter as the connection
 * source. Discovery results reach onConvertersDiscovered, which reconciles a two-way map from
 * converter to row view so rows are added, rebound or removed, and the map's key set decides
 * whether the searching animation shows. Tapping a row resolves its converter through the inverse
 * map, saves it to preferences and notifies the lifecycle connector, or disconnects when the NFC
 * row is chosen. onCreate binds views and restores the saved choice, onResume starts discovery and
 * onPause stops it and drops the listener.
 */
package ch.evvarix.nfcapp.ui.activities

import android.content.Context
import android.content.Intent
import android.graphics.drawable.AnimationDrawable
import android.nfc.NfcAdapter
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope

import ch.evvarix.nfcapp.R
import ch.evvarix.nfcapp.application.ApplicationPreferences
import ch.evvarix.nfcapp.ui.parts.ConnectionSettingsItemView

import app.gateway.ActivityLifecycleConnector
import app.gateway.BluetoothPermissionChecker
import app.gateway.ConverterCallbacks
import app.gateway.ConverterConnectionManager
import app.gateway.PeripheralInfo
import app.gateway.PeripheralListener

import setup.ActivitySetup

import ch.ergon.android.util.LogManager

import com.google.common.base.Objects
import com.google.common.collect.HashBiMap
import com.google.common.collect.Sets

import dagger.android.AndroidInjection

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import java.io.IOException
import java.util.concurrent.atomic.AtomicBoolean
import javax.inject.Inject

class ConnectionSettingsActivity : AppCompatActivity(), PeripheralListener, ConnectionSettingsItemView.Listener, ConverterCallbacks {

    /**
     * Row currently shown as checked; setCheckedView unchecks it before checking another, so at
     * most one row is checked.
     */
    private var checkedItemView: ConnectionSettingsItemView? = null
    private lateinit var connectionEntriesViewGroup: ViewGroup

    private lateinit var converterAnimationImageView: ImageView
    private lateinit var nfcItemView: ConnectionSettingsItemView
    @Inject internal lateinit var applicationPreferences: ApplicationPreferences

    /**
     * The NFC row is never put in this map, so an inverse lookup of it yields null, which
     * onItemSelected treats as choosing NFC.
     */
    private val converterViewMap = HashBiMap.create<PeripheralInfo, ConnectionSettingsItemView>()
    @Inject internal lateinit var connectionHandler: ActivityLifecycleConnector
    @Inject internal lateinit var bluetoothConverterManager: ConverterConnectionManager

    @Inject internal lateinit var bluetoothSettingsHelper: BluetoothPermissionChecker
    @Inject internal lateinit var handler: Handler
    /**
     * Null means built-in NFC is chosen.
     */
    private var selectedConverter: PeripheralInfo? = null
    /**
     * Set while onItemSelected changes the selection so that onConverterDisconnected does not
     * rebuild selectedConverter in the middle of the change.
     */
    private val updatingSelection = AtomicBoolean(false)

    companion object {

        private val log = LogManager.TagLogger(ConnectionSettingsActivity::class.java)

        @JvmStatic
        fun createIntent(context: Context): Intent {
            return Intent(context, ConnectionSettingsActivity::class.java)
        }
    }

    /**
     * Returns the new row so onCreate can mark the restored converter's row as checked.
     */
    private fun addConverterView(bluetoothConverter: PeripheralInfo): ConnectionSettingsItemView {
        val itemView = ConnectionSettingsItemView(this, this)
        itemView.bind(bluetoothConverter)
        itemView.setOnClickListener { onItemSelected(itemView) }
        connectionEntriesViewGroup.addView(itemView)
        converterViewMap[bluetoothConverter] = itemView
        return itemView
    }

    private fun resumeConverterConnection() {
        // Clears the saved converter and closes the screen; passed to checkBluetoothRequirements
        // as its callback.
        fun disconnectAndFinish() {
            applicationPreferences.setBluetoothConverter(null)
            finish()
        }

        // When Bluetooth is not ready, discovery and the connection listener are not started on
        // this resume.
        if (!bluetoothSettingsHelper.isReadyForBluetooth()) {
            bluetoothSettingsHelper.checkBluetoothRequirements(this) { disconnectAndFinish() }
        } else {
            with(bluetoothConverterManager) {
                attachToActivity(this@ConnectionSettingsActivity)
                startDiscovery(this@ConnectionSettingsActivity)
                setConnectionListener(this@ConnectionSettingsActivity, true)
                updateConverterAnimation()
            }
        }
    }

    /**
     * Returns the map's live key view, so callers copy it before adding or removing rows.
     */
    private fun getConverterKeys(): Set<PeripheralInfo> {
        return converterViewMap.keys
    }

    private fun hideConverterAnimation() {
        // Acting only when a drawable is set makes repeated calls harmless, and clearing it is
        // what lets showConverterAnimation start it again.
        if (converterAnimationImageView.drawable != null) {
            with(converterAnimationImageView) {
                setImageDrawable(null)
                visibility = View.GONE
            }
        }
    }

    private fun onItemSelected(itemView: ConnectionSettingsItemView) {
        val selectedConverter = converterViewMap.inverse()[itemView]
        updatingSelection.set(true)

        // Tapping the current choice, including NFC when NFC is already chosen (null equals null),
        // returns without touching the connector or the checked row.
        if (Objects.equal(selectedConverter, this.selectedConverter)) {
            updatingSelection.set(false)
            return
        } else if (selectedConverter != null) {
            setSelectedConverter(selectedConverter)
            connectionHandler.onActivityForeground(this)
        } else {
            connectionHandler.disconnectFromConverter()
            setSelectedConverter(null)
        }

        // The flag is cleared before the checked row changes.
        updatingSelection.set(false)
        setCheckedView(itemView)
    }

    private fun removeConverterView(bluetoothConverter: PeripheralInfo) {
        val converterView = converterViewMap.remove(bluetoothConverter)
        converterView?.let { connectionEntriesViewGroup.removeView(converterView) }
    }

    private fun setCheckedView(checkedView: ConnectionSettingsItemView) {
        checkedItemView?.isChecked = false
        checkedItemView = checkedView.apply { isChecked = true }
    }

    private fun setSelectedConverter(selectedConverter: PeripheralInfo?) {
        // Keeps a new PeripheralInfo built from address and name, while preferences receive the
        // argument as passed.
        this.selectedConverter = selectedConverter?.let { PeripheralInfo(it.address, it.name) }

        applicationPreferences.setBluetoothConverter(selectedConverter)
    }

    private fun showConverterAnimation() {
        if (converterAnimationImageView.drawable == null) {
            with(converterAnimationImageView) {
                setImageResource(R.drawable.converter_switch_on_animation)
                (drawable as AnimationDrawable).start()
                visibility = View.VISIBLE
            }
        }
    }

    private fun updateConverterAnimation() {
        // The animation is the empty state: shown only while no converter row exists.
        if (getConverterKeys().isEmpty()) {
            showConverterAnimation()
        } else {
            hideConverterAnimation()
        }
    }

    private fun refreshConverterView(converter: PeripheralInfo) {
        // Re-saving the selected converter keeps its stored copy in step with the refreshed data;
        // the !! below throws if the converter has no row.
        if (converter == selectedConverter) {
            setSelectedConverter(converter)
        }
        converterViewMap[converter]!!.bind(converter)
    }

    override fun onConverterDisconnected() {
        log.info("converterDisconnected")
        selectedConverter?.let {
            if (!updatingSelection.get()) {
                // Replaces the selection with a fresh copy from address and name, then rebinds its
                // row.
                selectedConverter = PeripheralInfo(it.address, it.name)
                refreshConverterView(selectedConverter!!)
            }
        }
    }

    override fun onConvertersDiscovered(converters: List<PeripheralInfo>) {
        log.debug("onConvertersDiscovered: %s", converters)

        // LinkedHashSet keeps discovery order and drops duplicates; adding the selected converter
        // keeps its row even when this scan missed it.
        val sortedMacAddresses = LinkedHashSet(converters)
        selectedConverter?.let { sortedMacAddresses += it }

        // Converters in both sets are rebound, rows only in the map are removed, and new ones are
        // added; copies avoid iterating the live key view while it changes. Example: rows {A,B},
        // scan [B,C], selected A gives {B,C,A}, so A and B are rebound, none removed, C added.
        Sets.intersection(sortedMacAddresses, getConverterKeys()).immutableCopy().forEach { refreshConverterView(it) }
        Sets.difference(getConverterKeys(), sortedMacAddresses).immutableCopy().forEach { removeConverterView(it) }
        Sets.difference(sortedMacAddresses, getConverterKeys()).immutableCopy().forEach { addConverterView(it) }

        updateConverterAnimation()
    }

    override fun onNameChanged(converter: PeripheralInfo, name: String) {
        log.debug("User changed name of %s to %s", converter, name)

        // Renaming is attempted only while connected; otherwise the row is just rebound from the
        // converter.
        if (bluetoothConverterManager.isConnectedTo(converter)) {
            // A non-cancelable dialog blocks input until the rename finishes.
            val progressDialog = AlertDialog.Builder(this, R.style.TransparentDialogTheme)
                    .setCancelable(false)
                    .setView(R.layout.indeterminate_circular_progress_bar)
                    .create()
            progressDialog.show()
            lifecycleScope.launch {
                // setName runs on the IO dispatcher; an IOException is only logged, and the row is
                // still rebound and the dialog dismissed back on the main thread.
                withContext(Dispatchers.IO) {
                    try {
                        log.debug("Renaming $converter to $name")
                        converter.setName(name)
                    } catch (e: IOException) {
                        log.error("Failed to change name of $converter: $e")
                    }
                }
                refreshConverterView(converter)
                progressDialog.dismiss()
            }
        } else {
            log.debug("Converter is not connected. Ignoring name change.")
            refreshConverterView(converter)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection comes before super.onCreate so that applicationPreferences and the other
        // injected fields are set when used below.
        AndroidInjection.inject(this)
        ActivitySetup.prepare(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_connection_settings)
        findViewById<View>(R.id.back_button).setOnClickListener { onBackPressed() }
        nfcItemView = findViewById(R.id.nfc_item_view)
        connectionEntriesViewGroup = findViewById(R.id.connection_entries_radio_group)
        converterAnimationImageView = findViewById(R.id.converter_animation_image)
        nfcItemView.showBuiltInNfc()
        nfcItemView.setOnClickListener { onItemSelected(nfcItemView) }

        // The saved converter gets a row right away, before discovery reports it; without one the
        // NFC row is checked.
        selectedConverter = applicationPreferences.bluetoothConverter
        if (selectedConverter != null) {
            setCheckedView(addConverterView(selectedConverter!!))
        } else {
            setCheckedView(nfcItemView)
        }
        // Devices without an NFC adapter hide the built-in NFC option.
        if (NfcAdapter.getDefaultAdapter(this)==null){
            findViewById<View>(R.id.nfc_group_layout).visibility = View.GONE
            //disable builtin nfc method, we only have external converters
        }
    }

    override fun onPause() {
        // Stopping discovery and dropping the listener keeps callbacks from reaching a paused
        // screen.
        bluetoothConverterManager.stopDiscovery()
        bluetoothConverterManager.resetConnectionListener()
        hideConverterAnimation()
        super.onPause()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // After a permission answer, the connector is notified again when a converter is chosen.
        if (selectedConverter != null) {
            connectionHandler.onActivityForeground(this)
        }
    }

    override fun onResume() {
        super.onResume()
        resumeConverterConnection()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Emptying the bundle after super saves it means no view state is restored on recreation;
        // onCreate rebuilds the selection from preferences.
        outState.clear()
    }
}
