/*
 * Holds a label and a preview string and is made ready on creation: the constructor calls
 * onCreate, which runs the base setup and then markReady.
 */
package com.syneno.function.sticker.emoji;

import android.content.Context;

public class StickerPackEntry extends StickerBase {

    private String label;
    private String preview;

    public StickerPackEntry(Context context, String name, String label, String preview) {
        super(name);
        this.label = label;
        this.preview = preview;
        onCreate(context);
    }

    @Override
    public void onCreate(Context context) {
        super.onCreate(context);
        markReady();
    }

    @Override
    public void markReady() {
        super.markReady();
    }

    public String getPreview() {
        return preview;
    }
}
