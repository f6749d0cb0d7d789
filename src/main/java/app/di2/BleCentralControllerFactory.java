/*
 * Supplies the BLE central controller by delegating to AppModule.provideBleCentralController,
 * which returns BLECentralControllerImpl.getInstance.
 */
package app.di2;

import at.cisc.gatewaycommunicationlibrary.acl.BLECentralController;

import dagger.internal.Factory;

import static dagger.internal.Preconditions.checkNotNullFromProvides;

public final class BleCentralControllerFactory implements Factory<BLECentralController> {
  private final AppModule module;

  public BleCentralControllerFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public BLECentralController get() {
    return provideInstance(module);
  }

  public static BleCentralControllerFactory create(AppModule module) {
    return new BleCentralControllerFactory(module);
  }

  public static BLECentralController provideInstance(AppModule module) {
    // Throws NullPointerException through checkNotNullFromProvides if getInstance returns null,
    // rather than passing null to consumers.
    return checkNotNullFromProvides(module.provideBleCentralController());
  }
}
