/*
 * Started with execute(imageView): doInBackground keeps the view, then opens url and decodes the
 * stream on a worker thread, and onPostExecute sets the result on the main thread.
 */
package com.pelvavo.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

/**
 * Loads the picture at url off the main thread and sets it on the ImageView.
 */
public class IconAsyncTask extends AsyncTask<ImageView, Void, Bitmap> {
	private String url;
	private ImageView imageView;

	public IconAsyncTask(String url) {
		this.url = url;
	}

	@Override
	protected Bitmap doInBackground(ImageView... views) {
		// Only the first view passed to execute is used.
		imageView = views[0];
		try {
			InputStream in = new URL(url).openStream();
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		// A failed download or undecodable data gives null, which leaves the view's current image
		// in place.
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		}
	}
}
