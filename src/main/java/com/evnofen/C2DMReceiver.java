package com.evnofen;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.google.android.c2dm.C2DMBaseReceiver;
import com.google.android.c2dm.C2DMessaging;
import com.evnofen.service.sync.NotificationSyncService;
import com.evnofen.service.sync.PushRegistrationScheduledNetworkService;
import com.evnofen.service.sync.StoryListSyncService;
import com.evnofen.util.StringUtil;

import java.io.IOException;

import org.json.JSONObject;

/**
 * Receives push registration results and push messages.
 * On Android 8 or higher the device is registered for push notifications.
 */
public class C2DMReceiver extends C2DMBaseReceiver {
    /**
     * TAG and LOG_TAG hold the same text; this class logs with LOG_TAG.
     */
    static final String TAG = "C2DMReceiver";
    private static final String LOG_TAG = "C2DMReceiver";

    /**
     * Constructor.
     */
    public C2DMReceiver() {
        // Name handed to the base receiver.
        super("C2DMReceiver");
    }
    
    /**
     * Called when registration or unregistration fails. 
     * @param errorId the error name.
     */
    @Override 
    public void onError(String errorId) {
        Log.e(LOG_TAG, "Push notification registration error: " + errorId);
    }

    /**
     * Called when a cloud messaging message is received.
     * 
     * @param context application context.
     * @param intent the intent including additional extras such as extras/values.
     */
    @Override 
    protected void onMessage(Context context, Intent intent) {
    	// The "message" extra holds a JSON payload; a missing or empty value gets the warning
    	// below.
    	String message = intent.getExtras().getString("message");
    	
    	try {
    		if (!StringUtil.isNullOrEmpty(message)) {
	    		// Malformed JSON throws here and lands in the catch below, so a bad push is only
	    		// logged.
	    		JSONObject payload = new JSONObject(message);
	    		
	            // * payload = { "pull": "notifications" } or payload = { "pull": "stories" } *
	    		if (payload.has("pull")) {
		    		// Only "notifications" and "stories" start a sync; other values and payloads
		    		// without "pull" are ignored.
		    		String action = payload.optString("pull");
		    		// A time gap of 0 starts the service whenever it is not already marked
		    		// running.
		    		if (action.equals("notifications")) {
		    			((EvnofenApp)getApplication()).maybeStartService(
		    					NotificationSyncService.class, 0);
		    		} else if (action.equals("stories")) {     
		    			((EvnofenApp)getApplication()).maybeStartService(
	                            StoryListSyncService.class, 0);
		    		}
	    		}
    		} else {
    			Log.w(LOG_TAG, "Received a notification with a null extra");
    		}
    	} catch (Exception e) {
    		Log.e(LOG_TAG, "Exception occurred while processing push notification.", e);
    	}
    }
    
    /**
     * Called with the registration id that is used to identify the device
     * for push notifications.
     * @param context app's context.
     * @param registrationId the registration id from c2dm.
     * @throws IOException if a problem occurs.
     */
    @Override 
    public void onRegistered(Context context, String registrationId) throws IOException {
    	// The base receiver handles the id first, then it is forwarded to the server.
    	super.onRegistered(context, registrationId);
        
        // Send the c2dm registration id to the server through a service.
        Intent sendRegistrationInfoIntent = new Intent(
                this, PushRegistrationScheduledNetworkService.class);
        // Extra key that the registration service reads the id from.
        sendRegistrationInfoIntent.putExtra(
                "C2DM_REGISTRATION_ID", registrationId);
        startService(sendRegistrationInfoIntent);
    }
    
    /**
     * Refreshes this device's registration for push notifications.
     * 
     * @param evnofenApp evnofen application.
     */
    public static void refreshAppC2DMRegistrationState(EvnofenApp evnofenApp) {
    	// We don't support notifications in Android versions < 8
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            // Skipped below API level 8, so those devices never register.
            C2DMessaging.register(evnofenApp, "push-sender@sender.example");
        }
    }
}
