package com.evnofen.adapter;

import android.widget.ImageView;

/**
 * Row holder whose identity is set by hand through the hashCode field.
 */
public class SimpleViewHolder implements SafeViewHolder {
    /** ImageView held by this row, exposed through getImageView() */
    public ImageView imageView;   
    /** See comment for hashCode() */
    public int hashCode;

    @Override
    public ImageView getImageView() {
        return imageView;
    }

    /**
     * Returns the value assigned to the hashCode field, so the holder's hash is
     * set by whoever fills it rather than derived from its contents.
     */
    @Override
    public int hashCode() {
        return hashCode;
    }
}
