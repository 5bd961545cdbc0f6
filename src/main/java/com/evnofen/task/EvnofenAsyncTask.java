package com.evnofen.task;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.evnofen.EvnofenApp;
import com.evnofen.activity.TaskAwareActivity;

/**
 * Base async task bound to a TaskAwareActivity.
 * 
 * 
 * @param <T>
 *          the activity type the task is bound to.
 * @param <Params>
 *          manages parameters for the async task.
 * @param <Progress>
 *          manages onProgress for the async task.
 * @param <Result>
 *          manages the result type for the async task.
 */
public abstract class EvnofenAsyncTask<T extends Activity, Params, Progress, Result>
        extends AsyncTask<Params, Progress, Result> {

  /**
   * Ties AsyncTask callbacks to the activity's task list.
   */
  private static final String LOG_TAG = "EvnofenAsyncTask";
  public TaskAwareActivity<T> activity;
  protected final EvnofenApp app;

  /**
   * Default Constructor
   *
   * @param activity
   */
  public EvnofenAsyncTask(TaskAwareActivity<T> activity) {
    this.activity = activity;
    app = activity.getApp(); // create a local reference to the app
  }

  /**
   * On post execute remove task from activity list of tasks and any post execution routine tasks.
   *
   * @param result result data from doInBackground
   */
  @Override
  protected void onPostExecute(Result result) {
    super.onPostExecute(result);
    try {
      // Removal comes before the UI hook, so an exception in the hook cannot leave the task
      // registered.
      if (activity != null) {
        activity.removeTask(this);
        handlePostExecuteUI();
      }
    } catch (Exception e) {
      // Exceptions are logged and swallowed so a detached or destroyed activity does not crash the
      // UI thread.
      Log.e(LOG_TAG, "An exception occured during postExecute " + e);
    }
  }

  /**
   * On cancelled remove tasks from activity list of tasks.
   */
  @Override
  protected void onCancelled() {
    super.onCancelled();
    try {
      if (activity != null) {
        activity.removeTask(this);
        // The post-execute hook also runs on cancel, so subclasses undo their pre-execute UI
        // changes either way.
        handlePostExecuteUI();
      }
    } catch (Exception e) {
      Log.e(LOG_TAG, "An exception occured during onCancelled " + e);
    }
  }

  protected void handlePostExecuteUI() {
  }

  /**
   * On pre execute add task to activity list of tasks and run any pre execution routine tasks.
   * 
   */
  @Override
  protected void onPreExecute() {
    super.onPreExecute();
    try {
      if (activity != null) {
        // Registering the task lets the activity track it, and removal happens in onPostExecute or
        // onCancelled.
        activity.addTask(this);
        handlePreExecuteUI();
      }
    } catch (Exception e) {
      Log.e(LOG_TAG, "An exception occured during preExecute " + e);
    }
  }

  protected void handlePreExecuteUI() {}

  /**
   * Set an activity that is currently running in the UI thread
   * 
   * @param evnofenActivity
   */
  public void setActivity(TaskAwareActivity evnofenActivity) {
    this.activity = evnofenActivity;
  }
}
