/*
 * Dagger factory that yields a ReportRepository. get() pulls a CloudReportService from its
 * provider and hands it, with the stored AppModule, to the static provide(). provide() delegates
 * to bindReportRepository and rejects a null result.
 */
package app.di2;

import app.report.CloudReportService;
import ch.evvarix.nfcapp.cloud.ReportRepository;

/**
 * Supplies ReportRepository by passing a CloudReportService to AppModule.bindReportRepository.
 */
public final class CloudAccountFactory implements dagger.internal.Factory<ReportRepository> {
  private final AppModule module;

  private final javax.inject.Provider<CloudReportService> storeProvider;

  public CloudAccountFactory(AppModule module,
      javax.inject.Provider<CloudReportService> storeProvider) {
    this.module = module;
    this.storeProvider = storeProvider;
  }

  public static CloudAccountFactory create(AppModule module,
      javax.inject.Provider<CloudReportService> storeProvider) {
    return new CloudAccountFactory(module, storeProvider);
  }

  public static ReportRepository provide(AppModule instance,
      CloudReportService storeProvider) {
    return dagger.internal.Preconditions.checkNotNullFromProvides(instance.bindReportRepository(storeProvider));
  }

  @Override
  public ReportRepository get() {
    // The provider is asked again on every get(). Whether the same service comes back depends on
    // the provider's own scoping.
    return provide(module, storeProvider.get());
  }
}
