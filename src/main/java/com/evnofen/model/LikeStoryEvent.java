/*
 * A like story event reports the like story type, and every other accessor returns null, so
 * callers must handle a missing url, date and story url.
 */
package com.evnofen.model;

import java.util.Date;

public class LikeStoryEvent implements StoryEvent {
    public StoryType getStoryType() {
        return StoryType.like;
    }

    public String getUrl() {
        return null;
    }

    public Date getCreatedAt() {
        return null;
    }

    public String getStoryUrl() {
        return null;
    }
}
