package app.gateway;

import at.cisc.gatewaycommunicationlibrary.acl.BLEPeripheral;
import at.cisc.gatewaycommunicationlibrary.acl.exception.ConverterException;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Strings;

/**
 * Describes a converter by address, name and battery level, and optionally wraps a live
 * BLEPeripheral. Identity is the address alone, so equals and hashCode ignore the name, battery
 * level and connection. Built from a BLEPeripheral, the object is connected and copies its values.
 * Built from strings, it is unconnected, keeps battery level -1, and setName does nothing.
 */
public class PeripheralInfo {

  private final String address;
  private String name;
  /**
   * -1 marks an unknown level; only the peripheral constructor replaces it.
   */
  private int batteryLevel = -1;
  private BLEPeripheral peripheral;

  public PeripheralInfo(BLEPeripheral peripheral) {
    this(peripheral.getPeripheral().getAddress(), peripheral.getName());
    batteryLevel = peripheral.getMetadata().getBatteryLevel();
    this.peripheral = peripheral;
  }

  public PeripheralInfo(String address, String name) {
    // nullToEmpty keeps address non-null, so equals and hashCode never see null.
    this.address = Strings.nullToEmpty(address);
    this.name = Strings.nullToEmpty(name);
  }

  public boolean isConnected() {
    return peripheral != null;
  }

  public String getAddress() {
    return address;
  }

  public int getBatteryLevel() {
    return batteryLevel;
  }

  public String getName() {
    return name;
  }

  /**
   * Sets the name on the peripheral, writes it to the gateway, then re-reads it, so the stored
   * name is whatever the peripheral reports. If an exception is thrown, the old name stays.
   */
  public void setName(String name) throws ConverterException {
    if (peripheral == null) {
      return;
    }
    peripheral.setName(name);
    peripheral.writeGatewayName(name);
    this.name = peripheral.getName();
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    PeripheralInfo that = (PeripheralInfo) o;
    return Objects.equal(address, that.address);
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(address);
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this)
                      .add("address", address)
                      .add("name", getName())
                      .add("batteryLevel", getBatteryLevel())
                      .toString();
  }


}
