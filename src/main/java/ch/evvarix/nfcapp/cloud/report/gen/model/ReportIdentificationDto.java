/*
 * Identifies one report by its type and id, as returned by the report service. It declares getters
 * but no setters or constructor, so the shown code never assigns its fields. equals and hashCode
 * both use the type and the id, so two instances match only when both agree.
 */
package ch.evvarix.nfcapp.cloud.report.gen.model;

import java.util.Objects;

/**
 * Report identification
 */
public class ReportIdentificationDto {

  private ReportType reportType;

  private String id;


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
    // Reached only for an object of exactly this class, because of the getClass check above.
    ReportIdentificationDto reportIdentificationDto = (ReportIdentificationDto) o;
      return Objects.equals(this.reportType, reportIdentificationDto.reportType) &&
        Objects.equals(this.id, reportIdentificationDto.id);
  }

  /**
   * Report ID
   *
   */
  public String getId() {
    return id;
  }

  public ReportType getReportType() {
    return reportType;
  }

  @Override
  public int hashCode() {
    return Objects.hash(reportType, id);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class ReportIdentificationDto {\n");
    
    sb.append("    reportType: ").append(toIndentedString(reportType)).append("\n");

    sb.append("    id: ").append(toIndentedString(id)).append("\n");

    sb.append("}");
    return sb.toString();
  }

}
