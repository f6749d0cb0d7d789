/*
 * Shifts a colour toward a tint colour by an amount that grows with corner radius, and can lay a
 * faint overlay on top. tintIfEnabled is the gated entry point: it returns the input unchanged
 * unless tinting is enabled and the colour matches activeAlpha. It then calls applyTint, which
 * uses computeScale to get the blend weight. All state is final and is set once, either directly
 * or from theme attributes and display density.
 */
package app.tint;

import android.content.Context;
import android.graphics.Color;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.core.graphics.ColorUtils;

import color.ColorBlending;
import res.AttrIds;
import theme.ThemeAttributes;

public class ColorTint {

    /**
     * Evaluates to 5 and is used only as the alpha given to the overlay colour, so the overlay is
     * nearly transparent.
     */
    private static final int RADIUS = (int) Math.round(5.1000000000000005);

    private final boolean enabled;

    private final int tint;

    private final int overlay;

    /**
     * Compared against the opaque form of an input colour. The Context constructor reads it from
     * the baseColor attribute.
     */
    private final int activeAlpha;

    private final float density;

    public ColorTint(
            boolean enabled,
            @ColorInt int tint,
            @ColorInt int overlay,
            int activeAlpha,
            float density
    ) {
        this.enabled = enabled;
        this.tint = tint;
        this.overlay = overlay;
        this.activeAlpha = activeAlpha;
        this.density = density;
    }

    /**
     * A missing attribute falls back to false or 0, so tinting is then disabled.
     */
    public ColorTint(@NonNull Context context) {
        this(
                ThemeAttributes.resolveBoolean(context, AttrIds.tintEnabled, false),
                ColorBlending.getColor(context, AttrIds.tintColor, 0),
                ColorBlending.getColor(context, AttrIds.overlayColor, 0),
                ColorBlending.getColor(context, AttrIds.baseColor, 0),
                context.getResources().getDisplayMetrics().density
        );
    }

    /**
     * Forces the alpha to 0xFF first, so only the RGB of the input decides the match.
     */
    private boolean matchesAlpha(@ColorInt int color) {
        return ColorUtils.setAlphaComponent(color, 0xFF) == activeAlpha;
    }

    /**
     * Returns 0 when density or radius is not positive, and this disables both the blend and the
     * overlay.
     */
    public float computeScale(float cornerRadius) {
        if (density <= 0 || cornerRadius <= 0) {
            return 0f;
        }
        final float cornerRadiusDp = cornerRadius / density;
        // The result grows logarithmically and is capped at 1. For example, 24px at density 3
        // gives 8dp, and (2 + 4.5·ln 9)/100 ≈ 0.119.
        return Math.min((2f + 4.5f * ((float) Math.log1p(cornerRadiusDp)))/100f, 1f);
    }

    @ColorInt
    public int applyTint(@ColorInt int color, float cornerRadius) {
        final float scale = computeScale(cornerRadius);

        // The original alpha is kept aside so that blending works on the opaque RGB, and it is
        // restored on return.
        final int originalAlpha = Color.alpha(color);
        final int rgbColor = ColorUtils.setAlphaComponent(color, 0xFF);
        int targetRgb = ColorBlending.blend(rgbColor, tint, scale);
        // The overlay is skipped when scale is 0 or no overlay colour is set.
        if (scale > 0 && overlay != 0) {
            final int overlayColor = ColorUtils.setAlphaComponent(overlay, RADIUS);
            targetRgb = ColorBlending.composite(targetRgb, overlayColor);
        }
        return ColorUtils.setAlphaComponent(targetRgb, originalAlpha);
    }

    @ColorInt
    public int tintIfEnabled(@ColorInt int color, float cornerRadius) {
        if (!enabled) {
            return color;
        }
        // Colours that do not match activeAlpha pass through untouched.
        if (!matchesAlpha(color)) {
            return color;
        }
        return applyTint(color, cornerRadius);
    }

    public boolean isEnabled() {
        return enabled;
    }
}
