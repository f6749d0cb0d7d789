/*
 * Converts a property value into the fixed-length byte array its DeviceProperty declares; encode
 * picks serial, string, integer or real encoding by PropertyType. Numeric values must arrive as
 * BigDecimal and respect the property's signedness, and multi-byte numbers are written big-endian
 * through ByteBuffer. adjustLength handles raw data whose length differs from the property: it
 * trims data that is too long and only warns about data that is too short.
 */
package app.mp;

import ch.evvarix.nfcapp.model.raw.SerialNumber;
import ch.evvarix.nfcapp.profile.DeviceProperty;
import ch.evvarix.nfcapp.profile.PropertyType;

import com.google.common.base.Preconditions;

import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.util.Arrays;

public class PropertyEncoder {
    private static final ch.ergon.android.util.LogManager.TagLogger logger = new ch.ergon.android.util.LogManager.TagLogger(PropertyEncoder.class);

    private byte[] encodeReal(DeviceProperty property, Object vtInput) {
        Preconditions
                .checkArgument(vtInput instanceof BigDecimal,
                        "Value of property %s is expected to be of type Number, but is of type %s with value %s",
                        property.getName(), (vtInput != null) ? vtInput.getClass().getSimpleName() : "null", vtInput);
        BigDecimal vt = (BigDecimal) vtInput;
        Preconditions.checkArgument(vt.signum() >= 0 || property.isSigned(), "Property %s is defined to be unsigned, but the encoded value is negative.", property.getName());

        byte[] vtBuff = new byte[property.getLength()];
        // A length of 4 stores a float; any other length takes the double path, which writes 8
        // bytes.
        if (property.getLength() == 4) {
            ByteBuffer.wrap(vtBuff).putFloat(vt.floatValue());
        } else {
            ByteBuffer.wrap(vtBuff).putDouble(vt.doubleValue());
        }
        return vtBuff;
    }

    private byte[] encodeString(DeviceProperty property, Object vtInput) {
        Preconditions.checkArgument(vtInput instanceof String);
        int length = property.getLength();
        // Prefilled with spaces so a shorter encoding is right-padded. For length 5 and encoded
        // "ab", the result is 'a', 'b' and three spaces; a null encoding leaves all spaces.
        byte[] encodedString = new byte[length];
        Arrays.fill(encodedString, (byte) ' ');
        byte[] v = property.getStringEncoderDecoder().encode((String) vtInput, property.getLength());
        if (v != null) {
            if (v.length <= length) {
                System.arraycopy(v, 0, encodedString, 0, v.length);
            } else {
                System.arraycopy(v, 0, encodedString, 0, length);
            }
        }
        return encodedString;
    }

    /**
     * Shorter data is only logged and returned as is. Longer data keeps its trailing bytes, so 4
     * bytes for a 2-byte property keep indexes 2 and 3.
     */
    public byte[] adjustLength(byte[] bytes, DeviceProperty property) {
        if (bytes.length < property.getLength()) {
            logger.warn("Data length for property '%s' is too small: expected %d bytes, got %d bytes", property.getName(), property.getLength(), bytes.length);
        } else if (bytes.length > property.getLength()) {
            logger.warn("Cutting data of property '%s': expected %d bytes, got: %d bytes", property.getName(), property.getLength(), bytes.length);
            bytes = Arrays.copyOfRange(bytes, bytes.length - property.getLength(), bytes.length);
        }
        return bytes;
    }

    public byte[] encodeInteger(DeviceProperty property, Object vtInput) {
        Preconditions
                .checkArgument(
                        vtInput instanceof BigDecimal,
                        "Value of property %s is expected to be of type Number, but is of type %s with value %s",
                        property.getName(), (vtInput != null) ? vtInput.getClass().getSimpleName() : "null", vtInput

                );
        BigDecimal vt = (BigDecimal) vtInput;
        Preconditions.checkArgument(vt.signum() >= 0 || property.isSigned(), "Property %s is defined to be unsigned, but the encoded value is negative.", property.getName());

        byte[] vtBuff = new byte[property.getLength()];
        // Narrowing keeps only the low-order bits and drops any fraction: 300 with length 1 gives
        // byteValue 44.
        if (property.getLength() == 1) {
            vtBuff[0] = vt.byteValue();
        } else if (property.getLength() == 2) {
            System.arraycopy(ByteBuffer.allocate(2).putShort(vt.shortValue()).array(), 0, vtBuff, 0, 2);
        } else if (property.getLength() == 4) {
            System.arraycopy(ByteBuffer.allocate(4).putInt(vt.intValue()).array(), 0, vtBuff, 0, 4);
        } else {
            // Works on the unscaled value, so the scale is ignored: 1.5 has unscaled value 15. For
            // length 3 and value 258, the array 0x01 0x02 is copied right-aligned to 0x00 0x01
            // 0x02, and the leading bytes stay zero.
            byte[] unscaledArray = vt.unscaledValue().toByteArray();
            boolean useUnscaledArray = (unscaledArray.length > 8);
            if (useUnscaledArray || property.getLength() != 8) {
                // more than 8 bytes: skip the leading byte and copy 8 bytes, otherwise copy the whole array right-aligned
                int copyArrayLength = useUnscaledArray ? 8 : unscaledArray.length;
                System.arraycopy(unscaledArray,
                        useUnscaledArray ? 1 : 0,
                        vtBuff,
                        property.getLength() - copyArrayLength,
                        copyArrayLength);

            } else {
                // Length 8 with an unscaled value that fits in 8 bytes takes the longValue path.
                System.arraycopy(ByteBuffer.allocate(8).putLong(vt.longValue()).array(), 0, vtBuff, 0, 8);
            }

        }
        return vtBuff;
    }

    public byte[] encode(DeviceProperty dp, Object vt) {
        byte[] ret = null;
        // Serial numbers come from SerialNumber.toByteArray with no length adjustment; unknown
        // types throw IllegalArgumentException.
        if (dp.getType() == PropertyType.SERIAL) {
            ret = ((SerialNumber) vt).toByteArray();
        } else if (dp.getType() == PropertyType.STRING) {
            ret = encodeString(dp, vt);
        } else if (dp.getType() == PropertyType.INTEGER) {
            ret = encodeInteger(dp, vt);
        } else if (dp.getType() == PropertyType.REAL) {
            ret = encodeReal(dp, vt);
        } else {
            throw new IllegalArgumentException("Unsupported property type: " + dp.getType());
        }
        return ret;
    }

}
