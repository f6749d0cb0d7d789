/*
 * Builds parameter editors on single views: each builder wraps the view in a ParameterViewHolder,
 * gets a switchable editor for its switcher from the EditorFactory base class, pairs that editor's
 * styler with the holder in a ParameterStateRenderer, and wires label, unit, delegate and styler
 * into a SwitchableParameterEditor. The flag goes both to the editor creation and to
 * applySwitchFlag. The base class receives a ParameterEditorStyle built from the given context.
 */
package app.ui;

import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.widget.ImageView;

import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.util.Set;

import ui.editor.Editor;
import ui.editor.EditorFactory;
import ui.editor.SwitchableEditor;

public class ParameterFieldBuilder extends EditorFactory {

    public ParameterFieldBuilder(Context _ctx) {
        super(new ParameterEditorStyle(_ctx));
    }

    /**
     * Maps the image view's drawable to a Boolean through PowerIconMapper, so true shows the
     * power-on icon and false the power-off icon.
     */
    public Editor<Boolean> createPowerToggle(ImageView _toggle) {
        return createImageEditor(_toggle, PowerIconMapper.powerIconConverter);
    }


    /**
     * The values set is handed to createChoiceSwitchable together with the flag; the renderer is
     * built from that editor's styler, so it can only be created after the editor.
     */
    public <E> SwitchableParameterEditor<E> buildEnumField(View _v, Set<E> _values, String _label, String _unit, int _flag) {
        ParameterViewHolder viewHolder = new ParameterViewHolder(_v);
        SwitchableEditor<E> editor = createChoiceSwitchable(viewHolder.getSwitcher(), _values, _flag);


        ParameterStateRenderer styleHelper = new ParameterStateRenderer(editor.getStyler(), viewHolder);

        SwitchableParameterEditor<E> e = new SwitchableParameterEditor<>(viewHolder);
        e.setLabelAndUnit(_label, _unit);
        e.setDelegate(editor);
        e.setStyler(styleHelper);
        applySwitchFlag(e, _flag);

        return e;
    }


    /**
     * Backed by the signed decimal editor; the decimal builders differ only in which base-class
     * factory supplies the BigDecimal editor, and all four pass the same 20 to it.
     */
    public SwitchableParameterEditor<BigDecimal> buildNumberField(View _v, String _label, String _unit, int _flag) {
        ParameterViewHolder viewHolder = new ParameterViewHolder(_v);
        SwitchableEditor<BigDecimal> editor = createSignedDecimalSwitchable(viewHolder.getSwitcher(), 20, _flag);

        ParameterStateRenderer styleHelper = new ParameterStateRenderer(editor.getStyler(), viewHolder);

        SwitchableParameterEditor<BigDecimal> e = new SwitchableParameterEditor<>(viewHolder);
        e.setLabelAndUnit(_label, _unit);
        e.setDelegate(editor);
        e.setStyler(styleHelper);
        applySwitchFlag(e, _flag);

        return e;
    }

    /**
     * Backed by createUnsignedDecimalSwitchable; the rest of the wiring is shared in
     * buildDecimalField.
     */
    public SwitchableParameterEditor<BigDecimal> buildDecimalTextField(View _v, String _label, String _unit, int _flag) {
        ParameterViewHolder vh = new ParameterViewHolder(_v);
        return buildDecimalField(_label, _unit, _flag, vh, createUnsignedDecimalSwitchable(vh.getSwitcher(), 20, _flag));
    }

    /**
     * Backed by createBoundedDecimalSwitchable.
     */
    public SwitchableParameterEditor<BigDecimal> buildBoundedDecimalField(View _v, String _label, String _unit, int _flag) {
        ParameterViewHolder vh = new ParameterViewHolder(_v);
        return buildDecimalField(_label, _unit, _flag, vh, createBoundedDecimalSwitchable(vh.getSwitcher(), 20, _flag));
    }

    /**
     * Repeats the wiring of buildDecimalField inline, backed by createDecimalSwitchable.
     */
    public SwitchableParameterEditor<BigDecimal> buildFixedDecimalField(View _v, String _label, String _unit, int _flag) {
        ParameterViewHolder vh = new ParameterViewHolder(_v);
        SwitchableEditor<BigDecimal> editor = createDecimalSwitchable(vh.getSwitcher(), 20, _flag);

        ParameterStateRenderer styleHelper = new ParameterStateRenderer(editor.getStyler(), vh);

        SwitchableParameterEditor<BigDecimal> e = new SwitchableParameterEditor<>(vh);
        e.setLabelAndUnit(_label, _unit);
        e.setDelegate(editor);
        e.setStyler(styleHelper);
        applySwitchFlag(e, _flag);

        return e;
    }

    /**
     * Callers pass the holder whose switcher produced _editor, so the renderer, the editor and the
     * returned parameter editor all act on the same views.
     */
    private SwitchableParameterEditor<BigDecimal> buildDecimalField(String _label, String _unit, int _flag, ParameterViewHolder _vh, SwitchableEditor<BigDecimal> _editor) {
        ParameterStateRenderer styleHelper = new ParameterStateRenderer(_editor.getStyler(), _vh);

        SwitchableParameterEditor<BigDecimal> e = new SwitchableParameterEditor<>(_vh);
        e.setLabelAndUnit(_label, _unit);
        e.setDelegate(_editor);
        e.setStyler(styleHelper);
        // applySwitchFlag runs last, after delegate and styler are set, in every builder except
        // buildStringValueField.
        applySwitchFlag(e, _flag);

        return e;
    }



    /**
     * Single-line text input: TYPE_CLASS_TEXT combined bitwise with TYPE_TEXT_FLAG_NO_SUGGESTIONS
     * turns off keyboard suggestions, while _maxLength and _charset go straight to
     * createStringSwitchable.
     */
    public SwitchableParameterEditor<String> buildStringField(View _v, String _label, String _unit, int _flag, int _maxLength, Charset _charset) {
        ParameterViewHolder viewHolder = new ParameterViewHolder(_v);
        SwitchableEditor<String> editor = createStringSwitchable(viewHolder.getSwitcher(), _maxLength, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS, _flag, _charset);

        ParameterStateRenderer styleHelper = new ParameterStateRenderer(editor.getStyler(), viewHolder);

        SwitchableParameterEditor<String> e = new SwitchableParameterEditor<>(viewHolder);
        e.setLabelAndUnit(_label, _unit);
        e.setDelegate(editor);
        e.setStyler(styleHelper);
        applySwitchFlag(e, _flag);

        return e;
    }

    public SwitchableParameterEditor<String> buildStringValueField(View _v, int _flag, Charset _charset) {
        ParameterViewHolder viewHolder = new ParameterViewHolder(_v);
        // Unlike buildStringField, length is bounded only by Integer.MAX_VALUE and the input
        // allows multiple lines.
        SwitchableEditor<String> editor = createStringSwitchable(viewHolder.getSwitcher(), Integer.MAX_VALUE, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE, _flag, _charset);

        ParameterStateRenderer styleHelper = new ParameterStateRenderer(editor.getStyler(), viewHolder);

        // No label or unit is set and applySwitchFlag is not called, so _flag reaches only
        // createStringSwitchable.
        SwitchableParameterEditor<String> e = new SwitchableParameterEditor<>(viewHolder);
        e.setDelegate(editor);
        e.setStyler(styleHelper);
        return e;
    }


}
