/*
 * Supplies ReportService by calling AppModule.provideReportService with an executor delegate, a
 * function guard and a Bus drawn from three providers. The result is a CloudServiceImpl, and
 * AppModule.provideCloudReportService takes a ReportService as its requestExecutor argument.
 */
package app.di2;

import ch.evvarix.nfcapp.cloud.ReportService;
import ch.evvarix.nfcapp.cloud.impl.CloudFunctionGuard;
import ch.evvarix.nfcapp.cloud.impl.CloudRequestExecutorDelegate;

import com.squareup.otto.Bus;
import javax.inject.Provider;
import dagger.internal.Factory;

import static dagger.internal.Preconditions.checkNotNullFromProvides;

public final class CloudRequestQueueFactory implements Factory<ReportService> {
  private final AppModule module;

  private final Provider<CloudRequestExecutorDelegate> delegateProvider;

  private final Provider<CloudFunctionGuard> connectionProvider;

  /**
   * Despite its name, this provider supplies the Otto Bus that CloudServiceImpl posts on. It must
   * be the instance other components use if they are to see those events.
   */
  private final Provider<Bus> settingsProvider;

  public CloudRequestQueueFactory(AppModule module,
      Provider<CloudRequestExecutorDelegate> delegateProvider,
      Provider<CloudFunctionGuard> connectionProvider,
      Provider<Bus> settingsProvider) {
    this.module = module;
    this.delegateProvider = delegateProvider;
    this.connectionProvider = connectionProvider;
    this.settingsProvider = settingsProvider;
  }

  /**
   * Each get() calls AppModule.provideReportService. That creates a new CloudServiceImpl with
   * its own Timer thread, so repeated calls multiply timer threads.
   */
  @Override
  public ReportService get() {
    return provideInstance(module, delegateProvider.get(), connectionProvider.get(), settingsProvider.get());
  }

  public static CloudRequestQueueFactory create(AppModule module,
      Provider<CloudRequestExecutorDelegate> delegateProvider,
      Provider<CloudFunctionGuard> connectionProvider,
      Provider<Bus> settingsProvider) {
    // Builds the same factory as the constructor, in the static form the graph uses.
    return new CloudRequestQueueFactory(module, delegateProvider, connectionProvider, settingsProvider);
  }

  public static ReportService provideInstance(AppModule module,
      CloudRequestExecutorDelegate requestExecutor, CloudFunctionGuard connectionCheck,
      Bus settings) {
    // Argument order matches provideReportService: request executor, then connection check, then
    // bus. A null result is rejected with NullPointerException.
    return checkNotNullFromProvides(module.provideReportService(requestExecutor, connectionCheck, settings));
  }
}
