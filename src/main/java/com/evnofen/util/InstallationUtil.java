/*
 * Keeps one id per installation. The first call writes a random UUID to a file in the app's files
 * dir. The file is read once and its value held in a static field for the life of the process.
 */
package com.evnofen.util;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

public class InstallationUtil {

    private static final String LOG_TAG = "InstallationUtil";
    private static final String INSTALLATION = "INSTALLATION";
    /**
     * Cached after the first successful read; after a failure it stays null, so the next call
     * tries the file again.
     */
    private static String sId = null;

    /**
     * A random id for this installation, written to the files dir on the first call. Returns null
     * when the file can't be read or written.
     */
    public synchronized static String id(Context context) {
        if (sId == null) {
            File installation = new File(context.getFilesDir(), INSTALLATION);
            try {
                if (!installation.exists()) {
                    // Written with the platform default charset and read back with the same one.
                    FileUtil.writeBytesToFile(installation, UUID.randomUUID().toString().getBytes());
                }
                sId = new String(FileUtil.getBytesFromFile(installation));
            } catch (IOException e) {
                Log.e(LOG_TAG, "Error reading installation id", e);
            }
        }
        return sId;
    }
}
