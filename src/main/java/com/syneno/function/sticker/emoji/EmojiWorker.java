/*
 * Runs emoji work on its own HandlerThread. refresh and forceRefresh queue messages 256 and 257,
 * which the handler processes one at a time in queue order. Each message either only obtains
 * EmojiManager or also reloads it from the application context, and then calls every registered
 * Refreshable on the worker thread. Listeners must therefore switch to the UI thread themselves,
 * as EmojiPanelController does. release empties the listener list and quits the looper.
 */
package com.syneno.function.sticker.emoji;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.android.absbase.AppContext;

import java.util.ArrayList;

public class EmojiWorker {

    private static final String TAG = "e";
    private ArrayList<Refreshable> listeners = new ArrayList<>();

    private HandlerThread thread = new HandlerThread(TAG, Thread.NORM_PRIORITY);
    private Looper looper;
    private Handler handler;

    public EmojiWorker() {
        // HandlerThread.getLooper blocks until the started thread has prepared its looper, so
        // handler exists before the constructor returns.
        thread.start();
        looper = thread.getLooper();
        setupHandler(looper);
    }

    private void setupHandler(Looper looper) {
        // The handler is bound to the looper field, which is the same looper the constructor
        // passes in, so every message runs on the worker thread.
        handler = new Handler(this.looper) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // notify listeners only
                    case 256:
                        EmojiManager.getInstance();
                        // The listener list is iterated under the same lock that addListener and
                        // release take, so other threads cannot change it mid-loop.
                        synchronized (listeners) {
                            for (Refreshable listener : listeners) {
                                listener.refresh();
                            }
                        }
                        break;
                    // reload emoji data, then notify listeners
                    case 257:
                        EmojiManager.getInstance().reload(AppContext.getContext());
                        synchronized (listeners) {
                            for (Refreshable listener : listeners) {
                                listener.refresh();
                            }
                        }
                        break;
                }
            }
        };
    }

    public void refresh() {
        handler.sendEmptyMessage(256);
    }

    public void forceRefresh() {
        handler.sendEmptyMessage(257);
    }

    public void addListener(Refreshable listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    public void release() {
        try {
            synchronized (listeners) {
                listeners.clear();
            }
            // After quit the looper handles no more messages, and removeCallbacksAndMessages(null)
            // drops any still queued. Any exception from these steps is swallowed.
            looper.quit();
            handler.removeCallbacksAndMessages(null);
        } catch (Throwable e) {
        }
    }
}
