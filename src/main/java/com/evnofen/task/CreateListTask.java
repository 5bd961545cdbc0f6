/*
 * Creates a new list from SpotActivity with a POST to "/lists" carrying a name and a description,
 * using API version 2 and skipping the cache. On success it evicts the current user's cached lists
 * and shows a toast. If the response held a list, it then starts an AddSpotToListTask so the
 * activity's current spot is added to the new list. An adding dialog is shown while the request
 * runs.
 */
package com.evnofen.task;

import android.widget.Toast;

import com.evnofen.R;
import com.evnofen.activity.SpotActivity;
import com.evnofen.api.CacheStrategy;
import com.evnofen.model.ApiResponse;
import com.evnofen.model.ListModel;
import com.evnofen.provider.HttpCache;
import com.evnofen.util.DialogUtil;
import com.evnofen.util.HttpMethodType;

import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class CreateListTask extends HttpTask<SpotActivity, ListModel> {

    private static HashMap options = new HashMap();

    static {
        options.put("OPTION_OVERRIDE_API_VERSION", "2");
    }
    
    public CreateListTask(SpotActivity activityHolder, String name, String details) {
        super(activityHolder, HttpMethodType.POST, "/lists", constructPairs(name, details), CacheStrategy.IGNORE_CACHE_STRATEGY, options);
    }

    private static NameValuePair[] constructPairs(String name, String details) {
        // Both pairs are always sent, and a null details value is passed as the description as it
        // is, unlike AddSpotToListTask, which omits a null description.
        return new BasicNameValuePair[] {
            new BasicNameValuePair("name", name),
            new BasicNameValuePair("description", details)
        };
    }
    
    @Override
    public void handleSuccess(ApiResponse<ListModel> result) {
        // nuke the user's list url, as it's probably had this one added to it      
        HttpCache.getInstance(getApp()).removeApiUrl(getApp().getCurrentUserProvider().getListsUrl());
        Toast.makeText(getApp(), R.string.list_added, Toast.LENGTH_SHORT).show();
        
        // When the "list" object is missing or cannot be parsed, no spot is added, though the
        // cache eviction and toast above have already happened.
        if (result.getProcessedResponse() != null) {
            // No description is passed, so this follow-up PUT carries no parameters.
            new AddSpotToListTask(activity.getApp(), activity.getActivity().getSpot(), result.getProcessedResponse(), null)
                .execute();
        }
    }
    
    @Override
    protected void handlePreExecuteUI() {
        super.handlePreExecuteUI();
        activity.getActivity().showDialog(DialogUtil.DIALOG_ADDING);
    }
    
    @Override
    protected void handlePostExecuteUI() {
        super.handlePostExecuteUI();
        activity.getActivity().removeDialog(DialogUtil.DIALOG_ADDING);
    }

    @Override
    public ListModel processJson(JSONObject jsonResult) {
        return ListModel.fromJSON(jsonResult.optJSONObject("list"));
    }
}
