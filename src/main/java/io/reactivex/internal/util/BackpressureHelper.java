/*
 * Lock-free arithmetic on an AtomicLong holding an outstanding request count, where Long.MAX_VALUE
 * means unbounded. add raises the count using addCap's saturating sum, and produced lowers it
 * after items are emitted. Both retry their compareAndSet until no other thread changed the value
 * in between.
 */
package io.reactivex.internal.util;

import io.reactivex.plugins.RxJavaPlugins;

import java.util.concurrent.atomic.AtomicLong;

public final class BackpressureHelper {
    /**
     * Returns the value before the addition: with 5 stored and n = 3, it stores 8 and returns 5.
     * Once the count is unbounded it stays unbounded.
     */
    public static long add(AtomicLong atomicLong, long n) {
        long current;
        do {
            current = atomicLong.get();
            if (current == Long.MAX_VALUE) {
                return Long.MAX_VALUE;
            }
        } while (!atomicLong.compareAndSet(current, addCap(current, n)));
        return current;
    }

    // addition that saturates at Long.MAX_VALUE on overflow
    public static long addCap(long first, long second) {
        // Example: (Long.MAX_VALUE - 1) + 5 wraps to a negative number, so Long.MAX_VALUE is
        // returned.
        long sum = first + second;
        if (sum < 0) {
            return Long.MAX_VALUE;
        }
        return sum;
    }

    /**
     * Returns the new value: with 10 stored and n = 4, it stores and returns 6. An unbounded count
     * is never decremented.
     */
    public static long produced(AtomicLong atomicLong, long n) {
        long current;
        long update;
        do {
            current = atomicLong.get();
            if (current == Long.MAX_VALUE) {
                return Long.MAX_VALUE;
            }
            update = current - n;
            // Producing more than was requested, e.g. 5 against 3, reports an error and stores 0
            // instead of -2.
            if (update < 0) {
                RxJavaPlugins.onError(new IllegalStateException("More produced than requested: " + update));
                update = 0;
            }
        } while (!atomicLong.compareAndSet(current, update));
        return update;
    }
}
