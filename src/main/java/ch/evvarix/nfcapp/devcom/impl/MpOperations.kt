package ch.evvarix.nfcapp.devcom.impl

/**
 * The MP operations the app sends through the tunnel. Data is addressed by a two-byte model id:
 * GET_DATA answers the first 4 bytes, each GET_NEXT_BLOCK (block counter) up to 7 more; SET_DATA
 * carries the model id and up to 4 bytes, each SET_NEXT_BLOCK (block counter) up to 5 more.
 */
object MpOperations {
    @JvmField
    val GET_DATA: MpOperation = operation("MP_GetData", 0x01, 4)

    @JvmField
    val GET_NEXT_BLOCK: MpOperation = operation("MP_GetNextBlock", 0x02, 7)

    @JvmField
    val SET_DATA: MpOperation = operation("MP_SetData", 0x03, 0)

    @JvmField
    val SET_NEXT_BLOCK: MpOperation = operation("MP_SetNextBlock", 0x04, 0)

    @JvmField
    val GET_SERIALNUMBER: MpOperation = operation("MP_GetSeriesNumber", 0x05, 8)

    @JvmField
    val GET_FIRMWARE: MpOperation = operation("MP_GetFirmwareVersion", 0x06, 16)

    @JvmField
    val LOGIN: MpOperation = operation("MP_Login", 0x07, 0)

    @JvmField
    val LOGOUT: MpOperation = operation("MP_Logout", 0x08, 0)

    @JvmField
    val WRITE_WITH_SERIAL_NUMBER: MpOperation = operation("MP_WriteWithSeriesNumber", 0x09, 0)

    @JvmField
    val MP_WRITE_EEPROM_LONG: MpOperation = operation("MP_WriteEepromLong", 0x0A, 0)

    @JvmField
    val MP_REPEAT_LAST_MP_ANSWER: MpOperation = operation("MP_RepeatLastAnswer", 0x0B, 0)

    private fun operation(name: String, opCode: Int, responseLength: Int): MpOperation =
        MpOperation.Builder()
            .setSymbolicName(name)
            .setOpCode(opCode.toByte())
            .setResponseRange(0, responseLength)
            .build()
}
