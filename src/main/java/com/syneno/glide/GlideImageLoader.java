package com.syneno.glide;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.signature.ObjectKey;
import com.syneno.bean.ThumbnailBean;
import com.syneno.db.bean.FilterBean;
import com.syneno.function.adjust.FilterManager;

import jp.co.cyberagent.android.gpuimage.GPUImage;

/** The app's image loads through Glide: paths, URLs and uri strings into views or as bitmaps. */
public class GlideImageLoader {

    /** Told when an image has loaded, with the loaded drawable or bitmap. */
    public interface ImageLoadCallback {
        void onLoadSuccess(Object result);
    }

    public static void load(String path, ImageView view) {
        Glide.with(view).load(path).into(view);
    }

    /** Loads at width x height, showing the placeholder until then. */
    public static void load(String path, int placeholder, ImageView view, int width, int height) {
        Glide.with(view).load(path).placeholder(placeholder).override(width, height).into(view);
    }

    public static void load(Context context, String uri, int placeholder, ImageView view) {
        load(context, uri, placeholder, view, null);
    }

    public static void load(Context context, String uri, int placeholder, ImageView view, ImageLoadCallback callback) {
        withCallback(Glide.with(context).load(uri).placeholder(placeholder), callback).into(view);
    }

    /**
     * Loads a gallery item from its uri, cached under its path and modification date so an edited
     * file is not shown from the old cache entry.
     */
    public static void loadThumbnail(Activity activity, ThumbnailBean item, int placeholder, ImageView view,
                                     ImageLoadCallback callback) {
        RequestBuilder<Drawable> request = Glide.with(activity).load(item.getUri()).placeholder(placeholder)
                .signature(new ObjectKey(item.getPath() + "@" + item.getDateModified()));
        withCallback(request, callback).into(view);
    }

    /**
     * Shows thumb with filter's GPU filter applied (FilterManager's cached filter), and hands the
     * filtered bitmap to callback when given.
     */
    public static void showImage(Context context, FilterBean filter, Bitmap thumb, ImageView view, ImageLoadCallback callback) {
        GPUImage gpuImage = new GPUImage(context);
        gpuImage.setFilter(FilterManager.obtainFilter(context, filter));
        Bitmap filtered = gpuImage.getBitmapWithFilterApplied(thumb);
        view.setImageBitmap(filtered);
        if (callback != null) {
            callback.onLoadSuccess(filtered);
        }
    }

    /** Loads the image as a bitmap and hands it to callback. */
    public static void loadBitmap(Context context, String url, final ImageLoadCallback callback) {
        Glide.with(context).asBitmap().load(url).into(new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                callback.onLoadSuccess(resource);
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
            }
        });
    }

    private static RequestBuilder<Drawable> withCallback(RequestBuilder<Drawable> request, final ImageLoadCallback callback) {
        if (callback == null) return request;
        return request.listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource,
                                           boolean isFirstResource) {
                callback.onLoadSuccess(resource);
                return false;
            }
        });
    }
}
