/*
 * Static helpers that write stories, comments, photos and users into the app's providers and keep
 * the story-list rows in step with those writes. Most methods are static synchronized, so they
 * share the class lock and run one at a time; the nested calls, such as addPhoto into
 * createStoryListItemsOfStory, reenter that lock. Writes of comments and photos are followed by a
 * rebuild of that story's list items, and some paths also send a story-updated broadcast. The
 * helpers also track which story the current user most recently joined, storing its URL and
 * creation time in the app preferences.
 */
package com.evnofen.service;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.util.Log;

import com.evnofen.EvnofenApp;
import com.evnofen.model.Comment;
import com.evnofen.model.Like;
import com.evnofen.model.Photo;
import com.evnofen.model.Story;
import com.evnofen.model.StoryListItem;
import com.evnofen.model.SyncState;
import com.evnofen.model.TaggableFriend;
import com.evnofen.model.User;
import com.evnofen.provider.CommentProvider;
import com.evnofen.provider.FilesystemStore;
import com.evnofen.provider.PhotoProvider;
import com.evnofen.provider.StoryListProvider;
import com.evnofen.provider.StoryProvider;
import com.evnofen.provider.StoryUserProvider;
import com.evnofen.provider.UserProvider;
import com.evnofen.util.BitmapUtil;
import com.evnofen.util.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class StoryHelper
{
    private static final String LOG_TAG = "StoryHelper";

    public static final String BROADCAST_EVENT_STORY_CREATED = "BROADCAST_EVENT_STORY_CREATED";
    public static final String BROADCAST_EVENT_STORY_UPDATED = "BROADCAST_EVENT_STORY_UPDATED";

    public static Story retrieveLatestParticipatingStory(EvnofenApp app)
    {
        String activeStoryId = app.getPreferences().getParticipatingInStoryId();
        Date activeStoryTime = app.getPreferences().getParticipatingInStoryTime();

        Story story = null;
        
        // only stories joined within the last three hours count as active
        if (activeStoryId != null &&
            activeStoryTime != null &&
            Math.abs(activeStoryTime.getTime() - new Date().getTime()) < 10800000L)
        {
            story = StoryProvider.getInstance(app).getStory(activeStoryId);
        }
        
        return story;
    }
    
    public static void addComment(EvnofenApp app, Story story, String text)
    {
        // The comment is stored as PENDING and the list refreshed and broadcast before sync(), so
        // it appears at once whatever the sync outcome.
        Comment comment = new Comment(app.getCurrentUserProvider().getUserView(), text, story.getId(), SyncState.PENDING);
        StoryHelper.addNewComment(app, comment);
        StoryHelper.sendStoryUpdatedBroadcast(app, story.getId());
        
        comment.sync(app);
    }
    
    /**
     * Builds a local photo from an image URI: a 240-size JPEG at quality 75 is cached under a key
     * made from the current milliseconds plus ".jpg", the Photo row is added and sync() starts the
     * upload; any exception is only logged and no photo is added.
     */
    public synchronized static void addPhoto(EvnofenApp app, Story story, String uri, int orientation)
    {        
        ByteArrayOutputStream fos = null;
        Bitmap bitmap = null;
        boolean bitmapCreated = false;
        
        try
        {
            bitmap = BitmapUtil.createBitmap(uri, 240, orientation, app);
            bitmapCreated = true;

            String fileKey = System.currentTimeMillis() + ".jpg";

            fos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 75, fos);

            // These are the dimensions of the 240-size bitmap, and they are what the new Photo
            // records as its width and height.
            int originalWidth = bitmap.getWidth();
            int originalHeight = bitmap.getHeight();
            bitmap.recycle();
            bitmapCreated = false;
            bitmap = null;

            FilesystemStore saver = new FilesystemStore(app.getCacheDir());
            saver.store(fileKey, fos.toByteArray());

            Photo photo = new Photo(app.getCurrentUserProvider().getUserView(), fileKey, uri, orientation, originalWidth, originalHeight, story.getId());
            
            StoryHelper.addPhoto(app, photo);
            photo.sync(app);
        }
        catch (Exception e)
        {
            Log.d(LOG_TAG, String.valueOf(e.getMessage()));
        }
        finally
        {
            if (fos != null)
            {
                try
                {
                    fos.close();
                }
                catch (IOException e)
                {
                    Log.e(LOG_TAG, String.valueOf(e.getMessage()));
                }
            }
            // bitmapCreated is cleared right after the in-line recycle, so this only recycles when
            // an exception came between decode and that point.
            if (bitmapCreated && bitmap != null && !bitmap.isRecycled())
            {
                bitmap.recycle();
            }
        }
        
    }
    
    
    /**
     * Each friend goes to at most one list: friends with a URL go to users_urls, friends without
     * one but with a Facebook id go to users_facebook_uids. E.g. A(url u1), B(fbid f1), C(url u2,
     * fbid f2) give "u1,u2" and "f1"; a pair is added only when its joined string is non-empty.
     */
    public static void formatFriendsPairs(ArrayList<NameValuePair> pairs, ArrayList<TaggableFriend> friends)
    {
        String taggable = getTaggableFriendUrls(friends);
        
        if (!StringUtil.isNullOrEmpty(taggable))
        {
            pairs.add(new BasicNameValuePair("users_urls", taggable));
        }
        
        String taggableFacebook = getTaggableFacebookFriendsUrls(friends);
        
        if (!StringUtil.isNullOrEmpty(taggableFacebook))
        {
            pairs.add(new BasicNameValuePair("users_facebook_uids", taggableFacebook));
        }
    }
    
    private static String getTaggableFriendUrls(ArrayList<TaggableFriend> friends)
    {
        List<String> taggableFriends = new ArrayList<String>();
        
        for(TaggableFriend friend : friends)
        {
            if (!StringUtil.isNullOrEmpty(friend.getUrl()))
            {
                taggableFriends.add(friend.getUrl());
            }
        }
        return StringUtil.join(taggableFriends.toArray(new String[taggableFriends.size()]), ",");
    }
    
    private static String getTaggableFacebookFriendsUrls(ArrayList<TaggableFriend> friends)
    {
        List<String> taggableFacebookFriends = new ArrayList<String>();
        
        for(TaggableFriend friend : friends)
        {
            if (StringUtil.isNullOrEmpty(friend.getUrl()) && !StringUtil.isNullOrEmpty(friend.getFBID()))
            {
                taggableFacebookFriends.add(friend.getFBID());
            }
        }
        
        return StringUtil.join(taggableFacebookFriends.toArray(new String[taggableFacebookFriends.size()]), ",");
    }
    
    public static void sendStoryUpdatedBroadcast(Context context, String storyUrl)
    {
        Intent intent = new Intent(BROADCAST_EVENT_STORY_UPDATED);
        intent.putExtra("STORY_ID", storyUrl);
        context.sendBroadcast(intent);
    }
    
    
    public synchronized static void addOrUpdateStories(EvnofenApp app, ArrayList<Story> stories)
    {
        StoryProvider.getInstance(app).add(stories);
        
        StoryListProvider storyListProvider = StoryListProvider.getInstance(app);
        ArrayList<StoryListItem> storyListItems = StoryListProvider.convertStoriesToStoryListItems(stories);
        storyListProvider.addOrUpdateStoryListItems(storyListItems);
        
        String currentUserUrl = app.getCurrentUserProvider().getUrl();
        
        // A missing stored time counts as 0, so any story the user belongs to then qualifies.
        Long activeStoryTime = app.getPreferences().getParticipatingInStoryTime() == null ? 0 : app.getPreferences().getParticipatingInStoryTime().getTime();
        
        // Each qualifying story raises activeStoryTime, so after the loop the preferences hold the
        // newest story containing the user; e.g. stored 100 and user stories created at 150 and
        // 120 leave 150.
        for(Story story : stories)
        {
            if (isUserInStory(story.getUsers(), currentUserUrl) && 
                (story.getCreatedAt().getTime() > activeStoryTime))
            {
                activeStoryTime = story.getCreatedAt().getTime();
                
                app.getPreferences().setParticipatingInStoryId(story.getUrl());
                app.getPreferences().setParticipatingInStoryTime(story.getCreatedAt());
            }
        }
    }
    
    /**
     * Membership is decided by equal user URL strings.
     */
    private static boolean isUserInStory(List<User> users, String url)
    {
        for(User user : users)
        {
            if (user.getUrl().equals(url))
            {
                return true;
            }
        }
        return false;
    }
    
    public synchronized static void removeStories(EvnofenApp app, ArrayList<Story> stories)
    {
        StoryListProvider storyListProvider = StoryListProvider.getInstance(app);
        // List items are removed by story URL first, then the stories themselves.
        storyListProvider.removeStoryListItems(getStoryUrls(stories));

        StoryProvider storyProvider = StoryProvider.getInstance(app);
        storyProvider.removeStories(stories);
    }
    
    private static String[] getStoryUrls(ArrayList<Story> stories)
    {
        ArrayList<String> urls = new ArrayList<String>();
        for(Story story : stories)
        {
            urls.add(story.getUrl());
        }
        return urls.toArray(new String[urls.size()]);
    }
    
    /**
     * Rereads the story from StoryProvider rather than taking one as input, so list items reflect
     * whatever comments and photos were just written.
     */
    public synchronized static void createStoryListItemsOfStory(EvnofenApp app, String storyUrl)
    {
        Story story = StoryProvider.getInstance(app).getStory(storyUrl);
        
        ArrayList<Story> stories = new ArrayList<Story>(1);
        stories.add(story);
        
        StoryListProvider storyListProvider = StoryListProvider.getInstance(app);
        ArrayList<StoryListItem> storyListItems = StoryListProvider.convertStoriesToStoryListItems(stories);
        storyListProvider.addOrUpdateStoryListItems(storyListItems);
    }
    
    public synchronized static void addOrUpdateStory(EvnofenApp app, Story story)
    {   
        ArrayList<Story> stories = new ArrayList<Story>(1);
        stories.add(story);
        
        // A story flagged deleted or with no users is removed instead of stored.
        if (story.isDeleted() || story.getUsers().size() == 0)
        {
            removeStories(app, stories);
        }
        else
        {
            addOrUpdateStories(app, stories);
        }
    }
    
    public synchronized static Long addNewComment(EvnofenApp app, Comment comment)
    {
        // The returned id comes from CommentProvider; the story's list items are rebuilt
        // afterwards so they include the new comment.
        Long ret = CommentProvider.getInstance(app).addNewComment(comment);
        
        StoryHelper.createStoryListItemsOfStory(app, comment.getStoryUrl());
        
        return ret;
    }
    
    public synchronized static Long addPhoto(EvnofenApp app, Photo photo)
    {
        Long ret = PhotoProvider.getInstance(app).addPhoto(photo);
        
        StoryHelper.createStoryListItemsOfStory(app, photo.getStoryUrl());
        
        return ret;
    }
    
    public synchronized static long updatePhoto(EvnofenApp app, Photo photo)
    {
        // The row is written under the photo's existing id, then the story's list items are
        // rebuilt; the Long is unboxed into the long return.
        Long ret = PhotoProvider.getInstance(app).addUpdatePhoto(photo, photo.getId());
        
        StoryHelper.createStoryListItemsOfStory(app, photo.getStoryUrl());
        
        return ret;
    }
    
    public synchronized static Story getStory(EvnofenApp app, String url)
    {
        StoryProvider storyProvider = StoryProvider.getInstance(app);
        return storyProvider.getStory(url);
    }
    
    public synchronized static void cleanAllStoryData(EvnofenApp app)
    {
        StoryProvider storyProvider = StoryProvider.getInstance(app);
        storyProvider.cleanAll();
    }
    
    public synchronized static Cursor getActivityList(EvnofenApp app)
    {
        return StoryListProvider.getInstance(app).getStoryListItems();
    }
    
    /**
     * Writes only progress and sync-state code for one photo; PhotoUploadService calls this on
     * every progress step.
     */
    public synchronized static void updatePhotoProgress(EvnofenApp app, Long photoId, int progress, int syncState)
    {
        PhotoProvider.getInstance(app).updatePhotoProgress(photoId, progress, syncState);
    }
    
    public synchronized static void updatePhotoKey(EvnofenApp app, Long photoId, String photoKey)
    {
        PhotoProvider.getInstance(app).updatePhotoKey(photoId, photoKey);
    }
    
    /**
     * Not synchronized; the user is stored before the link to the story is added.
     */
    public static void addStoryUser(Context context, User user, String storyUrl)
    {
        UserProvider.getInstance(context).addOrUpdateUser(user);
        
        StoryUserProvider.getInstance(context).addStoryUser(user, storyUrl);
    }
    
    public synchronized static void updateStoryLikeState(Context context, String storyUrl, Like like)
    {
        // Applies the like's content values to the story row with the given URL.
        StoryProvider.getInstance(context).updateStory(storyUrl, like.getContentValues());
    }
        
}
