/*
 * Builds the spot picker list for SpotSelectionActivity from spots stored on the device.
 * doInBackground runs two SpotsProvider queries, one with the visited flag true and one with it
 * false, and keeps both cursors in fields. The base class then removes the task and calls
 * handlePostExecuteUI, which merges those cursors with one-row marker cursors and binds the result
 * to the list view. handlePreExecuteUI and handlePostExecuteUI show and hide the loading frame
 * around this work.
 */
package com.evnofen.task;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.evnofen.R;
import com.evnofen.activity.SpotSelectionActivity;
import com.evnofen.activity.TaskAwareActivity;
import com.evnofen.adapter.StoryActivityAdapter;
import com.evnofen.provider.SpotsProvider;
import com.evnofen.util.GeoLocation;
import com.evnofen.util.StringUtil;

public class FetchLocalSpotTask extends EvnofenAsyncTask {
  public static final String ROW_COLUMN_ID = "_id";
  public static final String ROW_COLUMN_TYPE = "type";
  public static final String ROW_COLUMN_QUERY = "query";
  SpotsProvider spotsProvider;

  Cursor visitedSpots;

  Cursor notVisitedSpots;
  
  private boolean wasNoResultsQuery;
  private boolean wasRemoteSearch;
  
  private String searchValue;

  /**
   * Zero selects the near-location queries; any other value selects the queries by last-updated
   * timestamp.
   */
  private long updateTS;
  
  public FetchLocalSpotTask(TaskAwareActivity acc) {
    this(acc, 0, null, false, false);
  }

  public FetchLocalSpotTask(TaskAwareActivity acc, String searchValue ) {
    this(acc, 0, searchValue, false, false);
  }

  public FetchLocalSpotTask(TaskAwareActivity acc, long updateTS, String searchValue, boolean wasNoResultsQuery,
      boolean wasRemoteSearch ) {
    super(acc);
    this.spotsProvider = SpotsProvider.getInstance(acc.getApp());
    this.updateTS = updateTS;
    this.searchValue = searchValue;
    this.wasNoResultsQuery = wasNoResultsQuery;
    this.wasRemoteSearch= wasRemoteSearch;
  }

  @Override
  protected Object doInBackground(Object... params) {
    // Both queries use the app's current coordinates as read when the task runs.
    GeoLocation location = GeoLocation.fromDegrees(((TaskAwareActivity<SpotSelectionActivity>)activity).getApp().
        getCurrentCoordinates().getValue().getLatitude() ,
      ((TaskAwareActivity<SpotSelectionActivity>)activity).getApp().
        getCurrentCoordinates().getValue().getLongitude());
    // The results are kept in fields rather than returned, because the list is built later in
    // handlePostExecuteUI; the return value is always null.
    if (updateTS != 0) {
      visitedSpots = spotsProvider.getSpotsByLastUpdatedTimeStamp(
          location, updateTS, true, searchValue);
      notVisitedSpots = spotsProvider.getSpotsByLastUpdatedTimeStamp(
          location, updateTS, false, searchValue);
    } else {
      visitedSpots = spotsProvider.getSpotsNearLocation(location, true, searchValue);
      notVisitedSpots = spotsProvider.getSpotsNearLocation(location, false, searchValue);
    }
    return null;
  }
  
  @Override
  protected void handlePreExecuteUI() {
    super.handlePreExecuteUI();
    SpotSelectionActivity spotSelectionActivity = ((TaskAwareActivity<SpotSelectionActivity>) activity).getActivity();
    // The loading frame is shown when the activity has no spots yet, or for a remote-search or
    // timestamped refresh, so a list that is already filled gets the indicator only in those
    // cases.
    if (!spotSelectionActivity.hasSpots() || wasRemoteSearch || updateTS != 0) {
      ViewGroup dataInputLayout = (ViewGroup) ((TaskAwareActivity<SpotSelectionActivity>) activity).getActivity().findViewById(R.id.list_view_layout);
      View loadingFrame = dataInputLayout.findViewById(R.id.loading_list_frame);
      if (loadingFrame != null) {
        loadingFrame.setVisibility(View.VISIBLE);
      }
    }
  }
  @Override
  protected void handlePostExecuteUI() {
    super.handlePostExecuteUI();
    SpotSelectionActivity spotSelectionActivity = ((TaskAwareActivity<SpotSelectionActivity>) activity).getActivity();
    Cursor merge = constructCursor();
    // A null or empty merged cursor leaves the current adapter in place; only a non-empty one
    // replaces the adapter and marks the activity as having spots.
    if (merge != null && merge.getCount() > 0) { //we have something
      spotSelectionActivity.setHasSpots(true);
      ListView listView = (ListView) ((TaskAwareActivity<SpotSelectionActivity>) activity).getActivity().findViewById(R.id.list_view);
      listView.setAdapter(new StoryActivityAdapter(((TaskAwareActivity<SpotSelectionActivity>) activity).getActivity(), merge));
      SpotSelectionActivity.bind(listView, merge,
              ((TaskAwareActivity<SpotSelectionActivity>) activity).getActivity() , ((TaskAwareActivity<SpotSelectionActivity>) activity).getApp());
    }
    // The frame is hidden only once the activity has spots, so it stays visible after a fetch that
    // found nothing for an activity that never had spots.
    if (spotSelectionActivity.hasSpots()) {
      ViewGroup dataInputLayout = (ViewGroup) ((TaskAwareActivity<SpotSelectionActivity>) activity).getActivity().findViewById(R.id.list_view_layout);
      View loadingFrame = dataInputLayout.findViewById(R.id.loading_list_frame);
      if (loadingFrame != null) {
        loadingFrame.setVisibility(View.INVISIBLE);
      }
    }
  }

  private Cursor constructCursor() {
    // Each marker cursor holds one row with _id 1 and a type value of 2, 3 or 4, and it reaches
    // the adapter inside the merged cursor next to the spot rows.
    MatrixCursor checkedHeaderRoot = new MatrixCursor(new String[]{ROW_COLUMN_ID, ROW_COLUMN_TYPE});
    checkedHeaderRoot.addRow(new Object[]{1, 2});
    MatrixCursor checkedHeaderWildCard = new MatrixCursor(new String[]{ROW_COLUMN_ID, ROW_COLUMN_TYPE});
    checkedHeaderWildCard.addRow(new Object[]{1, 3});
    MatrixCursor addSpotRow = new MatrixCursor(new String[]{ROW_COLUMN_ID, ROW_COLUMN_TYPE});
    addSpotRow.addRow(new Object[]{1, 4});
    MatrixCursor searchSpotRow;
    // totalRows counts cursors, not rows: two for each non-empty result set (its marker plus the
    // results), one for the search row and one for the trailing row, so the array is sized
    // exactly. Example: 3 visited, 0 not visited and remote search true give 2 + 1 = 3 entries:
    // the type-2 marker, the visited spots and the type-4 row.
    int totalRows = 0;
    if (visitedSpots.getCount() > 0) {
      totalRows+=2;
    }
    if (notVisitedSpots.getCount() > 0) {
      totalRows+=2;
    }
    boolean addSearchSpotRow = false;
    // The search row, with type 5 and the query text, is added only when both result sets are
    // empty, the query is non-empty and wasNoResultsQuery is false. Example: query "cafe", no
    // results and remote search true give two entries, the search row and then the type-4 row.
    if (totalRows == 0 && searchValue != null && !StringUtil.isNullOrEmpty(searchValue) && !wasNoResultsQuery) {
      totalRows++;
      addSearchSpotRow = true;
    }
    if (wasRemoteSearch) {
      totalRows++;
    }
    Cursor[] finalSpotData = new Cursor[totalRows];
    int insertCursor = 0;
    if (visitedSpots.getCount() > 0) {
      finalSpotData[insertCursor++] = checkedHeaderRoot;
      finalSpotData[insertCursor++] = visitedSpots;
    }
    if (notVisitedSpots.getCount() > 0) {
      finalSpotData[insertCursor++] = checkedHeaderWildCard;
      finalSpotData[insertCursor++] = notVisitedSpots;
    }
    if (addSearchSpotRow) {
      searchSpotRow = new MatrixCursor(new String[]{ROW_COLUMN_ID, ROW_COLUMN_TYPE, ROW_COLUMN_QUERY});
      searchSpotRow.addRow(new Object[]{1, 5, searchValue});
      finalSpotData[insertCursor++] = searchSpotRow;
    }
    if (wasRemoteSearch) {
      // This is always the last slot, so insertCursor is not advanced.
      finalSpotData[insertCursor] = addSpotRow;
    }
    return finalSpotData.length > 0 ?  new MergeCursor(finalSpotData) : null;
  }
}
