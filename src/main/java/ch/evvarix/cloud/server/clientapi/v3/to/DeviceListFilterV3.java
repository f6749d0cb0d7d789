/*
 * Holds optional owner, search and state criteria for listing devices. Each stays null until set,
 * and this class applies none of them itself.
 */
package ch.evvarix.cloud.server.clientapi.v3.to;

public class DeviceListFilterV3 {
    private String owner;
    private String search;
    private String state;

    public String getOwner() {
        return owner;
    }

    public String getSearch() {
        return search;
    }

    public String getState() {
        return state;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public void setSearch(String search) {
        this.search = search;
    }

    public void setState(String state) {
        this.state = state;
    }
    
    
}
