/*
 * Text field built on EditTextBackEvent that reads an authorization flag from its attributes
 * through NoAccountUtil and blocks touches when an account is required.
 */
package com.evnofen.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.evnofen.util.NoAccountUtil;

public class EvnofenEditText extends EditTextBackEvent {
  private Context context;
  private boolean authorizationRequired;

  public EvnofenEditText(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    this.context = context;
    authorizationRequired = NoAccountUtil.initAttrs(context, attrs);
  }

  public EvnofenEditText(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.context = context;
    authorizationRequired = NoAccountUtil.initAttrs(context, attrs);
  }

  public EvnofenEditText(Context context) {
    this(context, null);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // A true result consumes the touch without reaching the superclass, so the field gets no touch
    // handling.
    return NoAccountUtil.isAccountRequired(context, authorizationRequired) || super.onTouchEvent(event);
  }
}
