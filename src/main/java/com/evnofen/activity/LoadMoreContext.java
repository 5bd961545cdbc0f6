package com.evnofen.activity;

/**
 * Interface to implement for an activity that has the ability to Load more things possibly.
 * Currently geared toward Loading pages of data from the API. This allows the context to be
 * dynamic.
 *
 */
public interface LoadMoreContext {
  /**
   * Indicates if there is a next page that can be loaded.
   *
   * @return true if a page is waiting to be loaded
   */
  public boolean hasNextPage();

  /**
   * Indicates if the current page is the first page
   * @return true if the current page is the first page
   */
  public boolean isFirstPage();

  /**
   * Load more entries.
   */
  public void loadMore();

  /**
   * Set the url of the next page to be loaded.
   *
   * @param url The url of the next page to be loaded.
   */
  public void setNextPage(String url);

  /**
   * Get the url of the next page to be loaded.
   *
   * @return The url of the next page to be loaded.
   */
  public String getNextPage();
}
