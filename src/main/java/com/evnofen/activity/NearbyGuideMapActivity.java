/*
 * Map of nearby spots, read from /spots/nearby; the initial map bounds come unchanged from the
 * parent map activity.
 */
package com.evnofen.activity;

import android.content.Intent;

public class NearbyGuideMapActivity extends GuideDetailMapActivity {

  @Override
  protected String getBaseSpotsUrl() {
    return "/spots/nearby";
  }

  /** {@inheritDoc} */
  @Override
  protected void initializeInitialMapBounds(Intent intent) {
    super.initializeInitialMapBounds(intent);
  }
}
