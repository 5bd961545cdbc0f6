/*
 * ImageButton that reads an authorization flag from its attributes through NoAccountUtil and
 * checks it on every click.
 */
package com.evnofen.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.evnofen.util.NoAccountUtil;

public class EvnofenImageButton extends ImageButton {
  private Context context;
  private boolean authorizationRequired;

  public EvnofenImageButton(Context context) {
    // Chains to the two-argument constructor with null attributes.
    this(context, null);
  }

  public EvnofenImageButton(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.context = context;
    authorizationRequired = NoAccountUtil.initAttrs(context, attrs);
  }

  public EvnofenImageButton(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    this.context = context;
    authorizationRequired = NoAccountUtil.initAttrs(context, attrs);
  }

  @Override
  public boolean performClick() {
    // If NoAccountUtil says an account is required, the click is reported as handled and listeners
    // are not run.
    return (NoAccountUtil.isAccountRequired(context, authorizationRequired)) || super.performClick();
  }
}
