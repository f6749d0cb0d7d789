/*
 * Describes which report template to use, with its language and timezone, as the metadata part of
 * MidTemplateData. Only setters exist for its three fields. equals, hashCode and toString each use
 * all three, so equal instances hash alike and MidTemplateData's own equality follows from these
 * values.
 */
package ch.evvarix.nfcapp.cloud.report.gen.model;

import java.util.Objects;

/**
 * Template metadata
 */
public class TemplateMetadata {

  private String templateId;

  private String language;

  private String timezone;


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
    // An exact class comparison, so a subclass instance never matches.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    TemplateMetadata templateMetadata = (TemplateMetadata) o;
      return Objects.equals(this.templateId, templateMetadata.templateId) &&
        Objects.equals(this.language, templateMetadata.language) &&
        Objects.equals(this.timezone, templateMetadata.timezone);
  }

  @Override
  public int hashCode() {
    return Objects.hash(templateId, language, timezone);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class TemplateMetadata {\n");
    
    // Each field is printed on its own indented line; a null field prints as "null" rather than
    // failing.
    sb.append("    templateId: ").append(toIndentedString(templateId)).append("\n");

    sb.append("    language: ").append(toIndentedString(language)).append("\n");

    sb.append("    timezone: ").append(toIndentedString(timezone)).append("\n");

    sb.append("}");
    return sb.toString();
  }

  /**
   * Sets the value for the language field.
   */
  public void setLanguage(String language) {
    // Any string is accepted, including null; no format is checked here.
    this.language = language;
  }

  /**
   * Sets the value for the templateId field.
   */
  public void setTemplateId(String templateId) {
    this.templateId = templateId;
  }

  /**
   * Sets the value for the timezone field.
   */
  public void setTimezone(String timezone) {
    this.timezone = timezone;
  }

}
