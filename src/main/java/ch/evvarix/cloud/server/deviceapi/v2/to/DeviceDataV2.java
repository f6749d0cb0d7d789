/*
 * Payload of postDeviceData: a data profile name, a send time in epoch milliseconds, and a list of
 * samples, each a map of named values with its own epoch-millisecond timestamp. Send time and
 * timestamps are boxed Longs, so they stay null until set; DeviceDataV2Builder fills them with the
 * current time by default.
 */
package ch.evvarix.cloud.server.deviceapi.v2.to;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class DeviceDataV2 implements Serializable {
    public String getDataProfile() {
        return dataProfile;
    }

    public List<Sample> getSamples() {
        return samples;
    }

    public Long getSendtime() {
        return sendtime;
    }

    public void setDataProfile(String dataProfile) {
        this.dataProfile = dataProfile;
    }

    public void setSamples(List<Sample> samples) {
        this.samples = samples;
    }

    public void setSendtime(Long sendtime) {
        this.sendtime = sendtime;
    }

    private String dataProfile;
    private List<Sample> samples;
    private Long sendtime;

    public static class Sample implements Serializable {
        private Map<String, Object> data;
        private Long timestamp;

        public Map<String, Object> getData() {
            return data;
        }

        public Long getTimestamp() {
            return timestamp;
        }

        public void setData(Map<String, Object> data) {
            this.data = data;
        }

        public void setTimestamp(Long timestamp) {
            this.timestamp = timestamp;
        }

    }
}
