package ch.evvarix.nfcapp.cloud.status.gen.model;

/**
 * The cloud's state and a link to its status page.
 */
public class CloudStatusDto {

    public enum StatusEnum {
        UP, UPCOMING_MAINTENANCE, CURRENT_MAINTENANCE, INCIDENT
    }

    private StatusEnum status;

    private String url;

    public StatusEnum getStatus() {
        return status;
    }

    public String getUrl() {
        return url;
    }
}
