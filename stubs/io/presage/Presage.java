package io.presage;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import io.presage.utils.IADHandler;

/**
 * Stand-in for the Presage ad service, which is not rebuilt here: it never has an ad. Each request
 * is answered with onAdNotFound on the main thread, after adToServe has returned.
 */
public class Presage {

    private static final Presage INSTANCE = new Presage();

    private final Handler handler = new Handler(Looper.getMainLooper());

    public static Presage getInstance() {
        return INSTANCE;
    }

    public void setContext(Context context) {
    }

    public void start() {
    }

    public void adToServe(String type, final IADHandler adHandler) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                adHandler.onAdNotFound();
            }
        });
    }
}
