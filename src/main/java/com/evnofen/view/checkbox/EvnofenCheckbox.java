/*
 * Base for a two-view checkbox whose state lives in a subclass. Clicking the shown box reports the
 * opposite state, then redraws both views from getState.
 */
package com.evnofen.view.checkbox;

import android.view.View;

import com.evnofen.EvnofenApp;
import com.evnofen.view.CheckboxViewUtil;

public abstract class EvnofenCheckbox {

  protected final View checked;
  protected final View unchecked;
  protected final EvnofenApp app;

  public EvnofenCheckbox(View checked, View unchecked, EvnofenApp app) {
    this.checked = checked;
    this.unchecked = unchecked;
    this.app = app;
    checked.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onStateChange(false);
        setCheckboxState();
      }
    });

    unchecked.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onStateChange(true);
        setCheckboxState();
      }
    });

    // Runs during this constructor, before any subclass field is assigned, so getState must work
    // without them.
    setCheckboxState();
  }

  protected abstract void onStateChange(boolean newState);

  protected abstract boolean getState();

  public void setCheckboxState() {
    // The boxes are always left enabled.
    CheckboxViewUtil.setCheckboxState(checked, unchecked, true, getState());
  }
}
