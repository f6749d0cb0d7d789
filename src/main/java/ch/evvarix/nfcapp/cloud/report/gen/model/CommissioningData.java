/*
 * Carries the body of a commissioning report request: a data profile id, a timestamp, language,
 * timezone, a units map from name to unit string, and a data map of arbitrary values. It has only
 * setters plus value-style equals, hashCode and toString; all three cover the same six fields, so
 * equal objects hash alike.
 */
package ch.evvarix.nfcapp.cloud.report.gen.model;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class CommissioningData {

  private String dataprofileId;

  private Long timestamp;

  private String language;
    
  private String timezone;

  /**
   * Both maps start empty rather than null, but setUnits and setData can replace them with null,
   * which equals and toString still handle.
   */
  private Map<String, String> units = new HashMap<>();

  private Map<String, Object> data = new HashMap<>();

  private String toIndentedString(Object o) {
    if (o == null) {
      return "null";
    }
    // Indents every line after the first by four more spaces, so a nested value printed as "a\nb"
    // appears as "a\n    b" under its field.
    return o.toString().replace("\n", "\n    ");
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // The getClass comparison means a subclass instance is never equal to a plain
    // CommissioningData, even with the same field values.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    CommissioningData commissioningData = (CommissioningData) o;
      return Objects.equals(this.dataprofileId, commissioningData.dataprofileId) &&
        Objects.equals(this.timestamp, commissioningData.timestamp) &&
        Objects.equals(this.language, commissioningData.language) &&
        Objects.equals(this.timezone, commissioningData.timezone) &&
        Objects.equals(this.units, commissioningData.units) &&
        Objects.equals(this.data, commissioningData.data);
  }

  @Override
  public int hashCode() {
    return Objects.hash(dataprofileId, timestamp, language, timezone, units, data);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class CommissioningData {\n");
    
    sb.append("    dataprofileId: ").append(toIndentedString(dataprofileId)).append("\n");

    sb.append("    timestamp: ").append(toIndentedString(timestamp)).append("\n");

    sb.append("    language: ").append(toIndentedString(language)).append("\n");

    sb.append("    timezone: ").append(toIndentedString(timezone)).append("\n");

    sb.append("    units: ").append(toIndentedString(units)).append("\n");

    sb.append("    data: ").append(toIndentedString(data)).append("\n");

    sb.append("}");
    return sb.toString();
  }

  /**
   * Sets the value for the data field.
   *
   */
  public void setData(Map<String, Object> data) {
    // Stores the given map itself, not a copy, so later changes the caller makes to it show up in
    // this object.
    this.data = data;
  }

  /**
   * Sets the value for the dataprofileId field.
   *
   */
  public void setDataprofileId(String dataprofileId) {
    this.dataprofileId = dataprofileId;
  }

  /**
   * Sets the value for the language field.
   *
   */
  public void setLanguage(String language) {
    this.language = language;
  }

  /**
   * Sets the value for the timestamp field.
   *
   */
  public void setTimestamp(Long timestamp) {
    this.timestamp = timestamp;
  }

  /**
   * Sets the value for the timezone field.
   *
   */
  public void setTimezone(String timezone) {
    this.timezone = timezone;
  }

  /**
   * Sets the value for the units field.
   *
   */
  public void setUnits(Map<String, String> units) {
    this.units = units;
  }

}
