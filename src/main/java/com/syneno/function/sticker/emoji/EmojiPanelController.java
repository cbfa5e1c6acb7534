/*
 * Ties an activity to an EmojiWorker. reload and forceReload clear the loaded flag and queue work
 * on the worker thread. When the worker notifies, a task is posted to the activity's UI thread,
 * which sets loaded to true and calls the optional listener. The constructor starts the first
 * reload, and release detaches the activity, stops the worker and clears EmojiManager.
 */
package com.syneno.function.sticker.emoji;

import android.app.Activity;

public class EmojiPanelController {

    private static final String TAG = "z";

    private EmojiWorker loader;
    private Activity activity;
    private boolean loaded = false;

    private Refreshable listener;

    public EmojiPanelController(Activity activity) {
        this.activity = activity;
        loader = new EmojiWorker();
        loader.addListener(reloadListener);
        reload();
    }

    public void reload() {
        // loaded stays false until the worker's notice reaches the UI thread, where
        // setLoaded(true) runs.
        loaded = false;
        loader.refresh();
    }

    /**
     * Unlike reload, this makes the worker reload EmojiManager data before it notifies.
     */
    public void forceReload() {
        loaded = false;
        loader.forceRefresh();
    }

    private Refreshable reloadListener = new Refreshable() {
        @Override
        public void refresh() {
            // The field is read once into a local, so the null check and the post use the same
            // reference even if release clears the field in between.
            final Activity current = activity;
            // Once release has run or the activity is finishing, the notice is dropped and loaded
            // stays false.
            if (current != null && !current.isFinishing()) {
                current.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setLoaded(true);
                        if (listener != null) {
                            listener.refresh();
                        }
                    }
                });
            }
        }
    };

    public synchronized void release() {
        activity = null;
        loader.release();
        EmojiManager.getInstance().clearAll();
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public void setListener(Refreshable listener) {
        this.listener = listener;
    }
}
