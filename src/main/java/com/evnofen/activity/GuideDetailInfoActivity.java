/*
 * Shows the info tab: after the shared bindings it adds the selected guide's description to the
 * list adapter, and refresh and load-more do nothing.
 */
package com.evnofen.activity;

import android.os.Bundle;
import android.widget.ListView;

import com.evnofen.R;
import com.evnofen.adapter.GuideDetailAdapter;

public class GuideDetailInfoActivity extends GuideDetailActivity<GuideDetailInfoActivity> {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_guide_detail);
        ListView listView = doBindingsForView();
        ((GuideDetailAdapter) listView.getAdapter()).addDescription(selectedGuide);
    }

    @Override
    protected void refresh(boolean hardRefresh) {

    }

    @Override
    protected void loadMoreItems() {

    }

    @Override
    protected int getGuideDetailState() {
        return R.id.guide_detail_button_info;
    }
}
