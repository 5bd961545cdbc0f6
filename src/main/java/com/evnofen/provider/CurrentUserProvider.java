/*
 * Guards the signed-in user object with a reentrant lock built on the instance monitor.
 * getCurrentUser takes the lock for the calling thread, waiting while another thread holds it, and
 * each call must be paired with one unlock. setCurrentUserFromApi and clearCurrentUser wait until
 * the lock is free or owned by the caller, but they do not take it. The remaining accessors only
 * synchronize and delegate to the user, so they throw NullPointerException while no user is set.
 * recreateFromCache rebuilds the user from the JSON string that setCurrentUserFromApi saves in the
 * preferences.
 */
package com.evnofen.provider;

import com.evnofen.EvnofenApp;
import com.evnofen.model.CurrentUser;
import com.evnofen.model.Settings;
import com.evnofen.model.User;

import org.json.JSONException;
import org.json.JSONObject;

public class CurrentUserProvider
{

    private static final String LOG_TAG = CurrentUserProvider.class.getSimpleName();
    public static final String URL_SUFFIX_LISTS = "/lists";

    private CurrentUser currentUser;


    /**
     * Lock state: whether the lock is held, by which thread, and how many unreleased
     * getCurrentUser calls that thread has made.
     */
    boolean isLocked = false;
    Thread lockedBy = null;
    int lockedCount = 0;


    /**
     * Only the owning thread may release; calls from other threads do nothing. The lock frees, and
     * every waiter wakes, only when the count returns to zero.
     */
    public synchronized void unlock() {
        if (Thread.currentThread() == lockedBy) {
            lockedCount--;
            if (lockedCount == 0) {
                isLocked = false;
                this.notifyAll();
            }
        }
    }

    public synchronized boolean canPostToTwitter() {
      return currentUser.canPostToTwitter();
    }

    public synchronized boolean canPostToFacebook() {
        return currentUser.canPostToFacebook();
    }

    public synchronized boolean canPostToFoursquare() {
      return currentUser.canPostToFoursquare();
    }

    public synchronized boolean isCurrentUserNull(){
        return (currentUser == null);
    }

    /**
     * A reentrant acquire: the owning thread passes straight through and bumps the count. For
     * example, two calls need two unlocks before other threads can proceed.
     */
    public synchronized CurrentUser getCurrentUser()
        throws InterruptedException {
        Thread callingThread = Thread.currentThread();
        while (isLocked && lockedBy != callingThread) {
            this.wait();
        }
        isLocked = true;
        lockedCount++;
        lockedBy = callingThread;
      return currentUser;
    }

    /**
     * Replaces the current user and saves the raw API response in the preferences.
     */
    public synchronized void setCurrentUserFromApi(CurrentUser currentUser, String s, EvnofenApp evnofenApp)
        throws InterruptedException {
        Thread callingThread = Thread.currentThread();
        while (isLocked && lockedBy != callingThread) {
            this.wait();
        }

        // The preferences are written before the field, and both happen while holding the monitor,
        // so other synchronized callers see the saved string and the in-memory user change
        // together.
        evnofenApp.getPreferences().setUsersMe(s);
        this.currentUser = currentUser;
    }

    public synchronized void clearCurrentUser()
    throws InterruptedException {
        Thread callingThread = Thread.currentThread();
        while (isLocked && lockedBy != callingThread) {
            this.wait();
        }
        this.currentUser = null;
    }

    public synchronized String getVisitedSpotsUrlsUrl(){
        return currentUser.getVisitedSpotsUrlsUrl();
    }

    public synchronized String getImageUrl200() {
       return currentUser.getImageUrl200();
    }

    public synchronized String getName() {
        return currentUser.getName();
    }



    public synchronized void setCanPostToFacebook(boolean canPost) {
             currentUser.setCanPostToFacebook(canPost);
    }

    public synchronized void setCanPostToFoursquare(boolean canPost) {
             currentUser.setCanPostToFoursquare(canPost);
    }

    public synchronized void setCanPostToTwitter(boolean canPost) {
        
            currentUser.setCanPostToTwitter(canPost);
    }

    public synchronized String getUrl() {
        return currentUser.getUrl();
    }

    public synchronized User getUserView() {
        return currentUser.getUserView();
    }

    public synchronized Settings getSettings() {
        return currentUser.getSettings();

    }

    /**
     * Appends /lists to the user's URL; for example, a URL ending in /users/5 gives one ending in
     * /users/5/lists.
     */
    public synchronized String getListsUrl() {
       return currentUser.getUrl()+URL_SUFFIX_LISTS;
    }

    /**
     * Expects the saved string to be a JSON object with a user member. A malformed string or a
     * missing user member throws JSONException and leaves the current user unchanged.
     */
    public synchronized void recreateFromCache(EvnofenApp evnofenApp) throws JSONException {
       String usersMe= evnofenApp.getPreferences().getUsersMe();
       JSONObject json=new JSONObject(usersMe);
      currentUser=new CurrentUser(json.getJSONObject("user"));

    }
}
