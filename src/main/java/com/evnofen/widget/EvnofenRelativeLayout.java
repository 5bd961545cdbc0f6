/*
 * RelativeLayout that reads an authorization flag from its attributes through NoAccountUtil and
 * checks it before each click.
 */
package com.evnofen.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.evnofen.util.NoAccountUtil;

public class EvnofenRelativeLayout extends RelativeLayout {
  private Context context;
  private boolean authorizationRequired;

  public EvnofenRelativeLayout(Context context) {
    // Passes null attributes, which also reach NoAccountUtil.initAttrs.
    this(context, null);
  }

  public EvnofenRelativeLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.context = context;
    authorizationRequired = NoAccountUtil.initAttrs(context, attrs);
  }

  public EvnofenRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    this.context = context;
    authorizationRequired = NoAccountUtil.initAttrs(context, attrs);
  }

  @Override
  public boolean performClick() {
    // Returns true without calling the superclass when an account is required, so the layout's
    // click listener does not run.
    return (NoAccountUtil.isAccountRequired(context, authorizationRequired)) || super.performClick();
  }
}
