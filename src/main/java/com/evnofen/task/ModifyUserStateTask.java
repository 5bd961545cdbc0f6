/*
 * Sends a request that changes a user's state, always passing the shared option map with the API
 * version override. The reply's "user" object is parsed into a User on the background thread. On
 * success the cached entry for that user's URL is evicted and the activity updates its follow
 * display.
 */
package com.evnofen.task;

import com.evnofen.activity.TaskAwareActivity;
import com.evnofen.activity.UserActivity;
import com.evnofen.api.CacheStrategy;
import com.evnofen.model.ApiResponse;
import com.evnofen.model.User;
import com.evnofen.provider.HttpCache;
import com.evnofen.util.HttpMethodType;

import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

public class ModifyUserStateTask extends HttpTask<UserActivity, User> {

    /**
     * A single static map shared by every instance. A change to it affects all later requests.
     */
    private static HashMap optionMap = new HashMap();
    static {
        optionMap.put("OPTION_OVERRIDE_API_VERSION", "2");
    }

    public ModifyUserStateTask(TaskAwareActivity<UserActivity> activityHolder, HttpMethodType httpMethodType, String path, NameValuePair[] params, CacheStrategy cacheStrategy) {
        super(activityHolder, httpMethodType, path, params, cacheStrategy, optionMap);
    }

    @Override
    public User processJson(JSONObject json) {
        return User.fromJSON(json.optJSONObject("user"));
    }

    @Override
    public void handleSuccess(ApiResponse<User> response) {
        if (response.getProcessedResponse() != null) {
            // Evicting this URL makes the next fetch of the user come from the server instead of
            // the pre-change cached copy.
            HttpCache.getInstance(app).removeApiUrl(response.getProcessedResponse().getUrlWithStoryPreview());
            if (activity != null) {
                activity.getActivity().updateUserFollowState(response.getProcessedResponse());
            }
        }
    }

}
