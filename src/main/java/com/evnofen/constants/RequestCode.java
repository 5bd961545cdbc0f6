/*
 * Int request codes; IMAGE_CAPTURE_REQUEST_CODE (100) is the one CameraImageSupplier passes to
 * startActivityForResult.
 */
package com.evnofen.constants;

public class RequestCode {

    public static final int IMAGE_CAPTURE_REQUEST_CODE = 100;
    public static final int REQUEST_CODE_GET_IMAGE = 4;
	public static final int CONFIGURE_THIRD_PARTY_SERVICE_CODE = 3;

}
