/*
 * Reference to another resource carrying an entity id, a ref, a display name and an optional
 * email; DeviceV3 and JobV3 use it for linked resources.
 */
package ch.evvarix.cloud.server.clientapi.v3.to;

public class DisplayableResourceRefV3 {

    private String email;
    private String entityId;
    private String ref;
    private String displayName;
    
    protected DisplayableResourceRefV3() {
    }
    
    /**
     * Copies entityId, ref and displayName from other, leaving email null; a null other leaves all
     * four fields null.
     */
    public DisplayableResourceRefV3(DisplayableResourceRefV3 other) {
        if (other != null) {
            this.entityId = other.getEntityId();
            this.ref = other.getRef();
            this.displayName = other.getDisplayName();
        }
    }

    /**
     * email stays null here; set it afterwards with setEmail when it is needed.
     */
    public DisplayableResourceRefV3(String entityId, String ref, String displayName) {
        this.entityId = entityId;
        this.ref = ref;
        this.displayName = displayName;
    }
    
    public String getDisplayName() {
        return displayName;
    }

    public String getEmail() {
        return email;
    }

    public String getEntityId() {
        return entityId;
    }

    public String getRef() {
        return ref;
    }
    
    public void setEmail(String email) {
        this.email = email;
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }
    
}
