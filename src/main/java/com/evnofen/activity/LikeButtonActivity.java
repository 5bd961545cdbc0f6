package com.evnofen.activity;

import com.evnofen.model.Like;
import com.evnofen.widget.LikeButton;

/**
 * Lets a task find and update the like button for an entity by its resource URL.
 */
public interface LikeButtonActivity {

  /**
   * Get the like button that corresponds to the provided resource url.
   *
   * @param resourceUrl The resource url of the entity with the desired like.
   * @return The like button associated with the provided resource url.
   */
  public LikeButton fetchLikeButton(String resourceUrl);

  /**
   * Persist like state to memory.
   *
   * @param resourceUrl The resource URL associated with a like.
   * @param like The like being persisted.
   */
  public void persistLikeState(String resourceUrl, Like like);
}
