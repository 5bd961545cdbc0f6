package com.evnofen.activity;

/**
 * Activity with much of the responsibility for handling paging through API responses
 * via the next page value.
 * <p/>
 * Subclasses are expected to implement the loadMoreItems method to fetch and add additional items
 * to the current list
 */
public abstract class EvnofenPagingActivity<T extends EvnofenActivity> extends EvnofenActionBarActivity<T> implements LoadMoreContext {

    /**
     * Null means no further page; hasNextPage tests only this field, so an empty string would
     * still count as a next page.
     */
    protected String nextPage;

    protected boolean firstPage = true;

    @Override
    public void setNextPage(String next_page) {
        this.nextPage = next_page;
    }

    @Override
    public String getNextPage() {
        return nextPage;
    }

    @Override
    public boolean isFirstPage() {
        return firstPage;
    }

    @Override
    public boolean hasNextPage() {
        return nextPage != null;
    }

    @Override
    public void loadMore() {
        // Cleared before loadMoreItems runs, so the subclass sees isFirstPage false while fetching
        // the following page.
        firstPage = false;
        loadMoreItems();
    }

    @Override
    protected void doRefresh(boolean hardRefresh) {
        // Reset before refresh so a reload starts again from the first page.
        firstPage = true;
        refresh(hardRefresh);
    }

    protected abstract void loadMoreItems();
}
