package app.gateway;

/**
 * Message kinds, each paired with a fixed one-byte code that getCode returns.
 */
enum MessageType {
  NFC_PROTOCOL_QUERY_RESULT((byte) 0x10),
  MP_TUNNEL_STATE((byte) 0x11),
  SERIES_NUMBER((byte) 0x12),
  ;

  private final byte code;

  MessageType(byte code) {
    this.code = code;
  }

  public byte getCode() {
    return code;
  }

}
