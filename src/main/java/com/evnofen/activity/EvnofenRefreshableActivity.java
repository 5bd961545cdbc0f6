package com.evnofen.activity;

import com.evnofen.widget.AbstractRefreshButton;

/**
 * Activity which implements {@link RefreshTaskAwareActivity} for a {@link EvnofenActivity}
 * without requiring the {@link LoadMoreContext} interface. It provides no refresh button.
 */
public class EvnofenRefreshableActivity<T extends EvnofenRefreshableActivity> extends EvnofenActivity<T> implements RefreshTaskAwareActivity<T> {

    /**
     * Always null, since this activity provides no refresh button; callers must handle a null
     * result.
     */
    @Override
    public AbstractRefreshButton getRefreshButton() {
        return null;
    }

}
