// Stand-in for the Facebook Android SDK's FacebookError: an error the sign-in service reports.
package com.facebook.android;

public class FacebookError extends RuntimeException {
}
