/*
 * Keeps one process-wide registry of sticker and emoji packs and turns it into panel data. reload
 * builds an ordered map of pack objects from the built-in StickerPacks and the EffectStore
 * entries. buildPanelList lays the packs out as numbered pages, and getEmojiBeans fills one page
 * with EmojiBeans on demand. clearAll empties the registry and sets dirty; the next getInstance
 * call then rebuilds it with a fresh EmojiIconLoader, so callers should go through getInstance
 * rather than keep the instance. The last used emojis are kept as one '#'-joined string in the
 * default shared preferences.
 */
package com.syneno.function.sticker.emoji;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.android.absbase.AppContext;
import com.android.absbase.helper.log.Logger;
import com.syneno.R;
import com.syneno.bean.EmojiBean;
import com.syneno.bean.TabItemInfo;
import com.syneno.bean.TabPageInfo;
import com.syneno.config.AppPaths;
import com.syneno.db.bean.EmojiRecord;
import com.syneno.function.sticker.emoji.ui.EmojiItem;
import com.syneno.function.store.EffectBean;
import com.syneno.function.store.EffectStore;
import com.syneno.utils.FileUtils;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EmojiManager {
    private static EmojiManager instance;
    /**
     * Set only by clearAll, and read only by getInstance to rebuild lazily.
     */
    private boolean dirty = false;
    private LinkedHashMap<String, StickerBase> groups;
    private EmojiIconLoader iconCache;
    /**
     * Holds the keys in the order reload added them, which buildPanelList follows.
     */
    private ArrayList<String> orderedKeys;

    public static int dataVersion = 1;
    private static final String TAG = "I";

    private EmojiManager(Context ctx) {
        dirty = false;
        iconCache = new EmojiIconLoader();
        reload(ctx);
    }

    /**
     * Creates the manager on first use. After clearAll it swaps in a new icon loader and calls
     * reload before handing the instance out.
     */
    public static synchronized EmojiManager getInstance() {
        if (instance == null) {
            instance = new EmojiManager(AppContext.getContext());
        } else {
            if (instance.dirty) {
                instance.dirty = false;
                instance.iconCache = new EmojiIconLoader();
                instance.reload(AppContext.getContext());
            }
        }
        return instance;
    }

    /**
     * Builds records in three groups, so the map order is: built-in packs, then store effects
     * whose file already exists in AppPaths.stickerDir, then store effects not on disk. Each
     * record's kind then picks the pack class.
     */
    public synchronized void reload(Context ctx) {
        if (groups == null) {
            groups = new LinkedHashMap<>();
        } else {
            groups.clear();
        }
        if (orderedKeys == null) {
            orderedKeys = new ArrayList<>();
        } else {
            orderedKeys.clear();
        }
        List<EmojiRecord> records = new ArrayList<>();
        Map<String, StickerPacks.StickerPack> mapPacks = StickerPacks.packs;
        for (StickerPacks.StickerPack pack : mapPacks.values()) {
            // Built-in packs become kind 2 records keyed by their pack id.
            EmojiRecord record = EmojiRecord.create(pack.getPackId(), pack.getPackageName(),
                    2, 0, false, 1, 0, null, false);
            records.add(record);
        }
        List<EmojiRecord> whenNetRecords = new ArrayList<>();
        Map<String, EffectBean> mapEffects = EffectStore.getInstance().getEffects();
        for (EffectBean bean : mapEffects.values()) {
            String downloadUrl = bean.getDownloadUrl();
            String fileName = FileUtils.getFileName(downloadUrl);
            String apkName = EffectStore.getInstance().getLocalFileName(fileName);
            String apkFilePath = AppPaths.stickerDir + File.separator + apkName;
            Logger.log(TAG, "loadEmojiData apkPath = " + apkFilePath);
            boolean apkExist = FileUtils.exists(apkFilePath);
            // An effect whose downloaded file exists becomes kind 1 with that path. Otherwise it
            // becomes kind 3 with no path and is collected apart, to be appended after all other
            // records.
            if (apkExist) {
                EmojiRecord record = EffectStore.getInstance().toRecord(bean, 1, apkFilePath);
                records.add(record);
            } else {
                EmojiRecord record = EffectStore.getInstance().toRecord(bean, 3, null);
                whenNetRecords.add(record);
            }
        }
        records.addAll(whenNetRecords);

        int length = records.size();
        Log.d(TAG, "loadEmojiData: count = " + length);
        for (int i = 0; i < length; i++) {
            EmojiRecord model = records.get(i);
            String key = model.getId();
            // Kind 2 is always kept, kind 1 only if the external pack reports itself visible, and
            // kind 3 only if EffectStore still knows the key. A key seen twice replaces its map
            // entry but is listed twice in orderedKeys.
            if (model.isKind(2)) {
                EmojiPanelConfig group = new EmojiPanelConfig(ctx, key, model.getResId());
                groups.put(key, group);
                orderedKeys.add(key);
            } else if (model.isKind(1)) {
                ExternalStickerPack group = new ExternalStickerPack(ctx, key, model.getPath(), model.isInstalled(), true, model.getOrder());
                if (group.isVisible()) {
                    groups.put(key, group);
                    orderedKeys.add(key);
                }
            } else if (model.isKind(3)) {
                EffectBean bean = EffectStore.getInstance().getEffectBean(key);
                if (bean != null) {
                    String downloadUrl = bean.getDownloadUrl();
                    // The preview icon is the first small image URL, or the empty string when that
                    // list is absent or empty.
                    String icon = "";
                    List<String> smallImgUrlList = bean.getSmallImgUrlList();
                    if (smallImgUrlList != null && smallImgUrlList.size() > 0) {
                        icon = smallImgUrlList.get(0);
                    }
                    StickerPackEntry entry = new StickerPackEntry(ctx, key, downloadUrl, icon);
                    groups.put(key, entry);
                    orderedKeys.add(key);
                }
            }
        }
    }

    /**
     * Clears tabPages and refills it with each pack's first page index and page count, returning
     * one TabItemInfo per page in orderedKeys order. Page numbers run on across packs: with
     * showGif the GIF tab is page 0, a next pack of 45 images with order 20 gets start page 1 and
     * 3 pages, and the pack after that starts at 4.
     */
    public synchronized ArrayList<TabItemInfo> buildPanelList(boolean showLastUsed, HashMap<String, TabPageInfo> tabPages, boolean showGif) {
        ArrayList<TabItemInfo> configs = new ArrayList<>();
        tabPages.clear();

        TabPageInfo gifInfo = new TabPageInfo();
        gifInfo.setStartPage(0);
        // The GIF entry is added even when showGif is false; it then keeps start page 0 and no
        // page count is set.
        tabPages.put("com.syneno.plugins.sticker.gif", gifInfo);

        int totalPage = 0;
        if (showGif) {
            totalPage++;
            configs.add(new TabItemInfo(9, 0, "com.syneno.plugins.sticker.gif"));
            gifInfo.setPageCount(totalPage - gifInfo.getStartPage());
        }

        for (String key : orderedKeys) {
            if ("com.syneno.plugins.sticker.gif".equals(key)) {
                // the GIF tab is handled above
            } else if (StickerPacks.packs.containsKey(key)) {
                TabPageInfo tabPageInfo = new TabPageInfo();
                tabPageInfo.setStartPage(totalPage);
                tabPages.put(key, tabPageInfo);
                EmojiPanelConfig group = (EmojiPanelConfig) groups.get(key);

                int length = group.getImages().length;
                // Rounds up: 45 images with order 20 give 2 full pages plus 1 for the remaining 5,
                // so order must be nonzero.
                int orderLength = length / group.getOrder();
                if (length % group.getOrder() != 0) {
                    orderLength += 1;
                }

                for (int i = 0; i < orderLength; i++) {
                    configs.add(new TabItemInfo(1, i, key, group.getResId(), group.getOrder(), group.getAngle(), group.getOffsetY(), group.getWidth(), group.getOffsetX(), group.getDepth(), group.getPivotX(), group.getPivotY(), group.getLayerIndex()));
                    totalPage++;
                }
                tabPageInfo.setPageCount(totalPage - tabPageInfo.getStartPage());
            } else {
                StickerBase group = groups.get(key);
                if (group instanceof ResourceEmojiGroup) {
                    ResourceEmojiGroup emojiGroup = (ResourceEmojiGroup) group;
                    // A hidden group gets neither pages nor a tabPages entry.
                    if (emojiGroup.isVisible()) {
                        int length = emojiGroup.getImages().length;
                        int orderLength = length / emojiGroup.getOrder();
                        if (length % emojiGroup.getOrder() != 0) {
                            orderLength += 1;
                        }
                        TabPageInfo tabPageInfo = new TabPageInfo();
                        tabPageInfo.setStartPage(totalPage);
                        tabPages.put(emojiGroup.getKey(), tabPageInfo);

                        for (int i = 0; i < orderLength; i++) {
                            configs.add(new TabItemInfo(3, i, emojiGroup.getKey(), emojiGroup.getResId(), emojiGroup.getOrder(), emojiGroup.getAngle(), emojiGroup.getOffsetY(), emojiGroup.getWidth(), emojiGroup.getOffsetX(), emojiGroup.getDepth(), emojiGroup.getPivotX(), emojiGroup.getPivotY(), emojiGroup.getLayerIndex()));
                            totalPage++;
                        }
                        tabPageInfo.setPageCount(totalPage - tabPageInfo.getStartPage());
                    }
                } else if (group instanceof ExternalStickerPack) {
                    ExternalStickerPack stickerPack = (ExternalStickerPack) group;
                    if (stickerPack.isVisible()) {
                        int length = stickerPack.getImages().length;
                        int orderLength = length / stickerPack.getOrder();
                        if (length % stickerPack.getOrder() != 0) {
                            orderLength += 1;
                        }
                        TabPageInfo tabPageInfo = new TabPageInfo();
                        tabPageInfo.setStartPage(totalPage);
                        tabPages.put(stickerPack.getKey(), tabPageInfo);

                        for (int i = 0; i < orderLength; i++) {
                            configs.add(new TabItemInfo(4, i, stickerPack.getKey(), stickerPack.getResId(), stickerPack.getOrder(), stickerPack.getAngle(), stickerPack.getOffsetY(), stickerPack.getWidth(), stickerPack.getOffsetX(), stickerPack.getDepth(), stickerPack.getPivotX(), stickerPack.getPivotY(), stickerPack.getLayerIndex()));
                            totalPage++;
                        }
                        tabPageInfo.setPageCount(totalPage - tabPageInfo.getStartPage());
                    }
                } else if (group instanceof StickerPackEntry) {
                    // A pack that reload found not yet on disk always takes exactly one type 10
                    // page.
                    StickerPackEntry entry = (StickerPackEntry) group;
                    TabPageInfo tabPageInfo = new TabPageInfo();
                    tabPageInfo.setStartPage(totalPage);
                    tabPages.put(entry.getKey(), tabPageInfo);
                    configs.add(new TabItemInfo(10, 0, group.key));
                    totalPage++;
                    tabPageInfo.setPageCount(totalPage - tabPageInfo.getStartPage());
                }
            }
        }
        return configs;
    }

    /**
     * Returns the beans cached in config unless config is dirty or holds none. Otherwise it
     * rebuilds them for config's type and stores them back, so an empty result is rebuilt on every
     * call.
     */
    public synchronized ArrayList<EmojiBean> getEmojiBeans(TabItemInfo config) {
        ArrayList<EmojiBean> pages = config.getBeans();
        if (config.isDirty() || pages == null || pages.size() == 0) {
            pages = new ArrayList<>();

            if (config.isType(1)) {
                final String key = config.getPkgName();
                if (!TextUtils.isEmpty(key)) {
                    StickerBase group = groups.get(key);
                    if (group != null) {
                        EmojiPanelConfig panelConfig = (EmojiPanelConfig) group;
                        String[] names = panelConfig.getImages();
                        boolean useDefaultKey = panelConfig.isEnabled();
                        int[] intValues = panelConfig.getIntValues();
                        String[] keys = panelConfig.getNames();
                        if (names != null) {
                            // Page slice: page 2 with page size 20 covers indices 40 to 59, so a
                            // pack of 45 images yields only 40 to 44, and a page past the end
                            // yields an empty list.
                            int start = config.getPage() * config.getPageSize();
                            int size = start + config.getPageSize();
                            int nameLength = names.length;
                            for (int i = start; i < nameLength && i < size; i++) {
                                EmojiBean bean;
                                // isEnabled picks whether the bean takes the int value or the name
                                // from the parallel array at the same index, so the chosen array
                                // must be at least as long as the image array.
                                if (!useDefaultKey) {
                                    bean = new EmojiBean(key, intValues[i], names[i], panelConfig.getBorderWidth(), panelConfig.getBorderColor(), panelConfig.getTag());
                                } else {
                                    bean = new EmojiBean(key, keys[i], names[i], panelConfig.getBorderWidth(), panelConfig.getBorderColor(), panelConfig.getTag());
                                }
                                bean.setLocked(panelConfig.isLocked());
                                pages.add(bean);
                            }
                        }
                    }
                }
            } else if (config.isType(2)) {
                // Types 2, 3 and 4 differ only in the cast and in the type number given to each
                // bean, which is built from the pack's own Resources.
                final String key = config.getPkgName();
                if (!TextUtils.isEmpty(key)) {
                    StickerBase group = groups.get(key);
                    if (group != null) {
                        Resources emojiRes = group.getResources2();
                        String[] names = group.getImages();
                        if (names != null) {
                            int start = config.getPage() * config.getPageSize();
                            int size = start + config.getPageSize();
                            int nameLength = names.length;
                            for (int i = start; i < nameLength && i < size; i++) {
                                EmojiBean bean = new EmojiBean(emojiRes, names[i], key, 2, group.getBorderWidth(), group.getBorderColor(), group.isSelected(), group.getTag());
                                bean.setLocked(group.isLocked());
                                pages.add(bean);
                            }
                        }
                    }
                }
            } else if (config.isType(3)) {
                final String key = config.getPkgName();
                if (!TextUtils.isEmpty(key)) {
                    StickerBase group = groups.get(key);
                    if (group != null) {
                        ResourceEmojiGroup emojiGroup = (ResourceEmojiGroup) group;
                        Resources emojiRes = emojiGroup.getResources2();
                        String[] names = emojiGroup.getImages();
                        if (names != null) {
                            int start = config.getPage() * config.getPageSize();
                            int size = start + config.getPageSize();
                            int nameLength = names.length;
                            for (int i = start; i < nameLength && i < size; i++) {
                                EmojiBean bean = new EmojiBean(emojiRes, names[i], key, 3, emojiGroup.getBorderWidth(), emojiGroup.getBorderColor(), emojiGroup.isSelected(), emojiGroup.getTag());
                                bean.setLocked(emojiGroup.isLocked());
                                pages.add(bean);
                            }
                        }
                    }
                }
            } else if (config.isType(4)) {
                final String key = config.getPkgName();
                if (!TextUtils.isEmpty(key)) {
                    StickerBase group = groups.get(key);
                    if (group != null) {
                        ExternalStickerPack stickerPanelConfig = (ExternalStickerPack) group;
                        Resources emojiRes = stickerPanelConfig.getResources2();
                        String[] names = stickerPanelConfig.getImages();
                        if (names != null) {
                            int start = config.getPage() * config.getPageSize();
                            int size = start + config.getPageSize();
                            int nameLength = names.length;
                            for (int i = start; i < nameLength && i < size; i++) {
                                EmojiBean bean = new EmojiBean(emojiRes, names[i], key, 4, stickerPanelConfig.getBorderWidth(), stickerPanelConfig.getBorderColor(), stickerPanelConfig.isSelected(), stickerPanelConfig.getTag());
                                bean.setLocked(stickerPanelConfig.isLocked());
                                pages.add(bean);
                            }
                        }
                    }
                }
            } else if (config.isType(7)) {
                // Type 7 holds the last used emojis. Each '#'-separated name is looked up in the
                // inside emoji pack; a name it lacks, such as the one of an empty list, is left out.
                String lastUsedKey = getLastUsedKey();
                String[] keys = lastUsedKey.split("#");
                if (keys != null) {
                    for (String key : keys) {
                        EmojiBean emoji = findEmoji(key);
                        if (emoji != null) {
                            pages.add(emoji);
                        }
                    }
                }
            }
            // Stored with dirty cleared, so the next call for this config returns these beans
            // without rebuilding.
            config.setBeans(pages);
            config.setDirty(false);
        }
        return pages;
    }

    /**
     * For an EmojiPanelConfig, a positive getCount is used as an app drawable id; otherwise
     * getTitle is opened as an asset path. Other packs supply a drawable id through getCount in
     * their own Resources. Any throw, including an unknown key, falls back to
     * R.drawable.gird_icon_emoji.
     */
    public synchronized void loadIconInto(String key, ImageView imageView) {
        try {
            StickerBase group = groups.get(key);
            if (group instanceof EmojiPanelConfig) {
                int res = group.getCount();
                if (res > 0) {
                    imageView.setImageResource(res);
                } else {
                    String path = group.getTitle();
                    if (!TextUtils.isEmpty(path)) {
                        try (InputStream in = imageView.getResources().getAssets().open(path)) {
                            imageView.setImageDrawable(BitmapDrawable.createFromStream(in, null));
                        }
                    }
                }
            } else {
                imageView.setImageDrawable(group.getResources2().getDrawable(group.getCount()));
            }
        } catch (Throwable throwable) {
            imageView.setImageResource(R.drawable.gird_icon_emoji);
        }
    }

    /**
     * Returns one of several kinds for the caller to tell apart: an Integer drawable id, a String
     * asset path, a Drawable, or whatever getPreview returns. The default icon id comes back for
     * an unknown key, an unhandled class or a throwing lookup.
     */
    public synchronized Object getIconDrawable(String key) {
        Object drawable = R.drawable.gird_icon_emoji;
        try {
            StickerBase group = groups.get(key);
            if (group instanceof EmojiPanelConfig) {
                int res = group.getCount();
                drawable = res > 0 ? res : group.getTitle();
            } else if (group instanceof ExternalStickerPack) {
                Resources resources = group.getResources2();
                drawable = resources.getDrawable(group.getCount());
            } else if (group instanceof StickerPackEntry) {
                StickerPackEntry stickerPackEntry = (StickerPackEntry) group;
                drawable = stickerPackEntry.getPreview();
            }
        } catch (Throwable throwable) {
        }
        return drawable;
    }

    /**
     * The maps stay empty until the next getInstance call reloads them, since dirty is read only
     * there; the static shared icon cache is not cleared.
     */
    public synchronized void clearAll() {
        iconCache.clearMemCache();
        dirty = true;
        groups.clear();
        orderedKeys.clear();
    }

    /**
     * Joins images 0, 1, 3, 11 and 16 of the inside emoji pack with '#', so that pack must be
     * loaded and hold at least 17 images.
     */
    public synchronized String buildDefaultKey() {
        StringBuffer buffer = new StringBuffer();
        EmojiPanelConfig group = (EmojiPanelConfig) groups.get("com.syneno.plugins.sticker.inside.emoji");
        String[] keys = group.getImages();
        buffer.append(keys[0]).append("#").append(keys[1]).append("#").append(keys[3]).append("#").append(keys[11]).append("#").append(keys[16]);
        return buffer.toString();
    }

    /**
     * Returns the default string as is. Any other stored value is checked against the images of
     * the pack keyed by the app's package name: unknown names are dropped and the cleaned list is
     * saved back, e.g. a#x#b with x unknown becomes a#b.
     */
    public synchronized String getLastUsedKey() {
        SharedPreferences share = PreferenceManager.getDefaultSharedPreferences(AppContext.getContext());
        final String DEFAULT_KEY = buildDefaultKey();
        String keys = share.getString("pref_key_last_use_emoji", DEFAULT_KEY);
        if (keys.equals(DEFAULT_KEY)) {
            return keys;
        } else {
            EmojiPanelConfig group = (EmojiPanelConfig) groups.get(AppContext.getContext().getPackageName());
            String[] keyArray = group.getImages();
            String[] items = keys.split("#");
            StringBuffer buffer = new StringBuffer();
            boolean changed = false;
            int itemLength = items.length;
            int keyArrayLength = keyArray.length;
            for (int i = 0; i < itemLength; i++) {
                boolean exist = false;
                for (int j = 0; j < keyArrayLength; j++) {
                    String item = items[i];
                    if (item.equals(keyArray[j])) {
                        exist = true;
                        buffer.append(items[i]).append("#");
                        break;
                    }
                }
                // A missing name counts as a change only when the pack has images; with an empty
                // pack, changed stays false and the stored string is returned unchanged.
                if (!exist && keyArrayLength > 0) {
                    changed = true;
                }
            }
            if (changed) {
                keys = buffer.toString();
                if (keys.length() > 0) {
                    // Drops the trailing '#' the loop leaves after the last kept name.
                    keys = keys.substring(0, keys.length() - 1);
                }
                saveLastUsedKey(keys);
            }
        }
        return keys;
    }

    private synchronized void saveLastUsedKey(String keys) {
        SharedPreferences share = PreferenceManager.getDefaultSharedPreferences(AppContext.getContext());
        // commit writes synchronously, so the cleaned value is stored before getLastUsedKey
        // returns.
        share.edit().putString("pref_key_last_use_emoji", keys).commit();
    }

    /**
     * Searches the inside emoji pack linearly by image name, returning a new bean on a hit and
     * null when no name matches.
     */
    public synchronized EmojiBean findEmoji(String key) {
        String packId = "com.syneno.plugins.sticker.inside.emoji";
        EmojiPanelConfig group = (EmojiPanelConfig) groups.get(packId);
        String[] names = group.getImages();
        int[] intValues = group.getIntValues();
        int nameLength = names.length;
        for (int i = 0; i < nameLength; i++) {
            if (key.equals(names[i])) {
                return new EmojiBean(packId, intValues[i], names[i], group.getBorderWidth(), group.getBorderColor(), group.getTag());
            }
        }
        return null;
    }

    /**
     * Not synchronized, and returns the live map that reload and clearAll change in place.
     */
    public HashMap<String, StickerBase> getGroups() {
        return groups;
    }

    /**
     * Returns a copy, so callers can iterate while the manager reloads.
     */
    public synchronized ArrayList<String> getKeys() {
        return new ArrayList<>(orderedKeys);
    }

    /**
     * Type 1 beans decode from the app's Resources; other beans need their pack present in groups,
     * or the result is null. Decoded bitmaps are kept in the loader's memCache.
     */
    public synchronized Bitmap getBitmap(EmojiBean emojiBean) {
        if (emojiBean == null) {
            return null;
        }
        if (emojiBean.isType(1)) {
            Context context = AppContext.getContext();
            Resources resources = context.getResources();
            return iconCache.decodeBitmap(emojiBean, resources);
        }
        String packId = emojiBean.getPackId();
        StickerBase packEntry = groups.get(packId);
        if (packEntry != null) {
            return iconCache.decodeBitmap(emojiBean, packEntry.getResources2());
        }
        return null;
    }

    public synchronized void showIcon(EmojiItem v, EmojiBean emojiBean) {
        iconCache.showIcon(v, emojiBean);
    }

}
