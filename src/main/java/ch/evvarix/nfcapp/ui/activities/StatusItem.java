/*
 * Pairs a WriteStatus with an integer flags value as a comparable status entry; the one-argument
 * constructor uses flags 0.
 */
package ch.evvarix.nfcapp.ui.activities;

import java.util.Objects;

public class StatusItem {
    private final status.WriteStatus status;
    private final int flags;

    public StatusItem(status.WriteStatus status) {
        this(status, 0);
    }

    public StatusItem(status.WriteStatus status, int flags) {
        this.status = status;
        this.flags = flags;
    }

    public status.WriteStatus getStatus() {
        return status;
    }

    @Override
    public boolean equals(Object o) {
        boolean equals = true;
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        StatusItem that = (StatusItem) o;
        // The status is compared by reference (==), not by equals, and flags must match too;
        // hashCode uses both fields, so equal items hash alike.
        equals &= this.flags == that.flags && this.status == that.status;
        return equals;
    }

    @Override
    public int hashCode() {
        return Objects.hash(status, flags);
    }
}
