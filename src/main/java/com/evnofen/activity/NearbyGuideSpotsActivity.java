/*
 * Nearby spots screen built on the guide spots activity and fed from /spots/nearby. While resumed,
 * it registers with the app as a constant location listener and makes sure the location service is
 * running; onPause removes the listener. bindNearbyGuide, also used by NearbyGuideListsActivity,
 * fills the header row with the nearby title and the guide glyph and makes its button finish the
 * activity.
 */
package com.evnofen.activity;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evnofen.R;
import com.evnofen.adapter.GuideDetailAdapter;

public class NearbyGuideSpotsActivity extends GuideDetailSpotsActivity {

  @Override
  protected void onPause() {
    super.onPause();
    // Paired with the add in onResume, so the activity gets location updates only while it is in
    // the foreground.
    getApp().removeConstantLocationListener(this);
  }

  @Override
  protected void onResume() {
    super.onResume();
    getApp().addConstantLocationListener(this);
    getApp().startLocationServiceIfNotRunning();
  }

  @Override
  protected ListView doBindingsForView() {
    View v = findViewById(R.id.guide_detail_guide_row);
    bindNearbyGuide(this, v);

    View buttons = findViewById(R.id.guide_detail_buttons);
    setSelectedButtonVisualState(buttons, getGuideDetailState());
    setOnClickHandlers(this, buttons, getGuideDetailState());

    ListView lv = (ListView) findViewById(R.id.list_view);
    lv.setAdapter(new GuideDetailAdapter(this, this));
    return lv;
  }

  /**
   * v must contain the row button, text view and image ids used below.
   */
  static void bindNearbyGuide(final Activity activity, View v) {
    v.findViewById(R.id.guide_detail_guide_row_button).setOnClickListener(
        new View.OnClickListener() {
          public void onClick(View v) {
            // Finishing returns to whatever screen started this one.
            activity.finish();
          }
        });

    TextView tv = (TextView) v.findViewById(R.id.guide_detail_guide_row_textview);
    tv.setText(R.string.nearby_spots_and_lists);
    ImageView iv = (ImageView) v.findViewById(R.id.guide_detail_guide_row_image);
    iv.setImageDrawable(activity.getResources().getDrawable(R.drawable.glyph_guide));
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
  protected int getGuideSpotDetailLayout() {
    return R.layout.layout_guide_nearby_detail;
  }

  @Override
  protected String getBaseSpotsUrl() {
    return "/spots/nearby";
  }
}
