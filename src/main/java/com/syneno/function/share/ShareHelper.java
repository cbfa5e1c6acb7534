package com.syneno.function.share;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.syneno.R;
import com.syneno.bean.BitmapBean;
import com.syneno.function.share.ui.ShareImageItem;
import com.syneno.media.MediaChecker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The apps a saved file can be shared to (the activities that take ACTION_SEND for its media
 * type), and the Intents that share it. An item's name is the app's package, its path the
 * activity's class.
 */
public class ShareHelper {
    public static final String INSTAGRAM = "com.instagram.android";

    /** Apps listed first when the caller asks for the preferred order. */
    private static final List<String> PREFERRED = Arrays.asList(INSTAGRAM, "com.facebook.katana",
            "com.whatsapp", "com.facebook.orca", "com.twitter.android", "com.snapchat.android");

    /**
     * Share targets for mediaType 1 (video) or any other value (image); preferred apps first when
     * preferredFirst; without Instagram unless includeInstagram.
     */
    public static List<ShareImageItem.ItemData> getShareItems(Context context, int mediaType,
            boolean preferredFirst, boolean includeInstagram) {
        List<ShareImageItem.ItemData> items = getAllShareItems(context, mediaType == 1);
        List<ShareImageItem.ItemData> result = new ArrayList<>();
        if (preferredFirst) {
            for (String packageName : PREFERRED) {
                for (ShareImageItem.ItemData item : items) {
                    if (packageName.equals(item.getName())) {
                        result.add(item);
                    }
                }
            }
        }
        for (ShareImageItem.ItemData item : items) {
            if (!result.contains(item)) {
                result.add(item);
            }
        }
        if (!includeInstagram) {
            for (int i = result.size() - 1; i >= 0; i--) {
                if (INSTAGRAM.equals(result.get(i).getName())) {
                    result.remove(i);
                }
            }
        }
        return result;
    }

    /** Every activity that takes ACTION_SEND of a video or an image, in PackageManager's order. */
    public static List<ShareImageItem.ItemData> getAllShareItems(Context context, boolean isVideo) {
        PackageManager packageManager = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_SEND).setType(isVideo ? "video/*" : "image/*");
        List<ShareImageItem.ItemData> items = new ArrayList<>();
        for (ResolveInfo info : packageManager.queryIntentActivities(intent, 0)) {
            if (context.getPackageName().equals(info.activityInfo.packageName)) {
                continue;
            }
            items.add(new ShareImageItem.ItemData(info.activityInfo.packageName, info.activityInfo.name,
                    info.loadIcon(packageManager), String.valueOf(info.loadLabel(packageManager))));
        }
        return items;
    }

    /** The "more" entry: no package, so a click opens the full list. */
    public static ShareImageItem.ItemData getDefaultItem(Context context) {
        return new ShareImageItem.ItemData(null, null, context.getResources().getDrawable(R.drawable.share_more),
                context.getString(R.string.share_more), true);
    }

    public static boolean isInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean shareTo(Context context, String packageName, String className, BitmapBean bean) {
        return shareTo(context, packageName, className, Collections.singletonList(bean.uri),
                MediaChecker.isVideo(bean.mediaType));
    }

    /** Sends the files to the app's activity; false when it cannot be started. */
    public static boolean shareTo(Context context, String packageName, String className, List<Uri> uris, boolean isVideo) {
        Intent intent = buildIntent(uris, isVideo).setClassName(packageName, className);
        return start(context, intent);
    }

    /** Sends the file to Instagram's package, which lets the user pick feed, story or chat. */
    public static boolean shareToInstagram(Context context, String packageName, String className, Uri uri, boolean isVideo) {
        Intent intent = buildIntent(Collections.singletonList(uri), isVideo).setPackage(packageName);
        return start(context, intent);
    }

    private static Intent buildIntent(List<Uri> uris, boolean isVideo) {
        Intent intent;
        if (uris.size() == 1) {
            intent = new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, uris.get(0));
        } else {
            intent = new Intent(Intent.ACTION_SEND_MULTIPLE)
                    .putParcelableArrayListExtra(Intent.EXTRA_STREAM, new ArrayList<>(uris));
        }
        return intent.setType(isVideo ? "video/*" : "image/*")
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    private static boolean start(Context context, Intent intent) {
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
