/*
 * Base RxJava observer that logs subscription and completion, leaving onNext and onError for
 * subclasses to implement.
 */
package com.telink.jisedai.gatt.provision;

import android.util.Log;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public abstract class LoggingObserver<T> implements Observer<T> {

    private final static String LOG_TAG = "com.telink.jisedai.gatt.h.h";

    @Override
    public void onSubscribe(Disposable disposable) {
        Log.i(LOG_TAG, "onSubscribe");
    }

    @Override
    public void onComplete() {
        Log.i(LOG_TAG, "onComplete");
    }
}
