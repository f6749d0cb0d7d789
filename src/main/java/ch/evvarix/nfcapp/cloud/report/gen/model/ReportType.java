/*
 * Names three report kinds; toString returns each constant's stored value, which matches its name,
 * so MID gives "MID".
 */
package ch.evvarix.nfcapp.cloud.report.gen.model;

/**
 * Report type
 */
public enum ReportType  {
  
  MID("MID"),
  
  PERFORMANCE("PERFORMANCE"),
  
  CALIBRATION("CALIBRATION");

  private String value;

  ReportType(String value) {
    this.value = value;
  }

  @Override
  public String toString() {
    return String.valueOf(value);
  }
}
