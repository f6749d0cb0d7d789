/*
 * Holds the body of a MID report request: a TemplateMetadata describing the template plus a data
 * payload of any type. equals, hashCode and toString cover both fields, and toString nests the
 * metadata's own multi-line text one level deeper through toIndentedString.
 */
package ch.evvarix.nfcapp.cloud.report.gen.model;

import java.util.Objects;

public class MidTemplateData {

  private TemplateMetadata metadata;

  /**
   * Typed as Object, so equality of the payload depends on that object's own equals.
   */
  private Object data;


  private String toIndentedString(Object o) {
    if (o == null) {
      return "null";
    }
    return o.toString().replace("\n", "\n    ");
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    MidTemplateData midTemplateData = (MidTemplateData) o;
      return Objects.equals(this.metadata, midTemplateData.metadata) &&
        Objects.equals(this.data, midTemplateData.data);
  }

  @Override
  public int hashCode() {
    return Objects.hash(metadata, data);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class MidTemplateData {\n");
    
    sb.append("    metadata: ").append(toIndentedString(metadata)).append("\n");

    sb.append("    data: ").append(toIndentedString(data)).append("\n");

    sb.append("}");
    return sb.toString();
  }

  /**
   * Sets the value for the data field.
   *
   */
  public void setData(Object data) {
    // Accepts any object, including null, which toString prints as "null".
    this.data = data;
  }

  /**
   * Sets the value for the metadata field.
   *
   */
  public void setMetadata(TemplateMetadata metadata) {
    this.metadata = metadata;
  }

}
