package app.mp;

import java.io.IOException;

/**
 * Probes a tag and provides its status.
 */
public interface TagProbe {

    /**
     * Probes the current tag.
     *
     * @return the probed tag status
     */
    TagStatus probe() throws IOException;

}
