package com.syneno.db.bean;

/**
 * One sticker pack as the emoji panel lists it. Kind 1 is a pack installed from a file at path,
 * kind 2 a built-in pack, kind 3 a store pack that is not downloaded yet. The version, count and
 * lock passed to create are not kept: nothing reads them back.
 */
public class EmojiRecord {
    private String resId;
    private String id;
    private int kind;
    private int order;
    private boolean installed;
    private String path;

    public static EmojiRecord create(String resId, String id, int kind, int order, boolean installed, int version,
                                     int count, String path, boolean locked) {
        EmojiRecord record = new EmojiRecord();
        record.resId = resId;
        record.id = id;
        record.kind = kind;
        record.order = order;
        record.installed = installed;
        record.path = path;
        return record;
    }

    public String getResId() {
        return resId;
    }

    public String getId() {
        return id;
    }

    public boolean isKind(int kind) {
        return this.kind == kind;
    }

    public int getOrder() {
        return order;
    }

    public boolean isInstalled() {
        return installed;
    }

    public String getPath() {
        return path;
    }
}
