/*
 * On message code 301, calls refresh on every listener in the dispatcher's list, in insertion
 * order, on this Handler's thread. Any other code is ignored.
 */
package com.dordenia.android.timepage;

import android.os.Handler;
import android.os.Message;

final class TickHandler extends Handler {
    private TickDispatcher dispatcher;

    TickHandler(TickDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    @Override
    public final void handleMessage(Message m) {
        switch(m.what) {
        case 301:
            for (int i = 0; i < dispatcher.listeners.size(); i ++) {
                ((Refreshable) dispatcher.listeners.get(i)).refresh();
            }
            break;
        }
    }
}
