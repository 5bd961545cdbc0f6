/*
 * Shares one photo through the ShareActivity screen. adjustUI hides the foursquare and add-photo
 * buttons and shows the preview image. onResume looks up the photo from the PHOTO_ID extra and
 * loads its 320x480 preview, and doPost sends the form to the photo's URL plus "/share". The
 * chosen services come from the stored twitter and facebook preferences.
 */
package com.evnofen.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.evnofen.R;
import com.evnofen.model.Photo;
import com.evnofen.provider.PhotoProvider;
import com.evnofen.util.ImageCache;
import com.evnofen.util.ImageViewSafeImageCallback;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class PhotoShareActivity extends ShareActivity {
	private Photo photo;
	
	@Override
	protected void adjustUI() {
		final ImageButton foursquareButton = (ImageButton) findViewById(R.id.share_button_foursquare);
		foursquareButton.setVisibility(View.GONE);
		
		Button photoButton = (Button) findViewById(R.id.share_button_photo_add);
		photoButton.setVisibility(View.GONE);
		
		ImageView photoView = (ImageView) findViewById(R.id.share_photo);
		photoView.setVisibility(View.VISIBLE);
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// The photo is looked up again on every resume, so it is set before doPost can use it;
		// getLong gives 0 when PHOTO_ID is absent.
		Long id = getIntent().getExtras().getLong("PHOTO_ID");
		photo = PhotoProvider.getInstance(getApp()).getPhoto(id);
		
		// photo preview
		if (photo.getPhotoUrlSet() != null && photo.getPhotoUrlSet().getHighRes320x480() != null) {
	        ImageCache.getInstance(this).loadDrawable(
	        		photo.getPhotoUrlSet().getHighRes320x480(), 
	        		new ImageViewSafeImageCallback((ImageView) findViewById(R.id.share_photo)));
		}
	}
	
	@Override
	protected void doPost(BasicNameValuePair[] postParams) {
		new PostShareToEvnofenTask(this, photo.getUrl() + "/share", (NameValuePair[]) postParams).execute();
	}
	
	@Override
	protected String getSelectedServices() {
		// Builds a comma-separated list: both preferences on gives "twitter,facebook", only
		// facebook gives "facebook", and none gives the empty string.
		String services = "";
		if (getApp().getPreferences().shouldPostToTwitter()) {
			services += "twitter";
		}
		
		if (getApp().getPreferences().shouldPostToFacebook()) {
			if (services.length() > 0) {
				services += ",";
			}
			services += "facebook";
		}
		
		return services;
	}

	@Override
	protected boolean areShareServicesSelected() {
		return (getApp().getPreferences().shouldPostToTwitter() || getApp().getPreferences().shouldPostToFacebook());
	}
}
