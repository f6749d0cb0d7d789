package ch.ergon.android.util;

/**
 * A source of nanosecond time readings for {@link Stopwatch}.
 */
public interface Ticker {

    Ticker SYSTEM = System::nanoTime;

    long read();
}
