/*
 * Collects TrackingEvent objects in memory in a lazily created singleton. track appends to the
 * queue and pushAndStop writes it to a file and drops the instance. The instance keeps the
 * EvnofenApp from the getInstance call that created it.
 */
package com.evnofen.service;

import android.util.Log;

import com.evnofen.EvnofenApp;
import com.evnofen.model.TrackingEvent;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * Queues app events as TrackingEvent records until pushAndStop.
 */
public class EvnofenEventTrackingService
{
    private static final String LOG_TAG = "EvnofenEventTrackingService";
    private static final String EVENTS_FILE = "tracking_events.json";

    private static EvnofenEventTrackingService instance = null;

    private final EvnofenApp app;
    /**
     * Touched only inside synchronized methods of this instance.
     */
    private final List<TrackingEvent> events = new ArrayList<TrackingEvent>();

    private EvnofenEventTrackingService(EvnofenApp app)
    {
        this.app = app;
    }

    public synchronized static EvnofenEventTrackingService getInstance(EvnofenApp app)
    {
        if (instance == null)
        {
            instance = new EvnofenEventTrackingService(app);
        }
        return instance;
    }

    /**
     * A caller still holding an instance after pushAndStop keeps appending to that detached queue.
     */
    public synchronized void track(Class<?> source, String eventName)
    {
        events.add(new TrackingEvent(source, eventName));
    }

    /**
     * The code names no endpoint for events, so they are kept locally: appended to a file in the
     * app's files dir, one JSON object a line. The next getInstance starts a new queue.
     */
    public synchronized void pushAndStop()
    {
        instance = null;
        try
        {
            // Opened in append mode, so earlier pushes stay in the file.
            FileWriter writer = new FileWriter(new File(app.getFilesDir(), EVENTS_FILE), true);
            try
            {
                for (TrackingEvent event : events)
                {
                    // Writes one JSON object and a newline per event, in tracking order.
                    writer.write(event.getJSONObject().toString() + "\n");
                }
            }
            finally
            {
                writer.close();
            }
            // Cleared only after every write and the close succeed; on failure the events stay in
            // this already detached instance.
            events.clear();
        }
        catch (Exception e)
        {
            Log.e(LOG_TAG, "Error keeping tracking events", e);
        }
    }
}
