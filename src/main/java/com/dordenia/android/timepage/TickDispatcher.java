/*
 * Listens for minute tick, clock change and time zone change broadcasts through a
 * TimeChangeReceiver that is built with this dispatcher. It keeps the list of Refreshable
 * listeners that TickHandler walks on each tick. The receiver is registered in the constructor and
 * stays registered until removeListener is called.
 */
package com.dordenia.android.timepage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

import java.util.ArrayList;

public final class TickDispatcher {
    Handler handler;
    /**
     * Raw list shared with TickHandler, which casts each entry to Refreshable.
     */
    ArrayList listeners = new ArrayList();
    private BroadcastReceiver receiver;
    private Context context;

    public TickDispatcher(Context context) {
        this.context = context;
        handler = new TickHandler(this);

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_TIME_TICK);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);

        receiver = new TimeChangeReceiver(this);

        context.registerReceiver(receiver, filter);
    }

    public final void addListener(Refreshable listener) {
        listeners.add(listener);
    }

    /**
     * Every call also unregisters the broadcast receiver, so after the first removal no more time
     * broadcasts reach this dispatcher, even if other listeners remain.
     */
    public final void removeListener(Object listener) {
        //remove broadcast receiver
        context.unregisterReceiver(receiver);
        listeners.remove(listener);
    }
}
