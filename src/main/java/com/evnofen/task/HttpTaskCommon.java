package com.evnofen.task;

import android.util.Log;

import com.evnofen.api.Api;
import com.evnofen.model.ApiResponse;
import com.evnofen.util.Timer;

import java.util.Arrays;

import org.apache.http.NameValuePair;
import org.json.JSONException;

/**
 * Static helpers shared by the HTTP task classes, so that each task class only delegates its
 * background work and result dispatch here.
 */
public class HttpTaskCommon {

    /**
     * Upper bound on calls per task: attempts runs from 0 to 2, so the server is called at most
     * three times.
     */
    private static final int MAX_RETRY = 3;

    /**
     *
     * Shared request logic for the HTTP task classes: executes the call, processes the result and
     * retries 503 responses and failures with increasing delays.
     *
     */
    public static <V> ApiResponse<V> doBackgroundTask(HttpTaskInterface httpTaskInterface) {

        // Counts completed attempts. It is also the key for the back-off switch below, so it must
        // be incremented before that switch runs.
        int attempts = 0;
        while (attempts < MAX_RETRY) {
            try {


                // Measure the time taken to fetch the result from the server
                Timer timer = new Timer();
                // All request parameters come from the task. The same values are reused on every
                // retry.
                ApiResponse<V> response = Api.executeApi(httpTaskInterface.getApp(), httpTaskInterface.getHttpMethodType(), httpTaskInterface.getPath(), httpTaskInterface.getPairs(), httpTaskInterface.getCacheStrategy(), httpTaskInterface.getOptions());
                Log.d(httpTaskInterface.getClass().toString(), timer.finish(httpTaskInterface.getHttpMethodType(), httpTaskInterface.getPath(), "fetching from server"));


                // If any errors occur we don't expect data. If the call succeeded we should have data.
                if (isResponseSuccessful(response)) {
                    // A separate timer, so that the processing time is logged apart from the fetch
                    // time.
                    Timer timer2 = new Timer();

                    if (httpTaskInterface.expectsJson()) {
                        // Parsed here on the background thread, so that handleSuccess on the UI
                        // thread receives a ready value. The cast is unchecked, so processJson
                        // must return the task's V.
                        response.setProcessedResponse((V) httpTaskInterface.processJson(response.getResponseJson()));
                    }
                    // Runs after processJson, so it can use the processed value already stored on
                    // the response.
                    httpTaskInterface.processInBackground(response);
                    Log.d(httpTaskInterface.getClass().toString(), timer2.finish(httpTaskInterface.getApp(), httpTaskInterface.getHttpMethodType(), httpTaskInterface.getPath(), "processing"));
                }
                // only re-try 503 calls; any other response is returned so that the caller can respond logically
                if (attempts >= MAX_RETRY || response.getResponseCode() != 503) {
                    return response;
                }
            } catch (Exception e) {
                // Any exception from the call or from processing is logged and counted as a failed
                // attempt, just like a 503.
                Log.e(httpTaskInterface.getLogTag(), e.toString());

                if (attempts >= MAX_RETRY) {
                    return null;
                }
            }


            // Reached only after a 503 or an exception.
            Log.e(httpTaskInterface.getLogTag(), "Connection Retry # " + attempts);
            attempts++;

            // Back off before the next attempt
            try {
                // The delay triples with each attempt: 3 s after the first, 9 s after the second
                // and 27 s after any later one.
                switch (attempts) {
                    case 1:
                        Thread.sleep(3000);
                        Log.e(httpTaskInterface.getLogTag(), "Sleeping thread for 3 seconds");
                        break;
                    case 2:
                        Thread.sleep(9000);
                        Log.e(httpTaskInterface.getLogTag(), "Sleeping thread for 9 seconds");
                        break;
                    default:
                        Thread.sleep(27000);
                        Log.e(httpTaskInterface.getLogTag(), "Sleeping thread for 27 seconds");
                        break;
                }
            } catch (Exception e) {
                Log.e(httpTaskInterface.getLogTag(), e.toString());
            }
        }

        // A null result makes onPostExecute report the network error code 999.
        Log.e(httpTaskInterface.getLogTag(),"Connection failed after " + attempts + " retries");
        return null;


    }

    /**
     * Runs on the UI thread and calls exactly one handler. The order is: redirect, then success,
     * then 401, then 403, then any other error code.
     */
    public static <V> void onPostExecute(ApiResponse<V> response, HttpTaskInterface httpTaskInterface) {
        // Execute the correct callback depending upon the status of the api response
        if (response == null) {
            // Let's try and log the request info (don't want to log the password ... )
            Log.e(httpTaskInterface.getLogTag(), String.format("ApiResponse == null for request: %s %s %s",
                    httpTaskInterface.getHttpMethodType(),
                    httpTaskInterface.getPath(),
                    (httpTaskInterface.getPairs() == null ? null : pairNames(httpTaskInterface.getPairs()))));
            // 999 is code for network error
            httpTaskInterface.handleError(999, null);
        } else {
            try {
                // A redirect location takes priority, even when the status code is 2xx.
                if (response.getRedirectLocation() != null) {
                    httpTaskInterface.handleRedirect(response);
                } else if (isResponseSuccessful(response)) {
                    httpTaskInterface.handleSuccess(response);
                } else {
                    switch (response.getResponseCode()) {
                        case 401:
                            httpTaskInterface.handleNotAuthorized(response.getResponseCode(), response.getResponseJson());
                            break;
                        case 403:
                            httpTaskInterface.handleForbidden(response.getResponseCode(), response.getResponseJson());
                            break;
                        default:
                            httpTaskInterface.handleError(response.getResponseCode(), response.getResponseJson());
                    }
                }
            } catch (JSONException je) {
                Log.e(httpTaskInterface.getLogTag(), "Error parsing JSON: " + je.toString());
                // 999 is also used for parse failures
                httpTaskInterface.handleError(999, null);
            }
            // TODO error code constants
        }
    }

    // Only the parameter names are logged so that values such as passwords stay out of the log
    private static String pairNames(NameValuePair[] pairs) {
        // Null entries are kept as null, so the names stay lined up with the pairs. For example,
        // [a=1, null] logs as "[a, null]".
        String[] names = new String[pairs.length];
        for (int i = 0; i < pairs.length; i++) {
            names[i] = pairs[i] == null ? null : pairs[i].getName();
        }
        return Arrays.toString(names);
    }

    /**
     * Accepts only 2xx codes. A null response is never successful.
     */
    public static boolean isResponseSuccessful(ApiResponse response) {
        return response != null && response.getResponseCode() >= 200 && response.getResponseCode() < 300;
    }
}
