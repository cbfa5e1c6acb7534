/*
 * Listener contract for an emoji session: start, a selected EmojiBean, a refresh, and finish.
 */
package com.syneno.function.sticker.emoji.ui;

import com.syneno.bean.EmojiBean;

public class EmojiCallbacks {

    public interface Listener {
        void onStart();

        void onEmojiSelected(EmojiBean bean);

        void onRefresh();

        void onFinish();
    }
}
