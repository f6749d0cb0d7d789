/*
 * Declares the report service endpoints as Retrofit calls: each method returns an unexecuted Call
 * that the caller must execute or enqueue, and every method takes sic and nfcid query parameters.
 * The two create methods post a JSON body, with CommissioningData or MidTemplateData serialized by
 * whatever converter the Retrofit instance uses. getReport and createCommissioningReport return a
 * raw ResponseBody, while the MID call and getReportList decode ReportIdentificationDto values.
 */
package ch.evvarix.nfcapp.cloud.report.gen;

import retrofit2.Call;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import ch.evvarix.nfcapp.cloud.report.gen.model.CommissioningData;
import ch.evvarix.nfcapp.cloud.report.gen.model.MidTemplateData;
import ch.evvarix.nfcapp.cloud.report.gen.model.ReportIdentificationDto;
import ch.evvarix.nfcapp.cloud.report.gen.model.ReportType;

import java.util.List;

import okhttp3.ResponseBody;

/**
 * getReport puts the ReportType into the path through its toString, so the segment is the enum's
 * stored value; for example, MID gives report/v1/reports/MID/{reportId}.
 */
public interface ReportsApi {

    /**
     * Method to create a Commissioning Report
     */
    @Headers("Content-Type:application/json")

    @POST("report/v1/reports/commissioning")
    Call<ResponseBody> createCommissioningReport(@Query("sic") String sic, @Query("nfcid") String nfcid, @Body CommissioningData commissioningData);

    /**
     * Method to create a MID Report
     */
    @Headers("Content-Type:application/json")

    @POST("report/v1/reports/MID/sensor/{sensorSerial}")
    Call<ReportIdentificationDto> createZalveNix(
            @Path("sensorSerial") String sensorSerial,
            @Query("sic") String sic,
            @Query("nfcid") String nfcid,
            @Body MidTemplateData midTemplateData
    );

    /**
     * Method to get a Report
     */
    @GET("report/v1/reports/{reportType}/{reportId}")
    Call<ResponseBody> getReport(
            @Path("reportType") ReportType reportType,
            @Path("reportId") String reportId,

            @Query("sic") String sic,
            @Query("nfcid") String nfcid,
            @Query("timeZoneId") String timeZoneId
    );


    /**
     * Method to get a report list
     */
    @GET("report/v1/reports")
    Call<List<ReportIdentificationDto>> getReportList(
            @Query("sic") String sic,
            @Query("nfcid") String nfcid,
            @Query("sensorSerial") String sensorSerial
    );

}
