// Stand-in for the ad SDK's image loader, done with Glide (a size of Integer.MIN_VALUE is
// Glide's original size).
package com.adsdk.core.image.loader;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

public final class ImageLoader {
    private static final ImageLoader INSTANCE = new ImageLoader();

    private ImageLoader() {
    }

    public static ImageLoader getInstance() {
        return INSTANCE;
    }

    public static void clear(Context context, ImageView imageView) {
        Glide.with(context).clear(imageView);
    }

    public Request with(Context context) {
        return new Request(Glide.with(context));
    }

    public static class Request {
        private final RequestManager manager;
        private String url;
        private Integer size;
        private int placeholder;
        private RequestBuilder<Drawable> builder;

        Request(RequestManager manager) {
            this.manager = manager;
        }

        public Request load(String url) {
            this.url = url;
            return this;
        }

        public Request override(int size) {
            this.size = size;
            return this;
        }

        public Request placeholder(int placeholder) {
            this.placeholder = placeholder;
            return this;
        }

        /** Builds the Glide request from what was set so far. */
        public Request prepare() {
            builder = manager.load(url);
            if (size != null) {
                builder = builder.override(size);
            }
            if (placeholder != 0) {
                builder = builder.placeholder(placeholder);
            }
            return this;
        }

        public Request listener(final LoadListener<Object> listener) {
            builder = builder.listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target,
                        boolean isFirstResource) {
                    return listener.onLoadFailed(e, null);
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model,
                        Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    return listener.onResourceReady(resource);
                }
            });
            return this;
        }

        public void into(ImageView imageView) {
            builder.into(imageView);
        }
    }

    public abstract static class LoadListener<T> {
        public abstract boolean onLoadFailed(Exception e, Drawable errorDrawable);

        public abstract boolean onResourceReady(T resource);
    }
}
