package app.di2;

import app.report.CloudReportService;
import ch.evvarix.nfcapp.cloud.ReportRepository;

/**
 * Supplies ReportRepository by passing a CloudReportService to AppModule.bindCloudConnector.
 */
public final class CloudAccountFactory implements c3.c_2<ReportRepository> {
  private final AppModule module;

  private final d3.a_2<CloudReportService> storeProvider;

  public CloudAccountFactory(AppModule module,
      d3.a_2<CloudReportService> storeProvider) {
    this.module = module;
    this.storeProvider = storeProvider;
  }

  public static CloudAccountFactory create(AppModule module,
      d3.a_2<CloudReportService> storeProvider) {
    return new CloudAccountFactory(module, storeProvider);
  }

  /**
   * Here storeProvider is the service instance, not a provider.
   */
  public static ReportRepository provide(AppModule instance,
      CloudReportService storeProvider) {
    return c3.e_2.e(instance.bindCloudConnector(storeProvider));
  }

  @Override
  public ReportRepository get() {
    return provide(module, storeProvider.get());
  }
}
