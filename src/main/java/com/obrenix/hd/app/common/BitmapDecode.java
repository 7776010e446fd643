package com.obrenix.hd.app.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapDecode {
	// Decode a byte[] into a bitmap scaled down towards the requested size
		public static Bitmap decodeSampledBitmapFromByteArray(byte[] data, int offset, int length, int reqWidth, int reqHeight) {

		    // First pass only reads the image width and height
		    final BitmapFactory.Options options = new BitmapFactory.Options();
		    // With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels
		    // are allocated.
		    options.inJustDecodeBounds = true;
		    BitmapFactory.decodeByteArray(data, offset, length, options);

		    options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

		    // Second pass decodes the pixels using the computed inSampleSize
		    options.inJustDecodeBounds = false;

		    return BitmapFactory.decodeByteArray(data, offset, length, options);  
		}
		
		/*
		 * Computes the sample size for decoding a bitmap
		 * 
		 * */
		public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		    final int height = options.outHeight;
		    final int width = options.outWidth;
		    int inSampleSize = 1;

		    // An image that fits the requested size on both sides keeps a sample size of 1.
		    if (height > reqHeight || width > reqWidth) {

		        final int heightRatio = Math.round((float) height / (float) reqHeight);
		        final int widthRatio = Math.round((float) width / (float) reqWidth);

		        // Use the smaller ratio so both sides stay at least the requested size
		        inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
		    }
		    return inSampleSize;
		}

}
