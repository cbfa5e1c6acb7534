package com.syneno.function.font;

import android.graphics.Typeface;

import com.syneno.config.AppPaths;
import com.syneno.function.store.EffectBean;
import com.syneno.function.store.EffectStore;
import com.syneno.utils.FileUtils;

import java.io.File;
import java.util.List;

/**
 * The text fonts. A built-in font is the default typeface. Any other font is a store download:
 * TextBarView keeps the downloaded zip in AppPaths.FONT_DIR under its local file name and unpacks
 * it into AppPaths.FONT_UNPACK_DIR, where the font file is named after the font's package.
 */
public class FontManager {
    private static FontManager instance;

    public static synchronized FontManager getInstance() {
        if (instance == null) {
            instance = new FontManager();
        }
        return instance;
    }

    /**
     * The fonts the effect store lists, in its order.
     */
    public List<EffectBean> getFonts() {
        return EffectStore.getInstance().getFonts();
    }

    public static boolean isInstalled(EffectBean bean) {
        return bean.isBuildin() || new File(fontFile(bean)).exists();
    }

    public static boolean isDownloaded(EffectBean bean) {
        String name = EffectStore.getInstance().getLocalFileName(FileUtils.getFileName(bean.getDownloadUrl()));
        return FileUtils.exists(AppPaths.FONT_DIR + File.separator + name);
    }

    /**
     * The default typeface for a built-in or not installed font.
     */
    public static Typeface getTypeface(EffectBean bean) {
        if (bean == null || !isInstalled(bean) || bean.isBuildin()) {
            return Typeface.DEFAULT;
        }
        return Typeface.createFromFile(fontFile(bean));
    }

    private static String fontFile(EffectBean bean) {
        return AppPaths.FONT_UNPACK_DIR + File.separator + bean.getPkgName() + ".ttf";
    }
}
