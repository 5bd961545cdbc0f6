/*
 * The nearby variant of the guide lists screen. It binds the shared nearby header row, marks and
 * wires the guide buttons for the current detail state, and attaches a GuideDetailAdapter to the
 * list. Its lists, spots and map navigation points at the nearby activities, with a fixed
 * /lists/nearby base url.
 */
package com.evnofen.activity;

import android.view.View;
import android.widget.ListView;

import com.evnofen.R;
import com.evnofen.adapter.GuideDetailAdapter;

public class NearbyGuideListsActivity extends GuideDetailListsActivity {

  @Override
  protected ListView doBindingsForView() {
    View v = findViewById(R.id.guide_detail_guide_row);
    NearbyGuideSpotsActivity.bindNearbyGuide(this, v);

    View buttons = findViewById(R.id.guide_detail_buttons);
    setSelectedButtonVisualState(buttons, getGuideDetailState());
    setOnClickHandlers(this, buttons, getGuideDetailState());

    ListView lv = (ListView) findViewById(R.id.list_view);
    lv.setAdapter(new GuideDetailAdapter(this, this));
    return lv;
  }

  @Override
  protected Class getGuidesListsClass() {
    return NearbyGuideListsActivity.class;
  }

  @Override
  protected Class getGuidesSpotsClass() {
    return NearbyGuideSpotsActivity.class;
  }

  @Override
  protected Class getGuidesMapClass() {
    return NearbyGuideMapActivity.class;
  }

  @Override
  protected int getGuideListDetailLayout() {
    return R.layout.layout_guide_nearby_detail;
  }

  @Override
  protected String getBaseListsUrl() {
    return "/lists/nearby";
  }
}
