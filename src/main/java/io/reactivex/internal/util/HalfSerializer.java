/*
 * Delivers onNext, onError and onComplete to one Subscriber so that a terminal signal from one
 * thread does not overlap an onNext running on another. The shared AtomicInteger works as an
 * emission counter: onNext claims it by moving it from 0 to 1, and a terminal call increments it,
 * delivering directly only when it saw 0. Errors are collected in the AtomicThrowable, so
 * whichever side finishes last delivers the stored error or completion.
 */
package io.reactivex.internal.util;

import org.reactivestreams.Subscriber;

import java.util.concurrent.atomic.AtomicInteger;

public final class HalfSerializer {
    public static void onComplete(Subscriber<?> subscriber, AtomicInteger atomicInteger, AtomicThrowable atomicThrowable) {
        // A nonzero previous count means an onNext is in progress, and that onNext delivers the
        // terminal signal when it finishes.
        if (atomicInteger.getAndIncrement() == 0) {
            Throwable ex = atomicThrowable.terminate();
            if (ex != null) {
                subscriber.onError(ex);
            } else {
                subscriber.onComplete();
            }
        }
    }

    public static void onError(Subscriber<?> subscriber, Throwable error, AtomicInteger atomicInteger, AtomicThrowable atomicThrowable) {
        // addThrowable returns false when the holder is already terminated, so the error goes to
        // the global handler instead.
        if (!atomicThrowable.addThrowable(error)) {
            RxJavaPlugins.onError(error);
        } else if (atomicInteger.getAndIncrement() == 0) {
            subscriber.onError(atomicThrowable.terminate());
        }
    }

    public static <T> void onNext(Subscriber<? super T> subscriber, T value, AtomicInteger atomicInteger, AtomicThrowable atomicThrowable) {
        Throwable ex;
        // The plain get is a cheap check before the compareAndSet. A value arriving while the
        // counter is nonzero is not emitted.
        if (atomicInteger.get() == 0 && atomicInteger.compareAndSet(0, 1)) {
            subscriber.onNext(value);
            // a terminal event arrived while emitting
            if (atomicInteger.decrementAndGet() != 0) {
                // Example: onNext holds 1, onComplete raises it to 2 and skips delivery, and the
                // decrement here leaves 1, so this thread delivers the completion.
                if ((ex = atomicThrowable.terminate()) != null) {
                    subscriber.onError(ex);
                } else {
                    subscriber.onComplete();
                }
            }
        }
    }
}
