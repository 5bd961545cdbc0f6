/*
 * Holder pairing a name and url with a Drawable. All three are fixed at construction and exposed
 * through getters.
 */
package com.evnofen.model;

import android.graphics.drawable.Drawable;

public class Inviter {
    private String name;
    private String url;
    private Drawable drawable;

    public Inviter(String name, String url, Drawable drawable) {
        this.name = name;
        this.url = url;
        this.drawable = drawable;
    }

    public Drawable getDrawable() {
        return drawable;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }
}
