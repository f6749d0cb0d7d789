/*
 * Holds shared converters for numbers and text, and builds choice converters; each one turns null
 * into empty text for display. Numbers go through BigDecimal's plain notation and back, and text
 * passes unchanged. Choices are matched back by comparing their shown names against the given set.
 */
package ui.editor;

import android.content.Context;

import ch.evvarix.nfcapp.model.ui.TranslatedString;

import java.math.BigDecimal;
import java.util.Objects;
import java.util.Set;

/**
 * The converters of the editors: numbers and text to and from their shown text, choices to their
 * (translated) names.
 */
final class Formatters {

    /** Shows a number in plain notation, nothing for no value. */
    static final Converter<BigDecimal, String> DECIMAL_DISPLAY = new DecimalConverter();

    /** Edits a number in plain notation; text that is no number gives no value. */
    static final Converter<BigDecimal, String> DECIMAL_EDITOR = new DecimalConverter();

    /** Shows text, nothing for no value. */
    static final Converter<String, String> TEXT_DISPLAY = new TextConverter();

    /** Edits text. */
    static final Converter<String, String> TEXT_EDITOR = new TextConverter();

    private Formatters() {
    }

    static <E> Converter<E, String> choiceDisplay(Set<E> values, Context context) {
        return new ChoiceConverter<>(values, context);
    }

    static <E> Converter<E, String> choiceEditor(Set<E> values, Context context) {
        return new ChoiceConverter<>(values, context);
    }

    /**
     * Both decimal constants use this class, so showing and editing a number convert it the same
     * way.
     */
    private static final class DecimalConverter implements Converter<BigDecimal, String> {
        @Override
        public String toDisplay(BigDecimal value) {
            // toPlainString avoids exponent notation, so a value of 1E+3 shows as 1000.
            return value == null ? "" : value.toPlainString();
        }

        @Override
        public BigDecimal fromDisplay(String displayValue) {
            if (displayValue == null || displayValue.trim().isEmpty()) {
                return null;
            }
            try {
                // The text is trimmed first, so " 2.50 " gives 2.50 with its scale kept, while
                // text such as "abc" throws and gives null.
                return new BigDecimal(displayValue.trim());
            } catch (NumberFormatException e) {
                return null;
            }
        }
    }

    private static final class TextConverter implements Converter<String, String> {
        @Override
        public String toDisplay(String value) {
            return value == null ? "" : value;
        }

        @Override
        public String fromDisplay(String displayValue) {
            return displayValue;
        }
    }

    private static final class ChoiceConverter<E> implements Converter<E, String> {
        private final Set<E> values;
        private final Context context;

        ChoiceConverter(Set<E> values, Context context) {
            this.values = values;
            this.context = context;
        }

        @Override
        public String toDisplay(E value) {
            if (value == null) {
                return "";
            }
            // A TranslatedString shows in the language of the context's resources; any other
            // choice shows its toString.
            return value instanceof TranslatedString ? ((TranslatedString) value).getTranslation(context.getResources()) : value.toString();
        }

        @Override
        public E fromDisplay(String displayValue) {
            // Returns the first value whose shown text equals the input, or null when none
            // matches. If two values show the same text, the set's iteration order decides which
            // one wins.
            for (E value : values) {
                if (Objects.equals(toDisplay(value), displayValue)) {
                    return value;
                }
            }
            return null;
        }
    }
}
