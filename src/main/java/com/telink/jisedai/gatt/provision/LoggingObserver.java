package com.telink.jisedai.gatt.provision;

import android.util.Log;

import io.reactivex.n;
import io.reactivex.r.b_2;

public class LoggingObserver<T> implements n<T> {

    private final static String LOG_TAG = "com.telink.jisedai.gatt.h.h";

    @Override
    public void d(b_2 disposable) {
        Log.i(LOG_TAG, "onSubscribe");
    }

    @Override
    public void a() {
        Log.i(LOG_TAG, "onComplete");
    }
}
