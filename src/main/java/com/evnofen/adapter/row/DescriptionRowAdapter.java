/*
 * Builds and fills a guide description block: a proportional image above HTML-formatted text.
 * newView inflates the layout and stores a Holder as the tag. bindView shows a placeholder, sets a
 * bold "About <name>" line followed by the description, then asks the shared ImageCache for the
 * large postcard image, passing a SafeImageCallback the holder and guide.
 */
package com.evnofen.adapter.row;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnofen.R;
import com.evnofen.adapter.SafeViewHolder;
import com.evnofen.image.callback.SafeImageCallback;
import com.evnofen.model.Guide;
import com.evnofen.util.ImageCache;
import com.evnofen.util.ViewUtils;
import com.evnofen.widget.ProportionalImageView;

public class DescriptionRowAdapter {

    public static void bindView(Context context, Holder holder, Guide guide) {

        // Passes 2/3, about 0.667, as the height-to-width factor; by the setter's name, a 300 px
        // wide image would be drawn 200 px high.
        holder.imageView.setHeightProportionToWidthFactor(2f / 3f);
        // Stores the guide's hash on the holder, whose hashCode() returns it; the same holder and
        // guide are handed to the image callback below.
        holder.hashCode = guide.hashCode();

        holder.imageView.setImageDrawable(context.getResources()
                .getDrawable(R.drawable.bg_guide_placeholder_large));

        String htmlString = "<b>About " + guide.getName() + "</b><br>" + guide.getDescription();

        ViewUtils.setTextOrHide(holder.textView, Html.fromHtml(htmlString));

        ImageCache.getInstance(context).loadDrawable(guide.getPostcardImageUrlLarge(),
                new SafeImageCallback(holder, guide));
    }

    public static View newView(Context context) {
        View v = LayoutInflater.from(context).inflate(R.layout.layout_guide_detail_description, null);
        Holder holder = new Holder();
        holder.textView = (TextView) v.findViewById(R.id.row_guide_description_textview);
        holder.imageView = (ProportionalImageView) v.findViewById(R.id.row_guide_description_imageview);
        v.setTag(holder);
        return v;
    }

    public static class Holder implements SafeViewHolder {
        TextView textView;
        ProportionalImageView imageView;
        public int hashCode;

        @Override
        public ImageView getImageView() {
            return imageView;
        }

        @Override
        public int hashCode() {
            return hashCode;
        }

    }

}
