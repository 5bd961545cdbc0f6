package com.evnofen.activity;

import android.os.Bundle;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.evnofen.R;
import com.evnofen.map.SpotItemizedOverlay;
import com.evnofen.model.Spot;
import com.evnofen.util.WeakRefMapUtil;

import java.util.Collections;

/**
 * One spot on a map, centred on its marker. The spot comes through the app's reference map under
 * the "REF_MAP_KEY" extra.
 */
public class SpotMapActivity extends EvnofenMapActivity<SpotMapActivity> {

    protected static final int DEFAULT_ZOOM_LEVEL = 17;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Spot spot = (Spot) WeakRefMapUtil.getItem(getApp().getReferenceMap(), getIntent().getExtras().getLong("REF_MAP_KEY"));
        // The spot is held weakly, so it may be gone by now; then there is nothing to show.
        if (spot == null) {
            finish();
            return;
        }
        setContentView(R.layout.element_map);
        MapView mapView = (MapView) findViewById(R.id.mapview);
        mapView.getOverlays().add(new SpotItemizedOverlay(getResources().getDrawable(R.drawable.glyph_map_marker_active),
                Collections.singletonList(spot), SpotItemizedOverlay.SELECTED_ITEM_TYPE));
        mapView.getController().setCenter(new GeoPoint(spot.getCoordinate().getLatitudeE6(), spot.getCoordinate().getLongitudeE6()));
        mapView.getController().setZoom(DEFAULT_ZOOM_LEVEL);
    }

    @Override
    protected boolean isRouteDisplayed() {
        return false;
    }
}
