package app.gateway;

/**
 * Package-private set of parameter names, each bound to a fixed one-byte code that getCode
 * returns.
 */
enum ConverterParameter {

  PROTOCOL_VERSION((byte) 0x01),
  HEADER_VERSION((byte) 0x02),
  DATA_VERSION((byte) 0x03),
  EEPROM_START_ADDRESS((byte) 0x04),
  EEPROM_DATA_LENGTH((byte) 0x05),
  ;

  private final byte code;

  ConverterParameter(byte code) {
    this.code = code;
  }

  public byte getCode() {
    return code;
  }

}
