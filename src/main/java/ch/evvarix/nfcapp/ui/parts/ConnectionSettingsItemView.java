/*
 * List row for connection settings showing a radio button, a peripheral name and a battery icon.
 * bind fills it from a PeripheralInfo, while showBuiltInNfc shows a fixed label with no item. The
 * name is editable only for a connected, checked item, and updateEditability reapplies this after
 * binding and each check change by restoring or removing the field's saved default input
 * behaviour. NameEditHandler remembers the name when editing starts, reports a changed name on
 * Done and writes the remembered name back when focus leaves, so unconfirmed edits are discarded.
 */
package ch.evvarix.nfcapp.ui.parts;

import helpers.StringTruncator;
import util.ViewUtils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.method.KeyListener;
import android.text.method.MovementMethod;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import app.gateway.PeripheralInfo;
import ch.evvarix.nfcapp.R;
import ch.ergon.android.util.LogManager;

public class ConnectionSettingsItemView extends FrameLayout implements Checkable {

    private static final LogManager.TagLogger LOG = new LogManager.TagLogger(ConnectionSettingsItemView.class);

    /**
     * A no-op default means rows built without a listener can still call onNameChanged.
     */
    private Listener listener = new Listener() {};
    private PeripheralInfo item;
    private RadioButton radioButton;
    private EditText nameText;
    /**
     * These three defaults come from the inflated layout and are the only copies left once
     * updateEditability sets the field's values to null.
     */
    private MovementMethod defaultMovementMethod;
    private KeyListener defaultKeyListener;
    private Drawable defaultBackground;
    private ImageView batteryImageView;

    public ConnectionSettingsItemView(Context context) {
        super(context);
        initViews();
    }

    public ConnectionSettingsItemView(Context context, Listener listener) {
        this(context);
        this.listener = listener;
    }

    public ConnectionSettingsItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.connection_settings_item, this);
        radioButton = findViewById(R.id.radio_button);
        nameText = findViewById(R.id.name_text);
        // Must be captured before the first updateEditability call, which may replace them with
        // null.
        defaultMovementMethod = nameText.getMovementMethod();
        defaultKeyListener = nameText.getKeyListener();
        defaultBackground = nameText.getBackground();
        batteryImageView = findViewById(R.id.battery_image_view);

        NameEditHandler nameEditHandler = new NameEditHandler();
        nameText.setOnFocusChangeListener(nameEditHandler);
        nameText.setOnEditorActionListener(nameEditHandler);
    }

    public void bind(PeripheralInfo item) {
        this.item = item;
        nameText.setText(item.getName());
        setBatteryLevel(item.getBatteryLevel());
        // Invisible rather than gone, so the built-in row keeps the same layout width.
        batteryImageView.setVisibility(VISIBLE);
        updateEditability();
    }

    public void showBuiltInNfc() {
        item = null;
        nameText.setText(R.string.connection_settings_built_in_nfc);
        batteryImageView.setVisibility(INVISIBLE);
        updateEditability();
    }

    @Override
    public boolean isChecked() {
        return radioButton.isChecked();
    }

    @Override
    public void setChecked(boolean checked) {
        radioButton.setChecked(checked);
        updateEditability();
    }

    @Override
    public void toggle() {
        radioButton.toggle();
        updateEditability();
    }

    private void updateEditability() {
        // Example: a connected item whose radio button is unchecked gives false, so the field
        // takes no input, cannot be focused and has no background.
        boolean editable = item != null && item.isConnected() && isChecked();
        nameText.setMovementMethod(editable ? defaultMovementMethod : null);
        nameText.setKeyListener(editable ? defaultKeyListener : null);
        nameText.setFocusable(editable);
        nameText.setFocusableInTouchMode(editable);
        nameText.setBackground(editable ? defaultBackground : null);
    }

    /**
     * Ranges: 0 or below shows power off, 1 to 32 low, 33 to 65 half, 66 and above high; for
     * example, 50 shows the half icon.
     */
    private void setBatteryLevel(int percent) {
        if (percent <= 0) {
            batteryImageView.setImageResource(R.drawable.ic_power_off);
        } else if (percent < 33) {
            batteryImageView.setImageResource(R.drawable.battery_low);
        } else if (percent < 66) {
            batteryImageView.setImageResource(R.drawable.battery_half);
        } else {
            batteryImageView.setImageResource(R.drawable.battery_high);
        }
    }

    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        // Runs before the keyboard consumes Back. Clearing focus triggers onFocusChange, which
        // restores the remembered name and hides the keyboard, and the event still goes on to
        // super.
        if (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            nameText.clearFocus();
        }
        return super.dispatchKeyEventPreIme(event);
    }

    public interface Listener {

        /**
         * Default no-op so implementers override it only when they care about renames.
         */
        default void onNameChanged(PeripheralInfo item, String name) {
        }

    }

    private class NameEditHandler implements OnFocusChangeListener, TextView.OnEditorActionListener {

        /**
         * The name shown when editing began, replaced by the confirmed name on Done; written back
         * into the field whenever focus leaves.
         */
        String pendingName;

        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            if (hasFocus) {
                pendingName = nameText.getText().toString();
            } else {
                nameText.setText(pendingName);
                ViewUtils.hideKeyboard(view);
            }
        }

        @Override
        public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                // The entered text is passed to StringTruncator.truncate with a limit of 24. item
                // is non-null here because only a bound item makes the field editable.
                pendingName = StringTruncator.truncate(nameText.getText().toString(), 24);
                if (!pendingName.equals(item.getName())) {
                    listener.onNameChanged(item, pendingName);
                }
                // Losing focus writes the truncated name back into the field and hides the
                // keyboard.
                nameText.clearFocus();
            }
            // Returning false leaves the action unconsumed, so the editor's default handling still
            // runs.
            return false;
        }

    }

}
