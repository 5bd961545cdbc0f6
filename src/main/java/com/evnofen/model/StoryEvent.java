/*
 * Common view of the comments and photos in a story's timeline: each reports its type, creation
 * time, own url and the url of its story.
 */
package com.evnofen.model;

import java.io.Serializable;
import java.util.Date;

public interface StoryEvent extends Serializable{

    /**
     * Interface fields are implicitly public, static and final, so these act as shared key names.
     */
    public String STORY_EVENT_UPDATED_TS = "story_event_created_ts";
    public String STORY_EVENT_TYPE = "story_event_type";


    StoryType getStoryType();

    Date getCreatedAt();

    String getUrl();

    String getStoryUrl();
}
