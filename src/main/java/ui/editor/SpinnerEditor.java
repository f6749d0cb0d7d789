/*
 * Binds a spinner to a value of type V: the choices are turned into display strings by the
 * formatter and shown in an adapter whose first entry stands for no value. Model values arrive
 * through onValueChange and are selected by matching display strings in setUiValue, while
 * selections reach onItemSelected, which posts a change from the remembered editingValue to the
 * newly selected value on the bus given to onInitBinding. The formatter must be set before
 * populateAdapter is called.
 */
package ui.editor;

import eventbus.EventBus;
import eventbus.StatusEvent;
import eventbus.ValueChangeEvent;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import ch.evvarix.nfcapp.R;
import ch.ergon.android.util.LogManager.TagLogger;

import com.google.common.base.Objects;
import com.google.common.base.Preconditions;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import util.ViewUtils;

import app.annotations.MethodMarker;
import app.annotations.MethodProperty;

/**
 * Bindable editor object for a {@link Spinner}.
 *
 * @param <V> The type of the underlying value to bind to.
 */
public class SpinnerEditor<V> extends AbstractEditor<V, String> implements InputEditor<V>, AdapterView.OnItemSelectedListener, View.OnTouchListener {

    private static final TagLogger log = new TagLogger(SpinnerEditor.class);

    private static final Object nullItem = null;

    private V editingValue;
    private EventBus binding;
    /**
     * Stays -1 until the first onItemSelected call, so that first selection is not posted to the
     * bus.
     */
    private int selectedPosition = -1;


    /**
     * Creates an editor object from a given {@link Spinner}.
     *
     * @param view The spinner used for creating the editor object.
     */
    protected SpinnerEditor(Spinner view) {
        super(view);
        getSpinner().setOnItemSelectedListener(this);
        view.setSelection(1);
    }

    /**
     * Transforms a list of values to their view strings.
     *
     * @param values The list of values.
     * @return The list of their view strings.
     */
    private List<String> toDisplayStrings(Iterable<V> values) {
        final Converter<V, String> formatter = getFormatter();
        // Throws IllegalStateException when no formatter has been set yet.
        Preconditions.checkState(formatter != null, "Must set a transformation before call to configureEditor()");

        final List<String> displayValues = new ArrayList<>();
        for (V value : values) {
            displayValues.add(formatter.toDisplay(value));
        }
        return displayValues;
    }

    /**
     * Notify the binding with the given change, if any.
     *
     * @param change The change to notify.
     */
    private void notifyBinding(ValueChangeEvent<V> change) {
        if (change != null && binding != null) {
            binding.post(change);
        }
    }

    private void selectPosition(int position) {
        // The current value is remembered before the selection changes, so the following
        // onItemSelected call reports it as the old value.
        editingValue = getValue();
        getSpinner().setSelection(position);
        refreshState();
    }

    protected Spinner getSpinner() {
        return (Spinner) getView();
    }

    @Override
    protected String getRawValue() {
        // Returns the display string of the selected entry; getValue turns it back into a value
        // through the formatter.
        return getSpinner().getSelectedItem().toString();
    }

    @Override
    protected void setUiValue(String displayValue) {
        // Scans every adapter entry and selects each match, so with duplicate display strings the
        // last one wins, and with no match the selection stays as it is.
        for (int idx = 0; idx < getSpinner().getAdapter().getCount(); idx++) {
            if (Objects.equal(getSpinner().getItemAtPosition(idx), displayValue)) {
                selectPosition(idx);
            }
        }
    }

    @Override
    public boolean isInitialized() {
        return getState() != EditState.UNINITIALIZED;
    }

    @Override
    @MethodMarker
    public void onInitBinding(EventBus bus) {
        this.binding = bus;
        log.debug("[%s] binding initialized", getBindingName());
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        final V oldValue = this.editingValue;
        final V newValue = getValue();
        if (this.selectedPosition != -1) {
            notifyBinding(ValueChangeEvent.change(this, getBindingName(), oldValue, newValue));
        }
        refreshState();
        // The newly selected value becomes the old value reported by the next selection.
        this.editingValue = newValue;
        this.selectedPosition = position;
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
        // unused
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning true consumes the touch, so the click is raised here on ACTION_UP; focus is
        // cleared and the keyboard hidden on every touch event.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            v.performClick();
        }
        ViewUtils.clearFocus(v);
        ViewUtils.hideKeyboard(v);
        return true;
    }

    @Override
    @MethodProperty(propertyName = "?")
    public void validated(StatusEvent event) {
        setValidationState(event.getStatus(), event.getText());
    }

    void populateAdapter(Set<V> values) {
        final Context context = getSpinner().getContext();
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.spinner_item, R.id.itemText) {
            private final View emptyView = new View(context);

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                // Position 0 is the no-value entry and is shown as an empty view in the dropdown
                // instead of a text row.
                if (position == 0) {
                    return emptyView;
                }
                // A recycled empty view is not handed to the base adapter, which expects a view
                // inflated from the item layout.
                return super.getDropDownView(position, convertView == emptyView ? null : convertView, parent);
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return super.getView(position, convertView, parent);
            }
        };
        adapter.setDropDownViewResource(R.layout.spinner_item_dropdown);
        // The values are copied in the set's iteration order and a null placeholder is inserted at
        // index 0, so adapter positions are one higher than the set order.
        final List<V> nullableValues = new ArrayList<>(values);
        nullableValues.add(0, (V) nullItem);
        adapter.addAll(toDisplayStrings(nullableValues));
        getSpinner().setAdapter(adapter);
        getSpinner().setOnTouchListener(this);
    }

}
