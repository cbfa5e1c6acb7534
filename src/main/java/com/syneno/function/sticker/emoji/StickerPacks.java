/*
 * Builds a fixed registry of two built-in sticker packs when the class is first used: the static
 * block loads the emoji pack and the world cup pack, then registers them under their package
 * names. The LinkedHashMap keeps insertion order, so iterating packs yields emoji first, then
 * world cup. Both loadPack methods read from AppContext.getInstance(), so that instance must be
 * ready before any access to this class.
 */
package com.syneno.function.sticker.emoji;

import android.text.TextUtils;

import com.android.absbase.AppContext;
import com.syneno.R;
import com.syneno.function.emoji.EmojiManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StickerPacks {
    /**
     * Created in its field initializer, which runs before the static block below, so it is
     * non-null when loadPack is called there.
     */
    public static final EmojiPack emojiPack = new EmojiPack();
    public static final WorldCupPack worldCupPack;
    public static final Map<String, StickerPack> packs;

    static {
        emojiPack.loadPack();
        worldCupPack = new WorldCupPack();
        worldCupPack.loadPack();
        // The keys repeat the packageName values each loadPack assigns.
        packs = new LinkedHashMap<String, StickerPack>();
        packs.put("com.syneno.plugins.sticker.inside.emoji", emojiPack);
        packs.put("com.syneno.plugins.sticker.inside.worldcup", worldCupPack);
    }


    /**
     * Every field stays at its default, null or false, until a subclass's loadPack fills it; the
     * getters hand out the arrays themselves.
     */
    public static abstract class StickerPack {
        protected String packageName;
        protected int[] colorIndexes;
        protected String[] names;
        protected String[] paths;
        protected String packId;
        protected int iconRes;
        protected String logoPath;
        protected boolean enabled = false;

        public String getPackageName() {
            return packageName;
        }

        public boolean isEnabled() {
            return enabled;
        }

        public String[] getPaths() {
            return paths;
        }

        public int[] getColorIndexes() {
            return colorIndexes;
        }

        public int getIconRes() {
            return iconRes;
        }

        public String getLogoPath() {
            return logoPath;
        }

        public String[] getNames() {
            return names;
        }

        public String getPackId() {
            return packId;
        }

        protected abstract void loadPack();
    }

    public static class EmojiPack extends StickerPack {
        private final static String sourceClassName = EmojiManager.class.getName();

        @Override
        protected void loadPack() {
            packId = "emoji";
            names = AppContext.getInstance().getResources().getStringArray(R.array.sticker_emojis);
            // paths is index-aligned with names: paths[i] belongs to names[i].
            paths = new String[names.length];
            for (int i = 0; i < names.length; ++i) {
                paths[i] = EmojiManager.getEmojiPath(names[i]);
            }
            packageName = "com.syneno.plugins.sticker.inside.emoji";
            enabled = true;
            colorIndexes = null;
            iconRes = R.drawable.gird_icon_emoji;
        }

    }

    public static class WorldCupPack extends StickerPack {
        private final static String sourceClassName = EmojiManager.class.getName();

        @Override
        protected void loadPack() {
            packId = "world cup";
            packageName = "com.syneno.plugins.sticker.inside.worldcup";
            enabled = true;
            try {
                String[] strings = AppContext.getInstance().getAssets().list("stickers/flag/512");
                List<String> list = new ArrayList<String>(strings.length);
                for (String s : strings) {
                    // Null or empty entries are dropped. With a listing of a.png, an empty string
                    // and b.png, names becomes a.png and b.png and paths becomes
                    // stickers/flag/512/a.png and stickers/flag/512/b.png, since File.separator is
                    // a slash on Android.
                    if (!TextUtils.isEmpty(s)) {
                        list.add(s);
                    }
                }
                paths = new String[list.size()];
                names = new String[list.size()];
                for (int i = 0; i < names.length; ++i) {
                    names[i] = list.get(i);
                    paths[i] = "stickers/flag/512" + File.separator + names[i];
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            colorIndexes = null;
            iconRes = R.drawable.strick_logo_worldcup;
            // Only this pack sets a logo path; the emoji pack leaves it null.
            logoPath = "stickers/flag/logo/strick_logo.png";
        }

    }
}
