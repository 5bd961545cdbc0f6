/*
 * Shows one image full-screen. onCreate reads a url from the launching intent's extras, puts a
 * placeholder drawable in the image view and, when the url is non-empty, asks the shared image
 * cache to load it. The nested callback switches the view to FIT_CENTER just before the loaded
 * bitmap is set, so the placeholder keeps its layout scaling until then.
 */
package com.evnofen.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;

import com.evnofen.R;
import com.evnofen.util.ImageViewSafeImageCallback;
import com.evnofen.util.StrictImageCache;
import com.evnofen.util.StringUtil;

/**
 * Activity to show a large version of an image corresponding to another entity.
 */

public class LargePhotoViewActivity extends EvnofenActivity<LargePhotoViewActivity> {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.layout_image_large);

    Bundle args = getIntent().getExtras();
    String largePhotoUrl = args.getString("LARGE_PHOTO_URL");

    ImageView imageView = (ImageView) findViewById(R.id.gallery_image);
    imageView.setImageDrawable(getResources().getDrawable(R.drawable.bg_detail_image_placeholder));

    // With a null or empty url no load starts and the placeholder stays in place.
    if (!StringUtil.isNullOrEmpty(largePhotoUrl)) {
      StrictImageCache imageCache = StrictImageCache.getInstance(this);
      imageCache.loadDrawable(largePhotoUrl, new LargePhotoSafeImageCallback(imageView));
    }
  }

  static class LargePhotoSafeImageCallback extends ImageViewSafeImageCallback {
    public LargePhotoSafeImageCallback(ImageView imageView) {
      super(imageView);
    }

    @Override
    protected void safeSetDrawable(Bitmap b, ImageView imageView) {
      imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
      super.safeSetDrawable(b, imageView);
    }
  }
}
