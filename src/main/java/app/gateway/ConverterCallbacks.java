package app.gateway;

public interface ConverterCallbacks {

  default void onConnected() {
  }

  default void onReady() {
  }

  default void onDisconnected() {
  }

  default void onFailed() {
  }

  /**
   * No-op instance for callers that need no notifications. Every method is empty.
   */
  ConverterCallbacks NONE = new ConverterCallbacks() {};
}
