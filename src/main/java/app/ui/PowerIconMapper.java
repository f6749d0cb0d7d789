package app.ui;

import ch.evvarix.nfcapp.R;
import ui.editor.Converter;

/**
 * A mapper for a {@link Boolean} to R.drawable
 *
 */
public final class PowerIconMapper {
    //---------------------------------------------------------------------------------------------
    // Member declarations
    //---------------------------------------------------------------------------------------------


    /** a {@link Converter} implementation to convert a Boolean into a Drawable Resource (and back) */
    public static final Converter<Boolean, Integer> powerIconConverter=new PowerStateConverter();

    /** A {@link Converter} to convert a {@link Boolean} state into a Drawable resource and back */
    private static class PowerStateConverter implements Converter<Boolean, Integer> {
        private PowerStateConverter() {
        }


        @Override
        public Integer toDisplay(Boolean value) {
            // A null value throws NullPointerException on unboxing.
            return value ? R.drawable.ic_power_on : R.drawable.ic_power_off;
        }

        @Override
        public Boolean fromDisplay(Integer value) {
            // Any id other than ic_power_on, including ic_power_off, maps to false; a null id
            // throws on unboxing.
            return value == R.drawable.ic_power_on;
        }
    }


}
