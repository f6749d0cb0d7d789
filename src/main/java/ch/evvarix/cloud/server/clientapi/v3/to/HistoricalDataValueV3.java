/*
 * One historical reading: a timestamp kept as a String, unlike the Date fields elsewhere here, and
 * a value of any type.
 */
package ch.evvarix.cloud.server.clientapi.v3.to;

public class HistoricalDataValueV3 {

    private String timestamp;
    private Object value;
    
    public String getTimestamp() {
        return timestamp;
    }

    public Object getValue() {
        return value;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setValue(Object value) {
        this.value = value;
    }
    
}
