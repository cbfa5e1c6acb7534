/*
 * Declares what a sticker editing surface lets callers do: undo, redo, clear and save, tune paint
 * width, alpha, mode and style, set scale, toggle painting and source display, deselect, refresh
 * or hide, and register an edit callback.
 */
package com.syneno.function.sticker;

import com.syneno.function.edit.Sticker;
import com.syneno.function.sticker.emoji.ui.EmojiPanelCallbacks;

public interface StickerEditController {
    void undo();

    void redo();

    void clear();

    void save();

    void setPaintWidth(float width);

    void setPaintAlpha(int alpha);

    void hide();

    Sticker getCurrentBean();

    void refresh();

    void setScale(float scale);

    void setCanPaint(boolean canPaint);

    void setDrawPaintWidthCircle(boolean draw);

    void setPaintMode(int mode);

    void setPaintStyle(int style);

    void setShowSrc(boolean show);

    void setStickerEditSettingListener(EmojiPanelCallbacks.EditCallback settingListener);

    void deselect();
}
