/*
 * Fixes two distinct int ids, 2 for check-ins and 1 for photo uploads.
 */
package com.evnofen.constants;

public class NotificationCode {
    public static final int CHECKIN_NOTIFICATION = 2;
    public static final int PHOTO_UPLOAD_ID = 1;
}
