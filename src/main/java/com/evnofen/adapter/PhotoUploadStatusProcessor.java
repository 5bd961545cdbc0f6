/*
 * Carries photo upload progress from any thread to the handler's thread, then redraws the matching
 * list row there. postUpdatePhoto packs the photo id, progress and sync state into a Message;
 * ProgressHandler unpacks it and calls updatePhoto on the processor stored in msg.obj. updatePhoto
 * searches only the rows currently on screen. At progress 100 it reloads the photo's URLs from
 * PhotoProvider before updating the upload glyph.
 */
package com.evnofen.adapter;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.evnofen.EvnofenApp;
import com.evnofen.adapter.row.PhotoRowAdapter;
import com.evnofen.model.Photo;
import com.evnofen.provider.PhotoProvider;

public class PhotoUploadStatusProcessor {
	private static final String LOG_TAG = PhotoUploadStatusProcessor.class.getSimpleName();

	/**
	 * The class is static and receives the processor through msg.obj, so the handler holds no
	 * implicit reference to an outer instance.
	 */
	private static class ProgressHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MESSAGE_PROGRESS_UPDATE:
					PhotoUploadStatusProcessor processor = (PhotoUploadStatusProcessor) msg.obj;
					processor.updatePhoto(msg.getData().getLong(PHOTO_ID), msg.getData().getInt(PROGRESS), msg.getData().getInt(SYNCSTATE));
					break;
			}
		}
	}

	private final EvnofenApp app;
	private final ListView listView;
	private final ListAdapter listAdapter;

	/**
	 * Built without a Looper argument, the handler binds to the constructing thread's looper. The
	 * processor must therefore be created on the UI thread for updatePhoto to touch views.
	 */
	private final Handler progressHandler = new ProgressHandler();

	private static final String PROGRESS = "PROGRESS";
	private static final String PHOTO_ID = "PHOTO_ID";
	private static final String SYNCSTATE = "SYNCSTATE";
	private static final int MESSAGE_PROGRESS_UPDATE = 1;

	public PhotoUploadStatusProcessor(ListView listView, ListAdapter listAdapter, EvnofenApp app) {
		this.listView = listView;
		this.listAdapter = listAdapter;
		this.app = app;
	}

	/**
	 * Updates are applied in the order they are sent. They are not thinned out, as a queued update
	 * may belong to another photo and hold its completion.
	 */
	public void postUpdatePhoto(long photoId, int progress, int syncState) {
		final Message msg = progressHandler.obtainMessage(MESSAGE_PROGRESS_UPDATE, this);
		Bundle bundle = new Bundle();
		bundle.putLong(PHOTO_ID, photoId);
		bundle.putInt(PROGRESS, progress);
		bundle.putInt(SYNCSTATE, syncState);
		msg.setData(bundle);
		progressHandler.sendMessage(msg);
	}

	/**
	 * Child i of the ListView maps to adapter position firstVisible + i; for example, with first
	 * visible 10, child 2 is item 12. The search stops at the first match, and photos that are off
	 * screen are ignored.
	 */
	private void updatePhoto(long photoId, int progress, int syncState) {
		int firstVisible = listView.getFirstVisiblePosition();

		for (int i = 0, cnt = listView.getChildCount(); i < cnt; i++) {
			View v = listView.getChildAt(i);
			if (listAdapter.getItem(firstVisible + i) instanceof Photo) {
				Photo photo = (Photo) listAdapter.getItem(firstVisible + i);
				if (photo.getId() == photoId) {
					final PhotoRowAdapter.PhotoViewHolder holder = ((PhotoRowAdapter.PhotoViewHolder) v.getTag());
					// 100 means the upload has completed
					if (progress == 100) {
						// Copies the stored URL and URL set into the in-list Photo, so the row
						// shows the uploaded image when it is rebound.
						final Photo reloadedPhoto = PhotoProvider.getInstance(app).getPhoto(photoId);
						photo.setUrl(reloadedPhoto.getUrl());
						photo.setPhotoUrlSet(reloadedPhoto.getPhotoUrlSet());
					}
					StoryDetailAdapter.setPhotoUploadGlyth(listView.getContext(), holder, progress, photoId, syncState);
					break;
				}
			}
		}
		listView.invalidate();
	}

}
