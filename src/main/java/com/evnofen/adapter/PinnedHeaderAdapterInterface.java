/*
 * Joins the base adapter contract with the pinned-header list callbacks.
 */
package com.evnofen.adapter;

import com.evnofen.widget.PinnedHeaderListView;

public interface PinnedHeaderAdapterInterface extends BaseAdapterInterface, PinnedHeaderListView.PinnedHeaderAdapter {
}
