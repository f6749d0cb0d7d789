/*
 * Adds up elapsed nanoseconds across start and stop pairs. start records a tick, stop adds the
 * difference to elapsedNanos, and elapsed adds the running span on top. create, create(ticker) and
 * createUnstarted return a stopped stopwatch, while createStarted and newStopwatch return a
 * running one.
 */
package ch.ergon.android.util;

import java.util.concurrent.TimeUnit;

/**
 * Measures elapsed time with a {@link Ticker}.
 */
public final class Stopwatch {

    private final Ticker ticker;
    private boolean running;
    private long elapsedNanos;
    private long startTick;

    private Stopwatch(Ticker ticker) {
        this.ticker = ticker;
    }

    public static Stopwatch create() {
        return new Stopwatch(Ticker.SYSTEM);
    }

    public static Stopwatch create(Ticker ticker) {
        return new Stopwatch(ticker);
    }

    public static Stopwatch createUnstarted() {
        return new Stopwatch(Ticker.SYSTEM);
    }

    public static Stopwatch createStarted() {
        return new Stopwatch(Ticker.SYSTEM).start();
    }

    public static Stopwatch newStopwatch() {
        return createStarted();
    }

    public boolean isRunning() {
        return running;
    }

    public Stopwatch start() {
        // A second start while running is ignored, so the first start tick stands.
        if (!running) {
            running = true;
            startTick = ticker.read();
        }
        return this;
    }

    public Stopwatch stop() {
        if (running) {
            elapsedNanos += ticker.read() - startTick;
            running = false;
        }
        return this;
    }

    public Stopwatch reset() {
        elapsedNanos = 0;
        running = false;
        return this;
    }

    public long elapsed(TimeUnit unit) {
        // Example: started at tick 100 and stopped at 350 gives 250; started again at 400 and read
        // at 450 gives 250 + 50 = 300 nanoseconds.
        long nanos = running ? elapsedNanos + ticker.read() - startTick : elapsedNanos;
        return unit.convert(nanos, TimeUnit.NANOSECONDS);
    }
}
