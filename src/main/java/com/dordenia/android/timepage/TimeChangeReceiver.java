/*
 * onReceive ignores the intent, so every broadcast this receiver is registered for leads to the
 * same single empty message on the handler of the dispatcher passed in.
 */
package com.dordenia.android.timepage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * On a time tick, time change or zone change, asks the dispatcher's handler to redraw (301).
 */
final class TimeChangeReceiver extends BroadcastReceiver {

    private final TickDispatcher dispatcher;

    TimeChangeReceiver(TickDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        dispatcher.handler.sendEmptyMessage(301);
    }
}
