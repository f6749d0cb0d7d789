/*
 * Holds a time series response: from, to and resolution strings for the window, and one Series per
 * datapoint, each with an aggregation name and a list of timestamped values. Series and Datapoint
 * are nested mutable holders, and getSeries(String) looks up one series by datapoint id.
 */
package ch.evvarix.cloud.server.clientapi.v3.to;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

public class TimeseriesV3 {
    private String from;
    private String resolution;
    private String to;
    /**
     * Starts as an empty list rather than null; setSeries replaces it with the caller's list.
     */
    private List<Series> series = new ArrayList<>();

    public List<Series> getSeries() {
        return series;
    }

    public Series getSeries(String datapointId) {
        // Matches with Objects.equals, so a null datapointId finds a series whose id is null; if
        // several series share the id, findAny does not specify which one is returned.
        Optional<Series> result = series.stream().filter(s -> Objects.equals(s.datapointId, datapointId)).findAny();

        // Returns null rather than an Optional when nothing matches, for example for an id absent
        // from the list or when the list is empty.
        if (!result.isPresent()) return null;
        else return result.get();
    }

    public String getFrom() {
        return from;
    }

    public String getResolution() {
        return resolution;
    }

    public String getTo() {
        return to;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    public void setSeries(List<Series> series) {
        this.series = series;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public static class Datapoint {
        /**
         * The timestamp is kept as a string like from and to, and the value is typed Object so a
         * point can hold any value type.
         */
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

    public static class Series {
        private String aggregation;
        private String datapointId;
        private List<Datapoint> values = new ArrayList<>();

        public String getAggregation() {
            return aggregation;
        }

        public String getDatapointId() {
            return datapointId;
        }

        public List<Datapoint> getValues() {
            return values;
        }

        public void setAggregation(String aggregation) {
            this.aggregation = aggregation;
        }

        public void setDatapointId(String datapointId) {
            this.datapointId = datapointId;
        }

        public void setValues(List<Datapoint> values) {
            this.values = values;
        }
    }
}
