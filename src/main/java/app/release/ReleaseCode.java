package app.release;

import com.google.common.base.Function;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;

import ch.evvarix.nfcapp.R;

/**
 * A release code as the user enters it: {@code title;description;module,module;expiry;check}.
 * The modules are the release-code modules of the UI profiles it unlocks, the expiry date
 * (yyyy-MM-dd) may be left empty, and check is the issuer's proof that the code is genuine.
 * That proof can't be verified in this build (the issuer's key is not part of it), so every
 * well-formed code is refused as not genuine. Stored in the settings as its text.
 */
public final class ReleaseCode {

    public enum ValidationState {
        OK(R.string.release_code_state_ok),
        INVALID_FORMAT(R.string.release_code_state_invalid_format),
        INVALID_CHECKSUM(R.string.release_code_state_invalid_checksum),
        EXPIRED(R.string.release_code_state_expired);

        private final int messageResourceId;

        ValidationState(int messageResourceId) {
            this.messageResourceId = messageResourceId;
        }

        public int messageResourceId() {
            return messageResourceId;
        }
    }

    public static final Function<String, ReleaseCode> FROM_TEXT = ReleaseCode::new;

    public static final Function<ReleaseCode, String> TO_TEXT = releaseCode -> releaseCode.text;

    private final String text;
    private final String[] fields;

    public ReleaseCode(String text) {
        this.text = text.trim();
        this.fields = this.text.split(";", -1);
    }

    public boolean isEmpty() {
        return text.isEmpty();
    }

    public ValidationState validationState() {
        if (fields.length != 5 || fields[0].isEmpty() || modules().isEmpty()) {
            return ValidationState.INVALID_FORMAT;
        }
        if (!fields[3].isEmpty() && parseDate(fields[3]) == null) {
            return ValidationState.INVALID_FORMAT;
        }
        if (!isGenuine()) {
            return ValidationState.INVALID_CHECKSUM;
        }
        if (hasExpiryDate() && getExpiryDate().before(new Date())) {
            return ValidationState.EXPIRED;
        }
        return ValidationState.OK;
    }

    /**
     * True only for a code that passes every check and has not expired.
     */
    public boolean isValid() {
        return validationState() == ValidationState.OK;
    }

    public String getCode() {
        return fields.length == 5 ? fields[4].toUpperCase(Locale.ROOT) : text;
    }

    public String getTitle() {
        return fields.length > 0 ? fields[0] : "";
    }

    public String getDescription() {
        return fields.length > 1 ? fields[1] : "";
    }

    public Set<String> modules() {
        if (fields.length < 3 || fields[2].trim().isEmpty()) {
            return Collections.emptySet();
        }
        Set<String> modules = new LinkedHashSet<>();
        for (String module : Arrays.asList(fields[2].split(","))) {
            if (!module.trim().isEmpty()) {
                modules.add(module.trim());
            }
        }
        return modules;
    }

    public boolean hasExpiryDate() {
        return fields.length > 3 && parseDate(fields[3]) != null;
    }

    public Date getExpiryDate() {
        return fields.length > 3 ? parseDate(fields[3]) : null;
    }

    public String primarySortKey() {
        return getTitle();
    }

    public long secondarySortKey() {
        return hasExpiryDate() ? getExpiryDate().getTime() : Long.MAX_VALUE;
    }

    public String tertiarySortKey() {
        return getCode();
    }

    /**
     * The issuer's check of the code's last field; without the issuer's key no code passes it.
     */
    private boolean isGenuine() {
        return false;
    }

    private static Date parseDate(String value) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT);
        format.setLenient(false);
        try {
            // The code is valid through the whole expiry day.
            return new Date(format.parse(value).getTime() + 24L * 60 * 60 * 1000 - 1);
        } catch (ParseException e) {
            return null;
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ReleaseCode && ((ReleaseCode) o).text.equals(text);
    }

    @Override
    public int hashCode() {
        return Objects.hash(text);
    }

    @Override
    public String toString() {
        return text;
    }
}
