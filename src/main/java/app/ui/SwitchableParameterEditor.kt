/*
 * Wraps another switchable editor and forwards each editor and event-handler call to it unchanged,
 * but reports the enclosing parameter layout's root as its own view. A delegate must be set
 * through setDelegate before any forwarding method runs. Label and unit text go straight into the
 * view holder's children, without the delegate.
 */
package app.ui

import android.view.View
import app.annotations.MethodFlag
import app.annotations.MethodMarker
import app.annotations.MethodProperty
import eventbus.EventBus
import eventbus.StatusEvent
import eventbus.ValueChangeEvent
import ui.editor.EditorStyler
import ui.editor.SwitchableEditor
import ui.editor.SwitchableEditor.DisplayMode

/**
 * Switchable parameter editor.
 *
 * Delegates to another switchable editor and uses the root of the enclosing parameter layout as its view.
 */
class SwitchableParameterEditor<V : Any>
/**
 * Constructor.
 *
 * @param viewHolder parameter view holder
 */
(
        /** Parameter view holder. */
        private val viewHolder: ParameterViewHolder) : SwitchableEditor<V> {

    /** Delegate. */
    private var delegate: SwitchableEditor<V>? = null

    /**
     * Each forwarding member asserts the delegate is non-null, so calling it before setDelegate,
     * or after setDelegate(null), throws a NullPointerException.
     */
    override fun setSwitchLocked(isSwitchLocked: Boolean) = delegate!!.setSwitchLocked(isSwitchLocked)

    override fun isInitialized(): Boolean = delegate!!.isInitialized

    override fun getEditView(): View = delegate!!.editView

    override fun getDisplayView(): View = delegate!!.displayView

    /**
     * Returns the layout root rather than the delegate's view, so the caller gets the whole
     * parameter row, including label, unit and validation views.
     */
    override fun getView(): View = viewHolder.root

    override fun setStyler(stateRenderer: EditorStyler) = delegate!!.setStyler(stateRenderer)

    override fun getStyler(): EditorStyler = delegate!!.styler

    /**
     * Set label and unit.
     *
     * @param parameterLabel label
     * @param unit unit
     */
    fun setLabelAndUnit(parameterLabel: String?, unit: String?) {

        // The same label and unit go to both the display and the editor children, so switching
        // modes shows matching text. Views missing from the layout are skipped by the safe calls.
        viewHolder.displayLabel?.setText(parameterLabel)
        viewHolder.displayUnit?.setText(unit)
        viewHolder.editorLabel?.setText(parameterLabel)
        viewHolder.editorUnit?.setText(unit)
    }

    /**
     * Set delegate.
     *
     * @param switchValue delegate editor
     */
    fun setDelegate(switchValue: SwitchableEditor<V>?) {

        // A null argument is stored without a check, so the error only surfaces at the next
        // forwarded call.
        this.delegate = switchValue
    }

    @MethodMarker
    override fun onInitBinding(binding: EventBus) {

        delegate!!.onInitBinding(binding)
    }

    @MethodFlag
    override fun onLateBind(binding: EventBus, propertyName: String) {

        delegate!!.onLateBind(binding, propertyName)
    }

    @MethodProperty(propertyName = "SwitchableValue.SwitchState")
    override fun onSwitchStateChange(change: ValueChangeEvent<DisplayMode>) {

        delegate!!.onSwitchStateChange(change)
    }

    @MethodProperty(propertyName = "?")
    override fun onValueChange(change: ValueChangeEvent<V>) {

        delegate!!.onValueChange(change)
    }

    @MethodProperty(propertyName = "?")
    override fun validated(validation: StatusEvent) {

        delegate!!.validated(validation)
    }
}
