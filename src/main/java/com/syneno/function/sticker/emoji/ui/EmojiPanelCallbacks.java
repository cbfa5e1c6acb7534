/*
 * Callback types: one signals completion, the other reports a Sticker being edited or the editor
 * being dismissed.
 */
package com.syneno.function.sticker.emoji.ui;

import com.syneno.function.edit.Sticker;

public class EmojiPanelCallbacks {

    public interface SimpleCallback {
        void onComplete();
    }

    public interface EditCallback {

        void onEdit(Sticker sticker);

        void onDismiss();
    }
}
