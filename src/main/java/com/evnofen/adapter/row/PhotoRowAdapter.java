/*
 * Binds photo feed rows in two forms: a large row with the owner's rounded avatar, an
 * orientation-based aspect factor, a share button and upload state, and a small matchbox
 * thumbnail. Each holder is stamped with the model's hash before any asynchronous ImageCache load,
 * and the callbacks receive that holder and model. While the list is flinging or a photo update is
 * pending, both binders show placeholders only and leave isImageSet false. getPhotoView creates or
 * reuses the large row's PhotoViewHolder and delegates to bindNormalPhotoHolder.
 */
package com.evnofen.adapter.row;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnofen.EvnofenApp;
import com.evnofen.R;
import com.evnofen.activity.PhotoShareActivity;
import com.evnofen.activity.UserActivity;
import com.evnofen.adapter.FeedPhotoProcessor;
import com.evnofen.adapter.SafeViewHolder;
import com.evnofen.adapter.StoryDetailAdapter;
import com.evnofen.graphics.drawable.FaceCenterBitmapDrawableFactory;
import com.evnofen.graphics.drawable.RoundedBitmapDrawableFactory;
import com.evnofen.image.callback.MatchboxImageCallback;
import com.evnofen.image.callback.SafeImageCallback;
import com.evnofen.model.Photo;
import com.evnofen.model.StoryListItemPhoto;
import com.evnofen.provider.CurrentUserProvider;
import com.evnofen.util.ImageCache;
import com.evnofen.util.StringUtil;
import com.evnofen.widget.ProportionalImageView;

public class PhotoRowAdapter {
    private static final String LOG_TAG = "PhotoRowAdapter";
    /**
     * Matchbox edge in density-independent units; bindMatchboxHolder multiplies it by the display
     * density to get pixels.
     */
    public static final int MATCHBOX_SIZE = 80;
    
    /**
     * Wraps one ImageView of a large row as a SafeViewHolder so the photo and the avatar can each
     * be handed to their own image callback; hashCode() returns the stamped model hash rather than
     * an identity hash.
     */
    private static class ImageViewHolder implements SafeViewHolder {
        public int hashCode;
        public ImageView imageView;

        @Override
        public ImageView getImageView() {
            return imageView;
        }
        
        @Override
        public int hashCode() {
            return hashCode;
        }
        
        @Override
        public boolean equals(Object o) {
            return (o != null && o.getClass() == PhotoViewHolder.class && ((PhotoViewHolder) o).hashCode == hashCode);
        }
    }
    
    /**
     * Holder for a matchbox thumbnail; frameLayout is shown only for the last position, and
     * textViewMorePhotos is not used by the binder here.
     */
    public static class PhotoViewHolderMatchbox implements SafeViewHolder{
        public FrameLayout frameLayout;
        public TextView textViewMorePhotos;
        public int hashCode;
        boolean isImageSet = false;//used for the scrolling optimization
        public ImageView imageView;

        @Override
        public int hashCode() {
            return hashCode;
        }
        
        @Override
        public boolean equals(Object o) {
            return (o != null && o.getClass() == PhotoViewHolder.class && ((PhotoViewHolder) o).hashCode == hashCode);
        }
        
        @Override
        public ImageView getImageView() {
            return imageView;
        }        
    }
    
    /**
     * Holder tagged on large photo rows by getPhotoView; photoImage and userAvatar are created
     * with the holder so getPhotoView only fills in their views, and all three hash stamps get the
     * same photo hash on each bind.
     */
    public static class PhotoViewHolder {
        FrameLayout frameLayout;//for the margin and smart loading logic
        TextView retryButton;
        ImageView progressImageView;
        Button shareButton;
        ImageViewHolder photoImage = new ImageViewHolder();
        ImageViewHolder userAvatar = new ImageViewHolder();
        int hashCode;
        public boolean isImageSet = false;//used for the scrolling optimization
        
        public ProportionalImageView getPhotoImage(){
            // The cast relies on getPhotoView storing the ProportionalImageView found in the row
            // layout.
            return (ProportionalImageView) photoImage.getImageView();
        }
        
        public ImageView getProgressImageView() {
            return progressImageView;
        }
        
        public SafeViewHolder getPhotoViewHolder() {
            return photoImage;
        }
        
        public Button getShareButton(){
            return shareButton;
        }
        
        public TextView getRetryButton(){
            return retryButton;
        }
    }
    
    /**
     * Resets the stamp and isImageSet, shows the placeholder, then picks the image source: the
     * local file when the model has no remote URL but has a local one, otherwise the remote URL
     * loaded through a face-centering factory sized to the matchbox.
     */
    public static void bindMatchboxHolder(Context context, FeedPhotoProcessor feedPhotoProcessor, PhotoViewHolderMatchbox viewHolder, StoryListItemPhoto model, boolean isLastPosition) {
        viewHolder.hashCode = model.hashCode();
        // Cleared first so a recycled holder does not report an image from its previous model; it
        // becomes true only once a load has been started.
        viewHolder.isImageSet = false;

        if (isLastPosition) {
            viewHolder.frameLayout.setVisibility(View.VISIBLE);
        }
        else {
            viewHolder.frameLayout.setVisibility(View.GONE);
        }

        // The placeholder goes in before any load so that, when none starts, a recycled thumbnail
        // does not keep its previous model's image.
        viewHolder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        viewHolder.imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.bg_activity_matchbox_placeholder));
        
        // Images are only loaded while the list is not flinging and no photo update is pending
        if (feedPhotoProcessor.getScrollState() != AbsListView.OnScrollListener.SCROLL_STATE_FLING && !feedPhotoProcessor.isPendingPhotosUpdate()) {
            // A local file is used only when there is no remote URL yet, as for a pending upload;
            // if starting that load throws, it is logged at debug level and isImageSet stays
            // false.
            if ((model.getPhotoImageUrl() == null) && model.getPhotoLocalImageUrl() != null) {
                try {
                    viewHolder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    ImageCache.getInstance(context).loadDrawable(model.getPhotoLocalImageUrl(), new MatchboxImageCallback(viewHolder, model));
                    viewHolder.isImageSet = true;
                } catch(Exception e) {
                    Log.d(LOG_TAG, "Could not load/set the local image file for a pending upload picture\n" + e.getMessage());
                }
            } else {
                // Converts dp to pixels with truncation: at density 1.5, 80 becomes 120; at 1.33,
                // 106.4 becomes 106.
                int dimension_matchbox = (int) (MATCHBOX_SIZE * context.getResources().getDisplayMetrics().density);

                ImageCache.getInstance(context, FaceCenterBitmapDrawableFactory.getInstance(dimension_matchbox)).loadDrawable(model.getPhotoImageUrl(), new MatchboxImageCallback(viewHolder, model));
                viewHolder.isImageSet = true;
            }
        }
    }

    /**
     * A new row is inflated into parent without attaching it and tagged with a fresh
     * PhotoViewHolder, while a recycled row reuses the holder from its tag; binding always happens
     * afterwards.
     */
    public static View getPhotoView(final Photo photo, View convertView, ViewGroup parent, FeedPhotoProcessor feedPhotoProcessor, boolean isLastPosition){
        PhotoViewHolder viewHolder;

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            convertView = inflater.inflate(R.layout.row_photo_large, parent, false);

            viewHolder = new PhotoViewHolder();
            viewHolder.photoImage.imageView = (ProportionalImageView) convertView.findViewById(R.id.row_photo_image_view);
            viewHolder.progressImageView = (ImageView) convertView.findViewById(R.id.row_photo_image_view_progress);
            viewHolder.frameLayout = (FrameLayout) convertView.findViewById(R.id.row_photo_image_view_margin);
            viewHolder.shareButton = (Button) convertView.findViewById(R.id.row_photo_image_share_button);
            viewHolder.userAvatar.imageView = (ImageView) convertView.findViewById(R.id.row_user_avatar_image_view);
            viewHolder.retryButton = (TextView) convertView.findViewById(R.id.row_photo_text_view_retry);//same for upload and download
            convertView.setTag(viewHolder);
        }
        else {
            viewHolder = (PhotoViewHolder) convertView.getTag();
        }
        
        bindNormalPhotoHolder(parent.getContext(), feedPhotoProcessor, viewHolder, photo, isLastPosition);

        return convertView;
    }

    /**
     * Stamps all three hashes, sets the aspect factor, wires the click and placeholder, starts the
     * avatar load, and then, unless the list is flinging or an update is pending, starts the photo
     * load from the local file for pending uploads or from the 320x480 URL otherwise.
     */
    public static void bindNormalPhotoHolder(final Context context, FeedPhotoProcessor feedPhotoProcessor, PhotoViewHolder viewHolder, final Photo photo, boolean isLastPosition) {
        viewHolder.hashCode = photo.hashCode();
        viewHolder.photoImage.hashCode = photo.hashCode();
        viewHolder.userAvatar.hashCode = photo.hashCode();
        viewHolder.isImageSet = false;

        // Orientation 1 gives factor 2/3 and orientation 0 gives 3/2; any other value only logs.
        // With a zero width or height the factor falls back to 3/2.
        if (photo.getWidth() != 0 && photo.getHeight() != 0) {
            if (photo.getOrientation() == 1) {
                viewHolder.getPhotoImage().setHeightProportionToWidthFactor(2.0f/3.0f);
            } else if (photo.getOrientation() == 0) {
                viewHolder.getPhotoImage().setHeightProportionToWidthFactor(3.0f/2.0f);
            }
            else {
                Log.e(LOG_TAG, "This case (ORIENTATION_PORTRAIT) should currently not happen.");
            }
            viewHolder.getPhotoImage().invalidate();
        }
        else {
            Log.e(LOG_TAG, "Unable to get width and height of image, assuming PORTRAIT: " + photo.getUrl());
            viewHolder.getPhotoImage().setHeightProportionToWidthFactor(3.0f/2.0f);
        }

        if (isLastPosition) {
            viewHolder.frameLayout.setVisibility(View.VISIBLE);
        } else {
            viewHolder.frameLayout.setVisibility(View.GONE);
        }
        
        // Tapping the photo opens UserActivity with the photo's user under the USER extra; the
        // listener is replaced on every bind so it refers to the current photo.
        viewHolder.photoImage.getImageView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, UserActivity.class);
                intent.putExtra("USER", photo.getUser());
                context.startActivity(intent);
            }
        });
        
        // setting a dummy image to avoid view recycle issue
        viewHolder.photoImage.getImageView().setImageDrawable(context.getResources().getDrawable(R.drawable.bg_activity_image_placeholder));
        
        // The avatar loads regardless of scroll state, through the small rounded-avatar factory,
        // and only when the photo has a user with an image URL.
        if (photo.getUser() != null) {
            if (photo.getUser().getImageUrl() != null) {
                ImageCache.getInstance(context, RoundedBitmapDrawableFactory.SMALL_ROUNDED_AVATAR_DRAWABLE_FACTORY).loadDrawable(photo.getUser().getImageUrl(), new SafeImageCallback(viewHolder.userAvatar, photo));
            }
        }
        // Photos are only loaded while the list is not flinging and no photo update is pending
        if (feedPhotoProcessor.getScrollState() != AbsListView.OnScrollListener.SCROLL_STATE_FLING && !feedPhotoProcessor.isPendingPhotosUpdate()) {
            viewHolder.retryButton.setVisibility(View.GONE);
            // A pending upload hides the share button; if starting the load throws, the error is
            // logged, isImageSet stays false and the upload glyph is not set.
            if (!StringUtil.isNullOrEmpty(photo.getLocalPhotoFile())) {//for pending uploads
                viewHolder.shareButton.setVisibility(View.GONE);
                try {
                    ImageCache.getInstance(context).loadDrawable(photo.getLocalPhotoFile(), new SafeImageCallback(viewHolder.photoImage, photo));//instructed to do the job asynchronously.
                    viewHolder.isImageSet = true;
                    //the photo upload glyth is not set asynchronously
                    StoryDetailAdapter.setPhotoUploadGlyth(context, viewHolder, photo.getUploadProcess(), photo.getId(), photo.getSyncState().getCode());                        
                } catch(Exception e) {
                    Log.d(LOG_TAG, "Could not load/set the local image file for a pending upload picture\n" + e.getMessage());
                }
            //for downloads
            } else {
                ImageCache.getInstance(context).loadDrawable(photo.getPhotoUrlSet().getHighRes320x480(), new SafeImageCallback(viewHolder.photoImage, photo));//instructed to do the job asynchronously.
                // For downloads the progress image is hidden as soon as the load is started.
                viewHolder.getProgressImageView().setVisibility(View.GONE);
                viewHolder.isImageSet = true;
                CurrentUserProvider currentUserProvider = ((EvnofenApp)context.getApplicationContext()).getCurrentUserProvider();
                // Share photo button
                if (photo.getUser() != null        // Sanity check
                      && !currentUserProvider.isCurrentUserNull()    // Are we logged in?
                      && currentUserProvider.getUrl().equals(photo.getUser().getUrl())    // Is this current user's photo?
                    ) {
                    // The listener is set only in this branch; the button is hidden for another
                    // user's photo, when nobody is logged in, and for pending uploads.
                    viewHolder.shareButton.setVisibility(View.VISIBLE);
                    
                    viewHolder.shareButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, PhotoShareActivity.class);
                            intent.putExtra("PHOTO_ID", photo.getId());
                            context.startActivity(intent);
                        }
                    });                    
                }
                else {
                    viewHolder.shareButton.setVisibility(View.GONE);                    
                }
            }//for downloads
        }
    }
}
