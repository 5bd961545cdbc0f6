/*
 * Starts the camera through an image-capture intent and turns its answer into a CameraResult
 * holding an image URI string and an orientation. startImageAcquisition runs first. When external
 * storage is mounted, it inserts a media-store row with title, description and current latitude
 * and longitude, and hands that row's URI to the camera as its output. The two listed models get
 * no output URI, and null is returned for them. handleCameraResult then takes the result code and
 * a URI, and swaps a null URI, or a row with null size, for the newest photo in the media store.
 */
package com.evnofen.camera;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.evnofen.R;
import com.evnofen.activity.EvnofenActivity;
import com.evnofen.constants.RequestCode;
import com.evnofen.model.CurrentCoordinates;
import com.evnofen.util.DialogUtil;

import java.io.File;

public class CameraImageSupplier {
    public static final String BITMAP_DATA = "data";
    private static final String LOG_TAG = "CameraImageSupplier";

    // Device models whose camera intent is started without an output URI.
    private static final String DROIDX = "DROIDX";

    private static final String DROID2 = "DROID2";
    
    /**
     * Returns null unless resultCode is RESULT_OK. An empty or null uri falls back to the newest
     * photo in the media store; if that lookup fails too, null is returned.
     */
    public static CameraResult handleCameraResult(int resultCode, Activity activity, Uri uri){
	CameraResult sendTo = null;
	if(resultCode == Activity.RESULT_OK){
		String uriStr = null;
		// A null uri, which startImageAcquisition returns on the two listed models, counts as
		// empty here, so the newest stored photo is used.
		if(isUriAnEmptyImage(uri, activity)){
			Uri imageUri = obtainLatestPhoto(activity);
			if (imageUri == null) {
				return null;
			}
			uriStr = imageUri.toString();
			Log.e(LOG_TAG, "URI was empty, obtained latest photo: " + uri);
		} else {
			uriStr = uri.toString();
			Log.d(LOG_TAG, "URI was non-empty: " + uri);
		}
		// Orientation is read from the display when the result arrives, not when the photo was
		// taken.
		sendTo = new CameraResult( uriStr, computeOrientation(activity));
	}else{
		Log.d(LOG_TAG, "Result reported is not RESULT_OK");
	}
	return sendTo;
}

    /**
     * True for a null uri or a matching row whose SIZE is null; false when no row matches, SIZE is
     * set, or the query throws, so any error keeps the given uri.
     */
    private static boolean isUriAnEmptyImage(Uri uri, Activity activity) {
	 boolean isEmpty = true;
	    if(uri != null) {
	    	Cursor cursor = null;
	    	try {
	    		// The id is the final path segment, e.g. a content URI ending in /42 gives "42".
	    		String mediaId = uri.getLastPathSegment();
	    		
	    		String[] projection = { MediaStore.Images.Media._ID, MediaStore.Images.Media.SIZE, MediaStore.Images.Media.DATA };
        		String where = MediaStore.Images.Media._ID + " = ?";
            	// The last path segment is matched against the _ID column, so a content URI
            	// ending in a numeric id finds its row.
            	cursor = activity.getContentResolver().query( MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, where, new String[] {mediaId}, null); 
	  
	    		
	    		// A null cursor makes getCount throw, and the catch below then yields false.
	    		if (cursor.getCount() > 0) { 
	    			cursor.moveToFirst();
	        		// Column 1 is SIZE in the projection above; reordering that projection changes
	        		// which column is tested.
	        		int nonEmptyColIndex = 1;
	        		if (cursor.isNull(nonEmptyColIndex)) {
	        			isEmpty = true;
	        		} else {
	        			isEmpty = false;
	        		}
	    		} else {
	    			isEmpty = false;
	    		}
	    	} catch (Exception e) {
	    		Log.e(LOG_TAG, "Exception occured in querying image", e);
	    		isEmpty = false;
	    	} finally {
	    		if (cursor != null) {
	    			cursor.close();
	    		}
	    	}
	    }
	    return isEmpty;
}

public static Uri startImageAcquisition(String title, EvnofenActivity activity){
		Uri imageUri = null;
		if(!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
			// Dialog shown when external storage is not mounted
			activity.showDialog(DialogUtil.DIALOG_ERROR_NO_SD_CARD);
		} else {
			CurrentCoordinates coords = activity.getApp().getCurrentCoordinates();
			ContentValues contentValues = constructValues(title, coords, activity);
			
			// The model check ignores case; on the two listed models the intent carries no output
			// extra and null is returned.
			if(!Build.MODEL.equalsIgnoreCase(DROIDX) && !Build.MODEL.equalsIgnoreCase(DROID2)){
				// If the insert fails this is null, and the camera is still started with a null
				// output extra.
				imageUri = constructImageUri(activity, contentValues);
				new CameraIntent(imageUri).startActivity(activity);
			} else {
				new CameraIntent().startActivity(activity);
			}
		}
		return imageUri;
	}

    /**
     * Returns the new row's URI, or null after showing an error dialog if the insert throws.
     */
    private static Uri constructImageUri(Activity context, ContentValues contentValues) {
	Uri imageUri = null;
	try{
		ContentResolver cr = context.getContentResolver();
		imageUri = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
	}catch(Exception e){
		// Dialog shown when the image entry could not be created
		context.showDialog(DialogUtil.DIALOG_ERROR_INSERTING_TO_SD_CARD);		
	}
	
	return imageUri;
    }

    private static ContentValues constructValues(String title,
	    CurrentCoordinates coords, Context context) {
	ContentValues values = new ContentValues();
	values.put(MediaStore.Images.Media.TITLE, title);
	values.put(MediaStore.Images.Media.DESCRIPTION, context.getString(R.string.media_store_description_for_photo));
	// getValue() on the current coordinates must not be null here, or this throws before any row
	// is inserted and nothing is started.
	values.put(MediaStore.Images.ImageColumns.LATITUDE, coords.getValue().getLatitude());
	values.put(MediaStore.Images.ImageColumns.LONGITUDE, coords.getValue().getLongitude());
	return values;
    }

    /**
     * Sorts by DATE_ADDED descending and takes the first row's file path, returning a file URI
     * rather than a content URI. With no rows, moveToFirst fails, the read throws and null is
     * returned.
     */
    private static Uri obtainLatestPhoto(Context context) {
	    Cursor cursor = null;
	    try {
	    	ContentResolver cr = context.getContentResolver();
	    	String[] projection = {MediaStore.Images.Media._ID, MediaStore.Images.Media.SIZE, MediaStore.Images.ImageColumns.DATE_ADDED, MediaStore.Images.Media.DATA};
	    	String sortOrder = MediaStore.Images.ImageColumns.DATE_ADDED + " DESC";
	    	cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, sortOrder);
	    	cursor.moveToFirst();
	    	String filePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
	    	Log.d("obtainLatestPhoto", filePath);
	    	File file = new File(filePath);
	    	return Uri.fromFile(file);
	    } catch (Exception e) {
	    	Log.e(LOG_TAG, "Error obtaining latest photo", e);
	    } finally {
	    	if (cursor != null) {
	    		cursor.close();
	    	}
	    }
	    return null;
    }
    
    /**
     * Returns 90 when the display is taller than wide, else 0; e.g. 480x800 gives 90 and 800x480
     * gives 0. A square reading is retried once through the window service, and if it is still
     * square the result is 0.
     */
    private static int computeOrientation(Activity context) {
	 int orientation;
	   Display defaultDisplay = context.getWindowManager().getDefaultDisplay();
	   int height = defaultDisplay.getHeight();
       int width = defaultDisplay.getWidth();
       if (height == width) {
               // Square result: ask the window service's display instead
               WindowManager windowManager =
                       (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
               defaultDisplay = windowManager.getDefaultDisplay();
               height = defaultDisplay.getHeight();
               width = defaultDisplay.getWidth();                
       }
       if(height > width ){
           orientation = 90;
           Log.d(LOG_TAG, "Detected PORTRAIT orientation");
       } else {
           orientation = 0;
           Log.d(LOG_TAG, "Detected LANDSCAPE orientation");
       }
              return orientation;
}
    
    private static class CameraIntent extends Intent {
        CameraIntent(Uri targetUri){
            super(MediaStore.ACTION_IMAGE_CAPTURE);
            super.putExtra(MediaStore.EXTRA_OUTPUT, targetUri);
        }
        
        CameraIntent(){
        	super(MediaStore.ACTION_IMAGE_CAPTURE);
        }
        
        void startActivity(Activity activity){
            // Request code 100 lets the activity's result handler tell this capture apart from
            // other requests.
            activity.startActivityForResult(this, RequestCode.IMAGE_CAPTURE_REQUEST_CODE);
        }
    }
}
