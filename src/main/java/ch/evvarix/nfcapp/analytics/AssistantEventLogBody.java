/*
 * Request body that writes one event-log line: the given timestamp with a numeric zone offset, a
 * tab, and the entry serialized to JSON by Jackson, encoded as UTF-8. The line is rebuilt on every
 * writeTo call, and a serialization failure is logged and produces an empty body.
 */
package ch.evvarix.nfcapp.analytics;

import ch.evvarix.cloud.server.clientapi.v3.client.ClientApiV3Client;
import ch.ergon.android.util.LogManager;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import okio.BufferedSink;

public class AssistantEventLogBody extends ClientApiV3Client.LogBody {

    private static final LogManager.TagLogger LOG = new LogManager.TagLogger(AssistantEventLogBody.class);

    private final DateFormat dateFormat;
    private final AssistantEventLogEntry entry;
    private final long timestampMillis;

    ObjectMapper objectMapper;

    public AssistantEventLogBody(long timestampMillis, AssistantEventLogEntry entry) {
        this.dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
        this.objectMapper = new ObjectMapper();
        this.timestampMillis = timestampMillis;
        this.entry = entry;
    }

    private String formatLogLine(long timestampMillis, AssistantEventLogEntry entry) {
        try {
            // Jackson's mapper defaults to UTC; switching it to the device zone makes the entry's
            // JSON timestamp use the same zone as the SimpleDateFormat prefix.
            objectMapper.setTimeZone(TimeZone.getDefault());

            // For example, 0 ms on a device set to UTC+1 gives 1970-01-01T01:00:00+0100, then a
            // tab, then the JSON object.
            return String.format("%s\t%s",
                    dateFormat.format(new Date(timestampMillis)),
                    objectMapper.writeValueAsString(entry));
        } catch (JsonProcessingException e) {
            LOG.exception(e, "Error converting event log entry to Json.");
        }
        return "";
    }

    @Override
    public void writeTo(BufferedSink sink) throws java.io.IOException {
        sink.writeString(formatLogLine(timestampMillis, entry), StandardCharsets.UTF_8);
    }
}
