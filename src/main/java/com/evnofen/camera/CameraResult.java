/*
 * Serializable, read-only pair of an image URI string and an orientation in degrees, 0 or 90 when
 * built by CameraImageSupplier.
 */
package com.evnofen.camera;

import java.io.Serializable;

public class CameraResult implements Serializable{
	private String uri;
	private int orientation;
	
	public CameraResult(String uri, int orientation){
		this.uri = uri;
		this.orientation = orientation;
	}

	public String getUri() {
		return uri;
	}
	
	public int getOrientation(){
		return orientation;
	}

}
