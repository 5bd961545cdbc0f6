/*
 * ImageView subclass that adds no behaviour; both shorter constructors chain to the three-argument
 * one with null attributes or style 0.
 */
package com.evnofen.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class PhotoButton extends ImageView {
  
  public PhotoButton(Context context){
    this(context, null);
  }

  public PhotoButton(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public PhotoButton(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }
}
