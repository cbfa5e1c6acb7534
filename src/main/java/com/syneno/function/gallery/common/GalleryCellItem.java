/*
 * A reusable gallery grid cell that shows either a media thumbnail or an ad view, depending on
 * what object bind receives. For a ThumbnailBean, bind sets the video or GIF badge, the checked
 * mask and the selection count or tick, then starts an image load that swaps a tinted placeholder
 * for the cropped picture on success. For a FlowAdItem it hides the media layout and fills the ad
 * container, either at once or when the ad reports it has loaded. Touch, click and long-click
 * events on the image are passed to an ItemListener only while the bound data is a ThumbnailBean.
 * Every constructor inflates the layout, so bind can be called repeatedly on the same instance.
 */
package com.syneno.function.gallery.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syneno.R;
import com.syneno.bean.ThumbnailBean;
import com.syneno.function.gallery.utils.AlbumIconCache;
import com.syneno.glide.GlideImageLoader;
import com.syneno.media.MediaChecker;
import com.syneno.ui.flow.ad.FlowAdItem;
import com.syneno.utils.CameraUtils;

public class GalleryCellItem extends RelativeLayout {

  private ImageView imageView;
  private ImageView signIcon;
  private View selMask;
  private View selBgView;
  private TextView selNumText;
  private ImageView selectedIcon;
  private RelativeLayout adContainer;

  /**
   * The object from the last bind call; the listeners read it when an event happens, so they
   * report the current item and stay silent while it is an ad or null.
   */
  private Object data;
  private ItemListener itemListener;

  // handle the long click
  private View.OnLongClickListener longClickListener = new View
      .OnLongClickListener() {

    // Returning true consumes the long press, so the click listener does not also fire when the
    // finger lifts.
    @Override
    public boolean onLongClick(View v) {
      if (itemListener != null && data != null && data instanceof ThumbnailBean) {
        itemListener.onItemLongClick(GalleryCellItem.this, (ThumbnailBean) data);
      }
      return true;
    }
  };

  /**
   * handle the touch down and up events
   */
  private View.OnTouchListener touchListener = new View.OnTouchListener() {

    // Returning false leaves the event unconsumed, so the image view's own click and long-click
    // handling still runs; down, and then up or cancel, reach the listener as a press and release
    // pair.
    @Override
    public boolean onTouch(View v, MotionEvent event) {
      if (itemListener != null && data != null && data instanceof ThumbnailBean) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
          itemListener.onItemTouchDown(GalleryCellItem.this, (ThumbnailBean) data);
        } else if (event.getAction() == MotionEvent.ACTION_UP ||
            event.getAction() == MotionEvent.ACTION_CANCEL) {
          itemListener.onItemTouchUp(GalleryCellItem.this, (ThumbnailBean) data);
        }
      }
      return false;
    }
  };

  public GalleryCellItem(Context context) {
    super(context);
    initViews();
  }

  public GalleryCellItem(Context context, AttributeSet attrs) {
    super(context, attrs);
    initViews();
  }

  public GalleryCellItem(Context context, AttributeSet attrs, int
      defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initViews();
  }

  /**
   * Set a new item listener for the view item to receive the events
   */
  public void setOnItemListener(ItemListener l) {
    itemListener = l;
  }

  /**
   * Runs from every constructor: the layout is inflated into this view and its children are looked
   * up once, so bind only toggles and fills existing views.
   */
  private void initViews() {
    inflate(getContext(), R.layout.layout_gallery_cell_item, this);
    imageView = (ImageView) findViewById(R.id.img);
    signIcon = (ImageView) findViewById(R.id.sign_icon);
    selMask = findViewById(R.id.sel_mask);
    selBgView = findViewById(R.id.sel_bg);
    selNumText = (TextView) findViewById(R.id.sel_num);
    selectedIcon = (ImageView) findViewById(R.id.iv_selected);
    adContainer = (RelativeLayout) findViewById(R.id.ad_container);
    bindListeners();
  }

  /**
   * selable turns on the selection badge and also forces the video badge; useIcon chooses a tick
   * icon over the numeric select count.
   */
  public void bind(Object d, boolean selable, boolean useIcon) {
    data = d;
    if (data instanceof ThumbnailBean) {
      adContainer.setVisibility(View.INVISIBLE);
      findViewById(R.id.item_container).setVisibility(View.VISIBLE);
      ThumbnailBean item = (ThumbnailBean) data;
      if (MediaChecker.isVideo(item.getType())) {
        // A video shows its badge when the grid is selectable or the path is recognised as a video
        // path; otherwise the badge is hidden, which also clears a badge left from a previous
        // bind.
        if (selable || CameraUtils.isVideoPath(item.getPath())) {
          signIcon.setVisibility(View.VISIBLE);
          signIcon.setImageBitmap(AlbumIconCache.getInstance().getVideoIcon());
        } else {
          signIcon.setVisibility(View.INVISIBLE);
        }
      } else if (MediaChecker.isImage(item.getType())) {
        if (CameraUtils.isGifPath(item.getPath())) {
          signIcon.setVisibility(View.VISIBLE);
          signIcon.setImageBitmap(AlbumIconCache.getInstance().getGifIcon());
        } else {
          signIcon.setVisibility(View.INVISIBLE);
        }
      } else {
        signIcon.setVisibility(View.INVISIBLE);
      }
      // Visibility is set in every branch because the cell is rebound to different items and must
      // not keep state from the previous one.
      setSelected(item.isChecked());
      if (selable) {
        // Example: with selable true and a select count of 3, the background shows and, without
        // useIcon, the text reads 3; with useIcon the tick shows instead. A count of 0 or less
        // hides all three views.
        if (item.getSelectCount() > 0) {
          selBgView.setVisibility(View.VISIBLE);
          if (!useIcon) {
            selNumText.setVisibility(View.VISIBLE);
            selNumText.setText(String.valueOf(item.getSelectCount()));
            selectedIcon.setVisibility(View.INVISIBLE);
          } else {
            selNumText.setVisibility(View.INVISIBLE);
            selectedIcon.setVisibility(View.VISIBLE);
          }
        } else {
          selBgView.setVisibility(View.INVISIBLE);
          selNumText.setVisibility(View.INVISIBLE);
          selectedIcon.setVisibility(View.INVISIBLE);
        }
      } else {
        selBgView.setVisibility(View.INVISIBLE);
        selNumText.setVisibility(View.INVISIBLE);
        selectedIcon.setVisibility(View.INVISIBLE);
      }
      if (item.getUri() != null) {

        GlideImageLoader.ImageLoadCallback loadCallback = new GlideImageLoader.ImageLoadCallback
            () {

          @Override
          public void onLoadSuccess(Object uri) {
            if (imageView != null) {
              imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
              imageView.setColorFilter(null);
            }
          }
        };
        // Until the loader reports success the default icon stays tinted and centred without
        // cropping; the callback then sets CENTER_CROP and clears the tint for the real image.
        imageView.setColorFilter(getResources()
            .getColor(R.color.default_icon_color_filter));
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        // Load type 1 hands the whole bean to the thumbnail loader; any other value loads by the
        // URI string. Both casts require the cell to have been created with an Activity context.
        if (item.getLoadType() == 1) {
          GlideImageLoader.loadThumbnail((Activity) getContext(), item, R.drawable
              .album_icon_default, imageView, loadCallback);
        } else {
          GlideImageLoader.load((Activity) getContext(), item.getUri()
              .toString(), R.drawable.album_icon_default, imageView, loadCallback);
        }
      }
    } else if (d instanceof FlowAdItem) {
      // show the ad view now if it is ready, otherwise once it has loaded
      findViewById(R.id.item_container).setVisibility(View.INVISIBLE);
      adContainer.setVisibility(View.VISIBLE);
      final FlowAdItem adItem = (FlowAdItem) d;
      // The ad view is created from the icon layout only when the item does not have one yet.
      if (adItem.isLoaded()) {
        View adView = adItem.getAdView();
        if (adView == null) {
          adView = adItem.createAdView(R.layout.ad_gallery_icon_view);
        }
        // A view can have only one parent and addView throws if it already has one, so the ad view
        // is detached from any container that showed it before.
        if (adView.getParent() instanceof ViewGroup) {
          ((ViewGroup) adView.getParent()).removeView(adView);
        }
        adContainer.removeAllViews();
        adContainer.addView(adView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams
            .MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
      } else {
        // When the ad is not ready, the same attach steps run later from the load callback, into
        // this cell's ad container.
        adItem.setAdLoadCallback(new FlowAdItem.FlowAdCallback() {
          @Override
          public void onAdLoaded() {
            View adView = adItem.getAdView();
            if (adView == null) {
              adView = adItem.createAdView(R.layout.ad_gallery_icon_view);
            }
            if (adView.getParent() instanceof ViewGroup) {
              ((ViewGroup) adView.getParent()).removeView(adView);
            }
            adContainer.removeAllViews();
            adContainer.addView(adView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams
                .MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
          }
        });
      }
    }
  }

  /**
   * Only the image view gets the listeners, so touches elsewhere in the cell are not reported.
   */
  private void bindListeners() {
    imageView.setOnLongClickListener(longClickListener);
    imageView.setOnTouchListener(touchListener);
    imageView.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        if (itemListener != null && data != null && data instanceof ThumbnailBean) {
          itemListener.onItemClick(GalleryCellItem.this, (ThumbnailBean) data);
        }
      }
    });
  }

  /**
   * Only shows or hides the checked mask; the method does not call super, so the view's own
   * selected flag is left unchanged.
   */
  @Override
  public void setSelected(boolean selected) {
    if (selected) {
      selMask.setVisibility(View.VISIBLE);
    } else {
      selMask.setVisibility(View.INVISIBLE);
    }
  }

  public Object getData() {
    return data;
  }

  /**
   * Returns a bitmap only when the image view currently holds a BitmapDrawable; any other
   * drawable, or none, gives null.
   */
  public Bitmap getThumbnail() {
    if (imageView.getDrawable() instanceof BitmapDrawable) {
      return ((BitmapDrawable) imageView.getDrawable()).getBitmap();
    }
    return null;
  }

  // - the item listener for notify the item events
  public interface ItemListener {

    /**
     * Each callback is fired from this cell's image view with the cell itself and the bean it is
     * bound to.
     */
    void onItemClick(GalleryCellItem cellItem, ThumbnailBean item);

    void onItemTouchDown(GalleryCellItem cellItem, ThumbnailBean item);

    void onItemTouchUp(GalleryCellItem cellItem, ThumbnailBean item);

    void onItemLongClick(GalleryCellItem cellItem, ThumbnailBean item);
  }
}
