package ui.editor;

import android.widget.TextView;

/**
 * Display-only editor showing its value as text in a {@link TextView}.
 */
public class TextDisplay<V> extends AbstractEditor<V, String> {

    protected TextDisplay(TextView view) {
        super(view);
    }

    TextView getTextView() {
        return (TextView) getView();
    }

    @Override
    protected String getRawValue() {
        return getTextView().getText().toString();
    }

    @Override
    protected void setUiValue(String displayValue) {
        getTextView().setText(displayValue);
    }
}
