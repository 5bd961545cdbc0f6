/*
 * Checks that terminating the app writes its tracked events, the onTerminate event from EvnofenApp
 * among them, to tracking_events.json in the files directory.
 */
package com.evnofen.service;

import com.evnofen.EvnofenTestCase;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertTrue;

public class TrackingTest extends EvnofenTestCase {

    /** When the app ends, its tracked events, the end itself among them, are kept on the device. */
    @Test
    public void appEndKeepsTheTrackedEvents() throws Exception {
        app.onTerminate();
        String kept = new String(Files.readAllBytes(new File(app.getFilesDir(), "tracking_events.json").toPath()), "UTF-8");
        // On failure the message is the file's contents.
        assertTrue(kept, kept.contains("\"name\":\"onTerminate\"") && kept.contains("\"controller\":\"EvnofenApp\""));
    }
}
