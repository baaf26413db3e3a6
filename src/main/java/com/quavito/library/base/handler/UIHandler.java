/*
 * Delivers messages on the thread of the given Looper to whatever IHandler is set. Messages that
 * arrive before setHandler, or while it is set to null, are dropped.
 */
package com.quavito.library.base.handler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Handler that passes every message on to an IHandler.
 */
public class UIHandler extends Handler {

    private IHandler handler;

    public UIHandler(Looper looper) {
        super(looper);
    }

    public void setHandler(IHandler handler) {
        this.handler = handler;
    }

    @Override
    public void handleMessage(Message msg) {
        if (handler != null) {
            handler.handleMessage(msg);
        }
    }
}
