/*
 * Searches the server for spots around a position and then hands the display over to
 * FetchLocalSpotTask. processJson stores the nearby spots that come back in SpotsProvider under a
 * timestamp. handleSuccess then starts a local task with that timestamp, so the list is rebuilt
 * from the stored rows. The refresh button is told when the request starts and when it ends.
 */
package com.evnofen.task;

import android.widget.EditText;

import com.evnofen.R;
import com.evnofen.activity.RefreshTaskAwareActivity;
import com.evnofen.activity.SpotSelectionActivity;
import com.evnofen.api.CacheStrategy;
import com.evnofen.model.ApiResponse;
import com.evnofen.model.Spot;
import com.evnofen.model.SpotListingModel;
import com.evnofen.provider.SpotsProvider;
import com.evnofen.util.HttpMethodType;
import com.evnofen.util.StringUtil;
import com.evnofen.widget.RefreshButton;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class FetchRemoteSpotsTask extends RefreshableHttpTask<SpotSelectionActivity, SpotListingModel> {

  private String remoteSearchValue;
  /**
   * Stays 0 when the response has no nearby spots, which makes the follow-up local task use its
   * near-location queries instead of the timestamp query.
   */
  private long updatedAt;

  public FetchRemoteSpotsTask(RefreshTaskAwareActivity<SpotSelectionActivity> activity, double latitude, double longitude, double accuracy, String searchValue) {
    super(activity, HttpMethodType.GET, "/spots", constructPairs(latitude, longitude, accuracy, searchValue), CacheStrategy.IGNORE_CACHE_STRATEGY);
    this.remoteSearchValue = searchValue;
  }

  /**
   * The accuracy is sent as the radius. Example: 52.5, 13.4, 100.0 and "cafe" give lat=52.5,
   * lng=13.4, radius=100.0 and q=cafe; a null or empty search leaves out q.
   */
  private static NameValuePair[] constructPairs(double latitude, double longitude, double accuracy, String searchValue) {
    List<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
    pairs.add(new BasicNameValuePair("lat", Double.toString(latitude)));
    pairs.add(new BasicNameValuePair("lng", Double.toString(longitude)));
    pairs.add(new BasicNameValuePair("radius", Double.toString(accuracy)));
    if (!StringUtil.isNullOrEmpty(searchValue)) {
      pairs.add(new BasicNameValuePair("q", searchValue));
    }
    return pairs.toArray(new NameValuePair[pairs.size()]);
  }

  @Override
  public SpotListingModel processJson(JSONObject response) {
    SpotListingModel spotListingModel = new SpotListingModel(response);
    if (spotListingModel.getNearbySpots().size() > 0) {
      Spot[] spotsArray = spotListingModel.getNearbySpots().toArray(new Spot[spotListingModel.getNearbySpots().size()]);
      updatedAt = new Date().getTime();
      SpotsProvider.getInstance(app).add(updatedAt , spotsArray);
    }
    return spotListingModel;
  }

  @Override
  public void handleSuccess(ApiResponse<SpotListingModel> response) {
    if (activity != null && response.getProcessedResponse() != null) {
      SpotListingModel spotListingModel = response.getProcessedResponse();
      EditText searchSpotEditText = (EditText) activity.getActivity().findViewById(R.id.bl_spot_search_text);
      // The search text is read again from the field and trimmed, so the local query uses what is
      // typed now; the remote query's own value only decides wasRemoteSearch.
      String searchValue = searchSpotEditText.getText().toString().trim();
      // wasNoResultsQuery is true when the server returned no nearby spots, which keeps the search
      // row out of the local list.
      FetchLocalSpotTask task = new FetchLocalSpotTask(activity.getActivity(), updatedAt, searchValue,
              spotListingModel.getNearbySpots().size() == 0,  !StringUtil.isNullOrEmpty(remoteSearchValue));
      task.execute();
    }
  }
  
  @Override
  protected void handlePreExecuteUI() {
    super.handlePreExecuteUI();
    RefreshButton refreshButton = (RefreshButton) activity.getActivity().findViewById(R.id.bl_spot_search_refresh);
    refreshButton.addTask();
  };

  @Override
  protected void handlePostExecuteUI() {
    super.handlePostExecuteUI();
    RefreshButton refreshButton = (RefreshButton) activity.getActivity().findViewById(R.id.bl_spot_search_refresh);
    refreshButton.removeTask();
  }
}
