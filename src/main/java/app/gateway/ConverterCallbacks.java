package app.gateway;

public interface ConverterCallbacks {

  default void onConverterDisconnected() {
  }

  default void onConverterPowerSavingMode() {
  }

  default void onConverterBatteryLow() {
  }

  default void onConverterConnected() {
  }

  /**
   * No-op instance for callers that need no notifications. Every method is empty.
   */
  ConverterCallbacks NONE = new ConverterCallbacks() {};
}
