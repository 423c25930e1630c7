/*
 * Helpers for queue-drain operators: createQueue picks a queue type from a capacity hint, and
 * request forwards a prefetch amount to a Subscription.
 */
package io.reactivex.internal.util;

import io.reactivex.internal.fuseable.SimpleQueue;
import io.reactivex.internal.queue.SpscArrayQueue;
import io.reactivex.internal.queue.SpscLinkedArrayQueue;

import org.reactivestreams.Subscription;

public final class QueueDrainHelper {
    // a negative capacity hint asks for an unbounded queue
    public static <T> SimpleQueue<T> createQueue(int capacityHint) {
        if (capacityHint < 0) {
            // Example: a hint of -16 gives a linked queue with a size hint of 16, while 16 gives a
            // fixed array queue.
            return new SpscLinkedArrayQueue<>(-capacityHint);
        }
        return new SpscArrayQueue<>(capacityHint);
    }

    public static void request(Subscription subscription, int prefetch) {
        // A negative prefetch requests an unbounded amount, Long.MAX_VALUE.
        subscription.request(prefetch < 0 ? Long.MAX_VALUE : prefetch);
    }
}
