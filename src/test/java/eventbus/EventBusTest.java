/*
 * Checks that when a subscriber throws, the poster gets a RuntimeException, yet the subscriber
 * stays registered and a later post still reaches it.
 */
package eventbus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import app.annotations.MethodProperty;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** The bus the configuration screen's editors share. */
public class EventBusTest {

    public static class Subscriber {
        final List<Object> values = new ArrayList<>();

        @MethodProperty(propertyName = "value")
        public void onValue(ValueChangeEvent<Integer> event) {
            // The value is recorded before the check, so a rejected -1 still ends up in values
            // next to the later 2.
            values.add(event.getNewValue());
            if (event.getNewValue() < 0) {
                throw new IllegalArgumentException("negative");
            }
        }
    }

    @Test
    public void aSubscriberThatThrowsLeavesTheBusDispatchingLaterEvents() {
        EventBus bus = EventBus.create();
        Subscriber subscriber = new Subscriber();
        bus.register(subscriber);

        // IllegalArgumentException is itself a RuntimeException, so this passes whether the bus
        // rethrows it or wraps it.
        assertThrows(RuntimeException.class, () -> bus.post(ValueChangeEvent.change(this, "value", 0, -1)));
        bus.post(ValueChangeEvent.change(this, "value", -1, 2));
        assertEquals(List.of(-1, 2), subscriber.values);
    }
}
