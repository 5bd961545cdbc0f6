/*
 * ListView that infers whether a soft keyboard appeared from how its own height changes, and
 * reports that to one optional listener.
 */
package com.evnofen.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class KeyboardAwareListView extends ListView {
  private KeyboardShownListener keyboardSizeListener;

  public interface KeyboardShownListener {
    public void onSoftKeyboardShown(boolean isShowing);
  }

  public KeyboardAwareListView(Context context) {
    super(context);
  }

  public KeyboardAwareListView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public KeyboardAwareListView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    if (keyboardSizeListener != null){
      // A shrinking height reports shown and a growing one reports hidden: 800 to 500 gives true,
      // and 500 to 800 gives false. Equal heights, such as a width-only change, report nothing.
      if (oldh > h){
        keyboardSizeListener.onSoftKeyboardShown(true);
      }else if (oldh < h){
        keyboardSizeListener.onSoftKeyboardShown(false);
      }
    }
  }

  public void setKeyboardShownListener(KeyboardShownListener keyboardSizeListener) {
    this.keyboardSizeListener = keyboardSizeListener;
  }
}
