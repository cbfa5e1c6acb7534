package com.syneno.function.store;

import com.android.absbase.AppContext;
import com.android.absbase.helper.log.Logger;
import com.google.gson.Gson;
import com.syneno.bean.TutorialLocalDataBean;
import com.syneno.config.AppPaths;
import com.syneno.db.bean.EmojiRecord;
import com.syneno.utils.FileUtils;

import java.io.File;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The effects the app offers, read from the data file shipped in assets (effects.json, plain
 * JSON: {"stickers": [EffectBean...], "tutorials": [EffectBean...], "fonts": [EffectBean...]}). Sticker packs are kept in
 * file order by package name, tutorials as a list. Listeners hear each refresh. A downloaded
 * effect file is named by the md5 of its remote file name.
 */
public class EffectStore {

    public interface OnlineDataListener {
        void onDataUpdated();
    }

    private static final String TAG = EffectStore.class.getSimpleName();
    private static final String DATA_FILE = "effects.json";

    private static final EffectStore INSTANCE = new EffectStore();

    private volatile Map<String, EffectBean> effects = Collections.emptyMap();
    private volatile List<EffectBean> tutorials = Collections.emptyList();
    private volatile List<EffectBean> fonts = Collections.emptyList();
    private final List<OnlineDataListener> listeners = new CopyOnWriteArrayList<>();
    private boolean screenOff;

    public static EffectStore getInstance() {
        return INSTANCE;
    }

    public void addListener(OnlineDataListener listener) {
        listeners.add(listener);
    }

    /** Reads the effect data again and tells the listeners. A file that cannot be read keeps the effects held. */
    public void refreshEffects() {
        try (Reader reader = new InputStreamReader(AppContext.getContext().getAssets().open(DATA_FILE), StandardCharsets.UTF_8)) {
            EffectData data = new Gson().fromJson(reader, EffectData.class);
            Map<String, EffectBean> map = new LinkedHashMap<>();
            for (EffectBean bean : data.stickers) {
                map.put(bean.getPkgName(), bean);
            }
            effects = Collections.unmodifiableMap(map);
            tutorials = Collections.unmodifiableList(data.tutorials);
            fonts = Collections.unmodifiableList(data.fonts);
        } catch (Exception e) {
            Logger.d(TAG, "effect data not read: " + e);
            return;
        }
        for (OnlineDataListener listener : listeners) {
            listener.onDataUpdated();
        }
    }

    /** Makes the folders effect files go in, and reads the effects if none are held yet. */
    public void prepare() {
        AppPaths.getInstance().prepare();
        if (effects.isEmpty()) {
            refreshEffects();
        }
    }

    /** The screen going off and the user coming back to it refresh the effects once. */
    public void onScreenOff() {
        screenOff = true;
    }

    public void onUserPresent() {
        if (screenOff) {
            screenOff = false;
            refreshEffects();
        }
    }

    public Map<String, EffectBean> getEffects() {
        return effects;
    }

    public EffectBean getEffectBean(String pkgName) {
        return effects.get(pkgName);
    }

    /** The fonts the data file lists, in its order. */
    public List<EffectBean> getFonts() {
        return fonts;
    }

    /**
     * The emoji panel's record of a sticker pack: keyed by package name, installed when it has a
     * file at path.
     */
    public EmojiRecord toRecord(EffectBean bean, int kind, String path) {
        return EmojiRecord.create(bean.getId(), bean.getPkgName(), kind, 0, path != null, 1, 0, path, bean.isNeedBuy());
    }

    /** The tutorial entries, as beans with their local video paths. */
    public List<TutorialLocalDataBean> getLocalTutorialList() {
        List<TutorialLocalDataBean> list = new ArrayList<>();
        for (EffectBean bean : tutorials) {
            list.add(TutorialLocalDataBean.Companion.fromOnlineEffect(bean));
        }
        return list;
    }

    /** True when the sticker pack's downloaded file is in the sticker folder. */
    public boolean isInstalled(EffectBean bean) {
        return bean != null && FileUtils.exists(AppPaths.stickerDir + File.separator
                + getLocalFileName(FileUtils.getFileName(bean.getDownloadUrl())));
    }

    /** The local name of a downloaded file: the md5 of its remote name, in lower-case hex. */
    public String getLocalFileName(String name) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest((name == null ? "" : name).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static class EffectData {
        List<EffectBean> stickers = new ArrayList<>();
        List<EffectBean> tutorials = new ArrayList<>();
        List<EffectBean> fonts = new ArrayList<>();
    }
}
