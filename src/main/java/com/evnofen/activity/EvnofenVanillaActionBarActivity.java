package com.evnofen.activity;

/**
 * A simple action bar activity for screens that do not need to refresh.
 */
public class EvnofenVanillaActionBarActivity <T extends EvnofenActivity> extends EvnofenActionBarActivity<T> {
    /**
     * Empty on purpose, so any refresh request on these screens does nothing.
     */
    @Override
    protected void refresh(boolean hardRefresh) {
        // intentional no-op.
        // don't need to ever refresh etc.
    }
}
