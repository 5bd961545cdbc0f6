/*
 * Wraps one view so that visibility changes made through the wrapper are reported to an optional
 * listener.
 */
package com.evnofen.view;

import android.view.View;

public class EvnofenViewWrapper {
  public interface OnVisibilityChangeListener{
    public void onChange(View view, int visibility);
  }
  
  private final View view;
  protected OnVisibilityChangeListener mOnVisibilityChangeListener;

  public EvnofenViewWrapper(View view) {
    this.view = view;
  }

  public View getView() {
    return view;
  }

  /**
   * Only changes made through this method reach the listener, which is called after the view is
   * updated and gets the same value.
   */
  public void setVisibility(int visibility) {
    view.setVisibility(visibility);
    if (mOnVisibilityChangeListener != null){
      mOnVisibilityChangeListener.onChange(view, visibility);
    }
  }
  
  public void setOnVisibilityChangeListener(OnVisibilityChangeListener onVisibilityChangeListener){
    mOnVisibilityChangeListener = onVisibilityChangeListener;
  }
}
