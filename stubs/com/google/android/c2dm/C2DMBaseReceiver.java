// Stand-in for the C2DM push client's base service: hands REGISTRATION intents to onRegistered/onError, RECEIVE to onMessage.
package com.google.android.c2dm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import java.io.IOException;

public abstract class C2DMBaseReceiver extends IntentService {
    static final String REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    static final String RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    static final String EXTRA_REGISTRATION_ID = "registration_id";

    public C2DMBaseReceiver(String senderId) {
        super(senderId);
    }

    protected abstract void onMessage(Context context, Intent intent);

    public abstract void onError(String errorId);

    public void onRegistered(Context context, String registrationId) throws IOException {
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (RECEIVE.equals(intent.getAction())) {
            onMessage(this, intent);
        } else if (REGISTRATION.equals(intent.getAction())) {
            String error = intent.getStringExtra("error");
            try {
                // A reply carrying only unregistered reaches onRegistered with a null id here; the
                // C2DM client calls onUnregistered instead.
                if (error == null) {
                    onRegistered(this, intent.getStringExtra(EXTRA_REGISTRATION_ID));
                }
            } catch (IOException e) {
                error = e.toString();
            }
            if (error != null) {
                onError(error);
            }
        }
    }
}
