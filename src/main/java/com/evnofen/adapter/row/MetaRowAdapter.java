/*
 * Appends label/value rows to a container for detail screens, and for Twitter and website values
 * makes the row open the matching address through an ACTION_VIEW intent. bindRow does the
 * inflating, filling and appending, and the two bind helpers add click handling on the row it
 * returns.
 */
package com.evnofen.adapter.row;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evnofen.R;
import com.evnofen.util.HttpUtil;
import com.evnofen.util.StringUtil;

public class MetaRowAdapter {
    private static final String TWITTER_URI_PREFIX = "http://twitter.com/";
    
    /**
     * Each call inflates a new row and adds it to viewGroup, so calling it twice adds two rows;
     * the label comes from a string resource ID and the value is set as given.
     */
    public static View bindRow(Context context, ViewGroup viewGroup, String rightText, int leftTextResourceInt) {
        View view = LayoutInflater.from(context).inflate(R.layout.row_meta_detail, null);  

        TextView leftTextView = (TextView) view.findViewById(R.id.spot_detail_row_left_text);
        leftTextView.setText(context.getText(leftTextResourceInt));

        TextView rightTextView = (TextView) view.findViewById(R.id.spot_detail_row_right_text);
        rightTextView.setText(rightText);
        
        viewGroup.addView(view);
        return view;
    }
    
    public static void bindTwitter(final Context context, ViewGroup viewGroup, final String twitterUsername) {
        // No row is added for a null or empty username.
        if (!StringUtil.isNullOrEmpty(twitterUsername)) {
            View view = bindRow(context, viewGroup, twitterUsername, R.string.twitter);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The username is URI-encoded before being appended to the prefix, so for
                    // example a space becomes %20.
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(TWITTER_URI_PREFIX + Uri.encode(twitterUsername))));
                }
            });
        }
    }

    public static void bindWebsite(final Context context, ViewGroup viewGroup, final String website) {
        // Unlike bindTwitter, a row is always added here; the website string goes through
        // HttpUtil.preendHttpIfMissing only when the row is clicked.
        View view = bindRow(context, viewGroup, website, R.string.website);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String dudeWheresMyProtocol = HttpUtil.preendHttpIfMissing(website);
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(dudeWheresMyProtocol)));
            }
        });
    }   
}
