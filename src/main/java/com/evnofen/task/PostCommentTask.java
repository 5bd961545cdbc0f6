/*
 * Posts a comment message to a story URL with the API version forced to 2, parses the returned
 * comment, stores it locally and broadcasts that the story changed. The storing step is a static
 * synchronized method, so it can also be called without a task, and all callers run it one at a
 * time.
 */
package com.evnofen.task;

import com.evnofen.EvnofenApp;
import com.evnofen.api.CacheStrategy;
import com.evnofen.model.ApiResponse;
import com.evnofen.model.Comment;
import com.evnofen.provider.CommentProvider;
import com.evnofen.service.StoryHelper;
import com.evnofen.util.HttpMethodType;

import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class PostCommentTask extends HttpTaskMinimal<Comment> {
    /**
     * Shared by every instance and passed as the task options; the override key asks for API
     * version 2.
     */
    static HashMap optionMap = new HashMap();
    static {
        optionMap.put("OPTION_OVERRIDE_API_VERSION", "2");
    }

    /**
     * The id of the story this comment is posted to, kept by each task.
     */
    private String storyId;
    /**
     * Local id that replaces the id parsed from the response before the comment is stored.
     */
    private long commentId;

    public PostCommentTask(EvnofenApp app, String storyUrl, String message, String storyId, long commentId) {
        // The message is the only form parameter, sent as "message".
        super(app, HttpMethodType.POST,  storyUrl, new NameValuePair[]{new BasicNameValuePair("message", message)}, CacheStrategy.IGNORE_CACHE_STRATEGY, optionMap);
        this.storyId = storyId;
        this.commentId = commentId;
    }

    @Override
    public Comment processJson(JSONObject result) {
        // If the response has no "comment" object, optJSONObject yields null and that null goes to
        // Comment.fromJson.
        return Comment.fromJson(result.optJSONObject("comment"), storyId);
    }

    @Override
    public void handleSuccess(ApiResponse<Comment> result) {
        handleCommentSuccess(getApp(), result.getProcessedResponse(), storyId, commentId);
    }

    public synchronized static void handleCommentSuccess(EvnofenApp app, Comment newComment, String storyId, long commentTempId) {
        // Overwriting the id makes addUpdateComment work on the caller's local id rather than the
        // server's.
        newComment.setId(commentTempId);
        CommentProvider provider = CommentProvider.getInstance(app);
        provider.addUpdateComment(newComment);

        StoryHelper.sendStoryUpdatedBroadcast(app, storyId);
    }
}
