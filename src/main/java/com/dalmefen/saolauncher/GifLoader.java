/*
 * Reads a named asset into bytes on a background thread, then sets those bytes as the image view's
 * source. The asset path is the first argument given when the task runs.
 */
package com.dalmefen.saolauncher;

import android.content.res.AssetManager;

import com.dalmefen.saolauncher.view.Converters;
import com.dalmefen.saolauncher.view.ImageViewEx;

public class GifLoader extends SAOTask<String, String, byte[]> {

	private final ImageViewEx mImageView;
	private final AssetManager mAssets;

	public GifLoader(AssetManager assets, ImageViewEx view){
		mImageView = view;
		mAssets = assets;
	}

	@Override
	protected byte[] doInBackground(String... params) {
		return Converters.assetToByteArray(mAssets, params[0]);
	}

	@Override
	protected void onPostExecute(byte[] result) {
		super.onPostExecute(result);
		mImageView.setSource(result);
	}
}
