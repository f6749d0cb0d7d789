package ch.evvarix.nfcapp.cloud.report.gen;

import A4.b_2;

import D4.a_2;
import D4.f_2;
import D4.k_2;
import D4.o_2;
import D4.s_2;
import D4.t_2;

import ch.evvarix.nfcapp.cloud.report.gen.model.CommissioningData;
import ch.evvarix.nfcapp.cloud.report.gen.model.MidTemplateData;
import ch.evvarix.nfcapp.cloud.report.gen.model.ReportIdentificationDto;
import ch.evvarix.nfcapp.cloud.report.gen.model.ReportType;

import java.util.List;

import okhttp3.j_2;

/**
 * Every method takes sic and nfcid under those parameter names. Path placeholders such as
 * {sensorSerial}, {reportType} and {reportId} are filled from the matching arguments.
 * ReportType.toString() returns "MID", "PERFORMANCE" or "CALIBRATION", the same text as the
 * constant names.
 */
public interface ReportsApi {

    /**
     * Method to create a Commissioning Report
     */
    @k_2("Content-Type:application/json")

    @o_2("report/v1/reports/commissioning")
    b_2<j_2> createCommissioningReport(@t_2("sic") String sic, @t_2("nfcid") String nfcid, @a_2 CommissioningData commissioningData);

    /**
     * Method to create a MID Report
     */
    @k_2("Content-Type:application/json")

    @o_2("report/v1/reports/MID/sensor/{sensorSerial}")
    b_2<ReportIdentificationDto> createZalveNix(
            @s_2("sensorSerial") String sensorSerial,
            @t_2("sic") String sic,
            @t_2("nfcid") String nfcid,
            @a_2 MidTemplateData midTemplateData
    );

    /**
     * Method to get a Report
     */
    @f_2("report/v1/reports/{reportType}/{reportId}")
    b_2<j_2> getReport(
            @s_2("reportType") ReportType reportType,
            @s_2("reportId") String reportId,

            @t_2("sic") String sic,
            @t_2("nfcid") String nfcid,
            @t_2("timeZoneId") String timeZoneId
    );


    /**
     * Method to get a report list
     */
    @f_2("report/v1/reports")
    b_2<List<ReportIdentificationDto>> getReportList(
            @t_2("sic") String sic,
            @t_2("nfcid") String nfcid,
            @t_2("sensorSerial") String sensorSerial
    );

}
