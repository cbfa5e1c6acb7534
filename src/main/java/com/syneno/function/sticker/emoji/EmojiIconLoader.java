/*
 * Loads emoji icon bitmaps two ways. showIcon fills an EmojiItem from the bean's own icon or a
 * static shared cache, and otherwise decodes on a fixed thread pool. The pool posts the bitmap to
 * a main-looper handler, which applies it only if the item's tag still names the same pack and
 * emoji. decodeBitmap is a separate synchronous path with its own per-instance cache, which
 * clearMemCache empties. Both caches key on packId + File.separator + name, so on Android pack
 * "pack" and emoji "smile" give "pack/smile".
 */
package com.syneno.function.sticker.emoji;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.android.absbase.AppContext;
import com.android.absbase.utils.LimitedLinkedHashMap;
import com.syneno.bean.EmojiBean;
import com.syneno.function.sticker.emoji.ui.EmojiItem;
import com.syneno.utils.ImageUtils;

import java.io.File;
import java.io.FileFilter;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

public class EmojiIconLoader {

    /**
     * Runs on the main thread, so setIconBitmap touches the view only there. The tag is checked
     * again because the item can be rebound to another emoji while the decode ran, and a stale
     * bitmap would then show in the wrong cell.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Code 100 is the one IconLoadTask sends through Message.obtain; other codes are
            // ignored.
            if (msg.what == 100) {
                IconLoadResult result = (IconLoadResult) msg.obj;
                EmojiBean receiverTag = (EmojiBean) result.item.getTag();
                if (result.bitmap != null && !result.bitmap.isRecycled() && result.item != null && receiverTag != null && result.bean != null && result.bean.getPackId().equals(receiverTag.getPackId()) && result.bean.getName().equals(receiverTag.getName())) {
                    result.item.setIconBitmap(result.bitmap);
                    // The shared cache is filled only once a result has been accepted, so a later
                    // showIcon for the same key skips the pool.
                    sharedCache.put(receiverTag.getPackId() + File.separator + receiverTag.getName(), result.bitmap);
                }
            }
        }
    };

    /**
     * Stays 1 when the directory can't be listed, since a null array makes files.length throw into
     * the catch below.
     */
    private static int cpuCount = 1;

    static {
        try {
            //Obtain the number of cores
            File dir = new File("/sys/devices/system/cpu/");
            File[] files = dir.listFiles(new FileFilter() {
                @Override
                public boolean accept(File file) {
                    //Check whether device names follow cpu[number]
                    if (Pattern.matches("cpu[0-9]", file.getName())) {
                        return true;
                    }
                    return false;
                }
            });
            cpuCount = files.length;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static final ThreadFactory threadFactory = new ThreadFactory() {
        private final AtomicInteger counter = new AtomicInteger(1);

        public Thread newThread(Runnable r) {
            return new Thread(r, "EmojiIconTask #" + counter.getAndIncrement());
        }
    };

    private HashMap<String, Bitmap> memCache = new HashMap<>();

    /**
     * Static, so every loader instance, including the new one EmojiManager creates after clearAll,
     * shares one cache built by the first constructor call.
     */
    private static LinkedHashMap<String, Bitmap> sharedCache;

    /**
     * Pool size is the core count plus one, e.g. four cpuN entries give five threads.
     */
    protected ExecutorService executor = Executors.newFixedThreadPool(cpuCount + 1, threadFactory);

    public EmojiIconLoader() {
        if (sharedCache == null) {
            sharedCache = new LimitedLinkedHashMap<String, Bitmap>(58 - 2, 0.5f, true);
        }
    }

    public void showIcon(EmojiItem v, EmojiBean emojiBean) {
        // Tries three sources in order: an icon the bean already holds, then the shared cache,
        // then a background decode. Once the pool is shut down, a miss leaves the item untouched.
        if (emojiBean.isIconLoaded()) {
            v.setIconBitmap(emojiBean.getIcon().getBitmap());
            sharedCache.put(emojiBean.getPackId() + File.separator + emojiBean.getName(), emojiBean.getIcon().getBitmap());
        } else {
            Bitmap bitmap = sharedCache.get(emojiBean.getPackId() + File.separator + emojiBean.getName());
            if (bitmap != null) {
                v.setIconBitmap(bitmap);
            } else {
                if (!executor.isShutdown()) {
                    executor.submit(new IconLoadTask(v, emojiBean));
                }
            }
        }
    }

    protected class IconLoadResult {
        Bitmap bitmap;
        EmojiItem item;
        EmojiBean bean;
    }

    class IconLoadTask implements Runnable {
        /**
         * Held weakly so a queued task does not keep a discarded view alive.
         */
        private final WeakReference<EmojiItem> itemRef;
        private EmojiBean bean;

        public IconLoadTask(EmojiItem v, EmojiBean emojiBean) {
            itemRef = new WeakReference<EmojiItem>(v);
            this.bean = emojiBean;
        }

        @Override
        public void run() {
            try {
                if (bean != null) {
                    EmojiItem item = itemRef.get();
                    EmojiBean receiverTag = (EmojiBean) item.getTag();
                    // Decodes only if the item is still bound to this bean, so work for a cell
                    // that has since moved to another emoji is dropped.
                    if (item != null && receiverTag != null && bean != null && receiverTag.getPackId().equals(bean.getPackId()) && receiverTag.getName().equals(bean.getName())) {
                        Bitmap bitmap = null;
                        Context context = AppContext.getContext();
                        Resources resources = context.getResources();
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inPurgeable = true;
                        options.inInputShareable = true;
                        options.inDither = false;
                        // The type decides where pixels come from. Type 1 reads the app's own
                        // resources or an asset path; the other types read the Resources of the
                        // pack found in EmojiManager's groups by packId. Types 3 and 4 subsample
                        // by 3 instead of 2, and the asset branch does not pass these options.
                        if (receiverTag.isType(1)) {
                            options.inSampleSize = 2;
                            if (receiverTag.isAsset()) {
                                bitmap = ImageUtils.decodeAsset(receiverTag.getAssetPath());
                            } else {
                                bitmap = BitmapFactory.decodeResource(resources, receiverTag.getResId(), options);
                            }
                        } else if (receiverTag.isType(2)) {
                            options.inSampleSize = 2;
                            String packId = receiverTag.getPackId();
                            StickerBase packageEntry = EmojiManager.getInstance().getGroups().get(packId);
                            bitmap = BitmapFactory.decodeResource(packageEntry.getResources2(), receiverTag.getResId(), options);
                        } else if (receiverTag.isType(4) || receiverTag.isType(3)) {
                            options.inSampleSize = 3;
                            String packId = receiverTag.getPackId();
                            StickerBase packageEntry = EmojiManager.getInstance().getGroups().get(packId);
                            bitmap = BitmapFactory.decodeResource(packageEntry.getResources2(), receiverTag.getResId(), options);
                        }
                        if (bitmap != null) {
                            Message message = Message.obtain(handler, 100);
                            IconLoadResult result = new IconLoadResult();
                            result.bitmap = bitmap;
                            result.item = item;
                            result.bean = bean;
                            message.obj = result;
                            handler.sendMessage(message);
                        }
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Synchronous and unsampled, unlike the pool path. A memCache hit skips decoding, and a null
     * decode is not cached, so it is retried on the next call; EmojiManager.getBitmap chooses the
     * Resources.
     */
    public Bitmap decodeBitmap(EmojiBean emojiBean, Resources resources) {
        if (emojiBean == null) {
            return null;
        }
        Bitmap bitmap = memCache.get(emojiBean.getPackId() + File.separator + emojiBean.getName());
        if (bitmap == null) {
            if (emojiBean.isAsset()) {
                bitmap = ImageUtils.decodeAsset(emojiBean.getAssetPath());
            } else {
                bitmap = BitmapFactory.decodeResource(resources, emojiBean.getResId());
            }
            if (bitmap != null) {
                memCache.put(emojiBean.getPackId() + File.separator + emojiBean.getName(), bitmap);
            }
        }
        return bitmap;
    }

    /**
     * Only memCache is emptied; the static shared cache keeps its entries.
     */
    public void clearMemCache() {
        memCache.clear();
    }

}
