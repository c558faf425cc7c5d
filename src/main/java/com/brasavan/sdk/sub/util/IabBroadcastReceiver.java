/*
 * Passes every broadcast it receives on to its one listener without reading the intent. Which
 * broadcasts arrive depends on the filter it is registered with.
 */
package com.brasavan.sdk.sub.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Tells its listener when billing broadcasts that the purchases changed.
 */
public class IabBroadcastReceiver extends BroadcastReceiver {
    public interface IabBroadcastListener {
        void receivedBroadcast();
    }

    private final IabBroadcastListener mListener;

    /**
     * The listener must not be null, since onReceive calls it unconditionally.
     */
    public IabBroadcastReceiver(IabBroadcastListener listener) {
        mListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        mListener.receivedBroadcast();
    }
}
