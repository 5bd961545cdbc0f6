/*
 * A single flag recording whether a load-more step has run; the getter and setter synchronize on
 * the instance so that other threads see updates.
 */
package com.evnofen.model;

public class LoadMore {
    private boolean executed = false;

    public synchronized boolean isExecuted() {
        return executed;
    }

    public synchronized void setExecuted(boolean executed) {
        this.executed = executed;
    }
}
