/*
 * Compound button whose tint can follow theme colours. The constructor reads styled attributes,
 * passes the value of one attribute to a helper when that attribute is present, and stores the
 * boolean that turns theme colours on. When that flag is set, the theme list is applied either on
 * attach or through setUseMaterialThemeColors. The list is built lazily from three theme colours
 * and cached.
 */
package app.widgets;

import C2.c_2;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.v_2;

import com.google.android.material.internal.r_2;

import l2.b_2;
import l2.k_2;
import l2.l_2;

public class ThemedCompoundButton extends v_2 {
    /**
     * The four rows are in a fixed order. ColorStateList picks the first row whose states all
     * match, and a negative id means that state must be absent. colors[i] below must line up with
     * row i.
     */
    private static final int[][] tintStates = new int[][]{{16842910, 16842912}, {16842910, -16842912}, {-16842910, 16842912}, {-16842910, -16842912}};
    private static final int defaultStyleRes = k_2.u;
    private ColorStateList materialThemeTintList;
    private boolean useMaterialThemeColors;

    public ThemedCompoundButton(Context context, AttributeSet attrs) {
        this(context, attrs, b_2.N);
    }

    public ThemedCompoundButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(J2.a_2.c(context, attrs, defStyleAttr, defaultStyleRes), attrs, defStyleAttr);
        // Attributes are resolved against the context the view actually holds, which may differ
        // from the argument given to super.
        context = this.getContext();
        TypedArray attributes = r_2.i(context, attrs, l_2.Q3, defStyleAttr, defaultStyleRes);
        if (attributes.hasValue(l_2.R3)) {
            androidx.core.widget.c_2.d(this, c_2.a(context, attributes, l_2.R3));
        }

        this.useMaterialThemeColors = attributes.getBoolean(l_2.S3, false);
        // The TypedArray must be recycled after the last read; reading it afterwards is invalid.
        attributes.recycle();
    }

    private ColorStateList getMaterialThemeColorsTintList() {
        // The list is built only once and then reused, so later colour changes do not rebuild it.
        if (this.materialThemeTintList == null) {
            int checkedColor = v2.a_2.d(this, b_2.g);
            int uncheckedColor = v2.a_2.d(this, b_2.j);
            int backgroundColor = v2.a_2.d(this, b_2.n);
            int[][] states = tintStates;
            int[] colors = new int[states.length];
            // Each entry combines the background colour with a second colour and a factor: 1.0
            // with the checked colour for row 0, 0.54 with the unchecked colour for row 1, and
            // 0.38 for rows 2 and 3.
            colors[0] = v2.a_2.j(backgroundColor, checkedColor, 1.0F);
            colors[1] = v2.a_2.j(backgroundColor, uncheckedColor, 0.54F);
            colors[2] = v2.a_2.j(backgroundColor, uncheckedColor, 0.38F);
            colors[3] = v2.a_2.j(backgroundColor, uncheckedColor, 0.38F);
            this.materialThemeTintList = new ColorStateList(states, colors);
        }

        return this.materialThemeTintList;
    }

    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Applies the list only when the flag is set and the helper query returns null, so an
        // existing result of that query is left alone.
        if (this.useMaterialThemeColors && androidx.core.widget.c_2.b(this) == null) {
            this.setUseMaterialThemeColors(true);
        }
    }

    /**
     * Stores the flag, then passes either the cached theme list or null to the same helper used by
     * the constructor.
     */
    public void setUseMaterialThemeColors(boolean useMaterialThemeColors) {
        this.useMaterialThemeColors = useMaterialThemeColors;
        if (useMaterialThemeColors) {
            androidx.core.widget.c_2.d(this, this.getMaterialThemeColorsTintList());
        } else {
            androidx.core.widget.c_2.d(this, null);
        }

    }
}
