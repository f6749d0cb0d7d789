/*
 * Converts CloudPayload values to and from the JSON text stored in a DbFlow column, using one
 * Jackson mapper built on first use. Writing serializes only the wrapped payload, with class names
 * embedded by default typing, and leaves out null fields. Reading first rewrites certain class
 * names in the stored text, then parses it back into an Object and wraps it in a new CloudPayload.
 * Failures in either direction are logged and rethrown as ConversionException.
 */
package app.cloud.store;

import com.raizlabs.android.dbflow.converter.TypeConverter;

import ch.evvarix.cloud.server.deviceapi.v2.to.DeviceDataV2;
import ch.evvarix.nfcapp.cloud.CloudPayload;

import ch.ergon.android.util.LogManager;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.jsontype.BasicPolymorphicTypeValidator;
import com.fasterxml.jackson.datatype.guava.GuavaModule;
import com.fasterxml.jackson.module.kotlin.KotlinModule;

import java.io.IOException;

public class JsonConfigConverter extends TypeConverter<String, CloudPayload> {

    private static final LogManager.TagLogger LOG = new LogManager.TagLogger(JsonConfigConverter.class);

    private static final String DEVICE_DATA_CLASS_NAME =
            DeviceDataV2.Sample.class.getName();
    /**
     * Every occurrence of "server" in the Sample class name becomes "client". getModelValue maps
     * this client name back to the real class name before parsing.
     */
    private static final String CLIENT_DATA_CLASS_NAME =
            DEVICE_DATA_CLASS_NAME.replace("server", "client");

    private ObjectMapper mapper;

    private ObjectMapper getObjectMapper() {
        if (mapper == null) {
            BasicPolymorphicTypeValidator typeValidator = BasicPolymorphicTypeValidator
                    .builder()
                    .allowIfBaseType(Object.class)
                    .build();

            mapper = new ObjectMapper();
            mapper.configure(SerializationFeature.INDENT_OUTPUT, false);
            mapper.disable(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS);
            mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);

            // Unknown JSON properties are ignored, so a stored field that the target class no
            // longer has does not fail the read.
            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            mapper.registerModule(new GuavaModule());
            mapper.registerModule(new KotlinModule.Builder().build());

            mapper.activateDefaultTyping(typeValidator, ObjectMapper.DefaultTyping.NON_FINAL);
        }

        return mapper;
    }

    @Override
    public String getDBValue(final CloudPayload data) {
        try {
            return getObjectMapper().writeValueAsString(data.getPayload());
        } catch (JsonProcessingException e) {
            LOG.exception(e, "Could not map config to JSON");
            throw new ConversionException(e);
        }
    }

    @Override
    public CloudPayload getModelValue(final String serializedData) {
        if (null == serializedData) {
            return null;
        }

        // Type names are rewritten before parsing, because default typing resolves each embedded
        // name to a class. The client Sample name becomes the existing one, and any name matching
        // the pattern becomes the Guava immutable map class.
        String convertedData = serializedData
                .replace(CLIENT_DATA_CLASS_NAME, DEVICE_DATA_CLASS_NAME)
                .replaceAll("com\\.google\\.common\\.[bc]\\.cp", "com.google.common.collect.RegularImmutableMap");

        try {
            return new CloudPayload(getObjectMapper().readValue(convertedData, Object.class));
        } catch (IOException e) {
            LOG.exception(e, "Could not map JSON to Object.");
            throw new ConversionException(e);
        }
    }
}
