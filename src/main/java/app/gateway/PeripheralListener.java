package app.gateway;

import java.util.List;

/**
 * Listener for discovered converters whose method is a no-op by default; NONE2 is a ready-made
 * empty instance.
 */
public interface PeripheralListener {

  default void onConvertersDiscovered(List<PeripheralInfo> peripherals) {
  }

  PeripheralListener NONE2 = new PeripheralListener() {};
}
