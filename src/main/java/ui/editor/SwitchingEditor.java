/*
 * Pairs a display editor and an input editor inside a view switcher and shows one of them
 * according to the switch state value. Value changes reach both editors, while binding, validation
 * and styling go to the input editor, whose styler is wrapped in bind so the display view also
 * follows its edit state.
 */
package ui.editor;

import eventbus.EventBus;
import eventbus.StatusEvent;
import eventbus.ValueChangeEvent;

import android.view.View;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import ch.evvarix.nfcapp.R;

import app.annotations.MethodFlag;
import app.annotations.MethodMarker;
import app.annotations.MethodProperty;

public class SwitchingEditor<V> implements SwitchableEditor<V> {

    private final ViewSwitcher switcher;
    private DisplayMode mode;
    private Editor<V> displayEditor;
    private InputEditor<V> editEditor;

    private boolean switchLocked;

    /**
     * Creates a switching editor from the given switcher.
     *
     * @param switcher The switcher, which holds the display/edit pair of editors.
     */
    public SwitchingEditor(ViewSwitcher switcher) {
        this.switcher = switcher;
        // The starting mode is DISPLAY when the currently shown child contains the display view,
        // otherwise EDIT.
        this.mode = switcher.getCurrentView().findViewById(R.id.displayView) != null ? DisplayMode.DISPLAY : DisplayMode.EDIT;
        this.switchLocked = false;
    }

    @Override
    public boolean isInitialized() {
        // Requires bind to have been called; the display editor's state is the one reported.
        return displayEditor.isInitialized();
    }

    @Override
    public void setSwitchLocked(boolean lock) {
        this.switchLocked = lock;
    }

    @Override
    public View getEditView() {
        return editEditor.getView();
    }

    @Override
    public View getDisplayView() {
        return displayEditor.getView();
    }

    @Override
    public View getView() {
        return switcher;
    }

    @Override
    public void setStyler(EditorStyler styler) {
        editEditor.setStyler(styler);
    }

    @Override
    public EditorStyler getStyler() {
        return editEditor.getStyler();
    }

    /**
     * Binds the display and the edit views tied to this switch.
     *
     * @param display The display view.
     * @param edit    The edit view.
     */
    void bind(Editor<V> display, InputEditor<V> edit) {
        this.displayEditor = display;
        this.editEditor = edit;

        final TextView displayView = (TextView) display.getView();
        // The input editor's styler must already be set; it becomes the delegate, so each state
        // change colors both the edit and the display views.
        setStyler(new DelegatingStyler(edit.getStyler(), displayView));
    }

    @Override
    @MethodMarker
    public void onInitBinding(EventBus bus) {
        editEditor.onInitBinding(bus);
    }

    @Override
    @MethodFlag
    public void onLateBind(EventBus bus, String bindingName) {
        displayEditor.onLateBind(bus, bindingName);
        editEditor.onLateBind(bus, bindingName);
    }

    @Override
    @MethodProperty(propertyName = "SwitchableValue.SwitchState")
    public void onSwitchStateChange(ValueChangeEvent<DisplayMode> change) {
        DisplayMode newMode = change.getNewValue();
        if (!switchLocked && this.mode != newMode) {
            this.mode = newMode;
            // A view switcher holds two children, so showNext toggles between them; example:
            // DISPLAY to EDIT while unlocked shows the other child, while a locked switch ignores
            // the change and keeps its old mode.
            switcher.showNext();
        }
    }

    @Override
    @MethodProperty(propertyName = "?")
    public void onValueChange(ValueChangeEvent<V> change) {
        displayEditor.onValueChange(change);
        // A change posted by the input editor itself is not fed back to it, so the value just
        // entered there is not set again.
        if (change.getSource() != editEditor) {
            editEditor.onValueChange(change);
        }
    }

    @Override
    @MethodProperty(propertyName = "?")
    public void validated(StatusEvent change) {
        editEditor.validated(change);
    }
}
