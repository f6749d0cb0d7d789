/*
 * One-entry enum holding a fixed one-byte code, which getCode returns.
 */
package app.gateway;

enum LegacyParameter {

  PROTOCOL_VERSION((byte) 0x06);

  private final byte code;

  LegacyParameter(byte code) {
    this.code = code;
  }

  public byte getCode() {
    return code;
  }

}
