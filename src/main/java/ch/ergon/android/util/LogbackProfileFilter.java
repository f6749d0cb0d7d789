/*
 * Logback filter that accepts an event only when its unformatted message starts with "PE: " and
 * denies every other event, so an attached appender sees profile events alone.
 */
package ch.ergon.android.util;

import annotations.AnalyticsEvent;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.filter.Filter;
import ch.qos.logback.core.spi.FilterReply;

@AnalyticsEvent
public class LogbackProfileFilter extends Filter<ILoggingEvent> {

    public static final String PROFILE_EVENT_TAG = "PE: ";

    @Override
    public FilterReply decide(ILoggingEvent event) {
        return event.getMessage().startsWith(PROFILE_EVENT_TAG)
                ? FilterReply.ACCEPT
                : FilterReply.DENY;
    }

}
