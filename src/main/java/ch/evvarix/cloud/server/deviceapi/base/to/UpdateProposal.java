/*
 * Server answer to an update inquiry: a package name and a list of module updates, with the list
 * started empty so it is never null on a fresh instance.
 */
package ch.evvarix.cloud.server.deviceapi.base.to;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public class UpdateProposal {

    private String                      swPackageName;
    private List<SoftwareModuleUpdate>  updates;

    public UpdateProposal() {
        updates = new ArrayList<>();
    }

    public String getSwPackageName() {
        return swPackageName;
    }

    public List<SoftwareModuleUpdate> getUpdates() {
        return updates;
    }
    
    public void setSwPackageName(String swPackageName) {
        this.swPackageName = swPackageName;
    }

    public void setUpdates(List<SoftwareModuleUpdate> updates) {
        this.updates = updates;
    }

    @Override
    public String toString() {
        // Prints <empty> when the package name is null and lists the updates by each element's
        // toString; for example, a new instance gives "<empty> (pending modules: [])".
        return String.format("%s (pending modules: %s)", Objects.toString(swPackageName, "<empty>"), Arrays.toString(updates.toArray()));
    }

}
