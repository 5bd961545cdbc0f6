/*
 * Backs a list view with one "highlights" header followed by HighlightType rows, all held in a
 * single untyped list. getView picks the row builder by each item's runtime class. Headers go to
 * the shared header row helper. Highlights inflate or reuse a summary row whose ViewHolder sits in
 * the view tag, then get their text bound and an image load started. getItemViewType and isEnabled
 * use the same class checks, so recycled views match their item kind and only highlight rows can
 * be selected.
 */
package com.evnofen.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.evnofen.R;
import com.evnofen.adapter.row.HeaderLightRowAdapter;
import com.evnofen.image.callback.SafeImageCallback;
import com.evnofen.model.Header;
import com.evnofen.model.HighlightType;
import com.evnofen.util.ImageCache;
import com.evnofen.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class HighlightTypeAdapter extends BaseAdapter implements ListAdapter {
  private static final String LOG_TAG = "HighlightTypeAdapter";
  private static final int TYPE_HEADER = 1;
  private static final int TYPE_HIGHLIGHT = 2;
  private Context context;

  /**
   * Holds at most one Header at index 0, then the model's HighlightType items in their given
   * order.
   */
  private List mObjects = new ArrayList<Object>();

  public HighlightTypeAdapter(Context context, List<HighlightType> model) {
    this.context = context;

    // The header is added only when there is at least one highlight, so a null or empty model
    // gives a count of zero instead of a lone header.
    if (model != null && model.size() > 0) {
      mObjects.add(new Header(context.getString(R.string.highlights)));
    }
    if (model != null) {
      mObjects.addAll(model);
    }
  }

  @Override
  public int getCount() {
    return mObjects.size();
  }

  @Override
  public Object getItem(int position) {
    return mObjects.get(position);
  }

  @Override
  public long getItemId(int position) {
    return 0;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    Object item = getItem(position);
    // Stays null when the item is neither a HighlightType nor a Header; in that case only an error
    // line is logged.
    View row = null;
    if (item instanceof HighlightType) {
      row = getHighlightTypeView((HighlightType) item, convertView, parent);
    }
    else if (item instanceof Header) {
      row = HeaderLightRowAdapter.getHeaderView((Header) item, convertView, parent);
    }
    else {
      if (item == null) {
        Log.e(LOG_TAG, "Null item: " + position);
      }
      else {
        Log.e(LOG_TAG, "Unexpected item type: " + item.getClass().toString());
      }
    }

    return row;
  }

  private View getHighlightTypeView(HighlightType item, View convertView, ViewGroup parent) {
    ViewHolder holder;

    //build the view if one hasn't been done yet
    if (convertView == null) {
      LayoutInflater inflater = (LayoutInflater)parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      convertView = inflater.inflate(R.layout.row_summary, null);
      holder = new ViewHolder();
      holder.imageView = (ImageView)convertView.findViewById(R.id.row_summary_image_view);
      holder.textView = (TextView)convertView.findViewById(R.id.row_summary_first_line);
      holder.disclosure = (ImageView) convertView.findViewById(R.id.row_summary_disclosure);
      // The holder is stored as the tag so a recycled row skips the findViewById lookups in the
      // else branch; this relies on recycled rows being summary rows, which the distinct header
      // view type ensures.
      convertView.setTag(holder);
    }
    else {
      holder = (ViewHolder)convertView.getTag();
    }

    bindHighlightTypeHolder(holder, item);

    return convertView;
  }

  private void bindHighlightTypeHolder(ViewHolder holder, HighlightType item) {
    ViewUtils.setTextOrHide(holder.textView, item.getName());
    // The disclosure arrow is hidden on every highlight row.
    holder.disclosure.setVisibility(View.GONE);
    // Stamps the holder with the hash of the item it now shows; the holder and item are both
    // handed to the image callback below.
    holder.hashCode = item.hashCode();
    //default to item placeholder until the image loads
    holder.imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.glyph_item_placeholder_small));
    // The loaded image is delivered through a SafeImageCallback built from this holder and item,
    // not returned here.
    ImageCache.getInstance(context).loadDrawable(item.getImageUrl100(),
        new SafeImageCallback(holder, item));
  }

  @Override
  public int getViewTypeCount() {
    // Types are 0 for unrecognized items, 1 for headers and 2 for highlights; the count must
    // exceed the largest value getItemViewType returns.
    return 3;
  }

  @Override
  public int getItemViewType(int position) {
    int viewType = 0;
    Object o = mObjects.get(position);
    if (o instanceof Header) {
      viewType = TYPE_HEADER;
    }
    else if (o instanceof HighlightType) {
      viewType = TYPE_HIGHLIGHT;
    }
    else {
      Log.d(LOG_TAG, "Unrecognized item type for position " + position);
    }
    return viewType;
  }

  @Override
  public boolean isEnabled(int position) {
    Object o = mObjects.get(position);
    // Header rows report disabled, so they cannot be selected or clicked.
    return o instanceof HighlightType;
  }

  /**
   * The imageView and hashCode fields used above are inherited from SimpleViewHolder.
   */
  static class ViewHolder extends SimpleViewHolder {
    ImageView disclosure;
    TextView textView;
  }

}
