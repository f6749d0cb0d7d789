/*
 * Logback rolling appender whose openFile installs an append-mode lazy stream, so a log file
 * appears only once an event is written.
 */
package ch.ergon.android.util;

import annotations.AnalyticsEvent;
import ch.qos.logback.core.rolling.RollingFileAppender;

@AnalyticsEvent
public class LazyRollingFileAppender<E> extends RollingFileAppender<E> {

    @Override
    protected boolean openFile(String file) {
        setOutputStream(new LazyFileOutputStream(file, true));
        return true;
    }

}
