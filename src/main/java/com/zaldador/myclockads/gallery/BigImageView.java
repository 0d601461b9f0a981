/*
 * Draws one square image centred in the view, taken either from a drawable resource when resID is
 * above zero or from an image file path, with resID checked first. The owner sets these public
 * fields and calls invalidate, and onDraw picks the source each time it runs. File images are
 * first decoded at reduced size by decodeFile, then cropped to their centred square and scaled to
 * the view's shorter side.
 */
package com.zaldador.myclockads.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.View;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class BigImageView extends View {
	
	
	public String bmpPath;
	public int resID;
	
	public BigImageView(Context context) {
		super(context);
	}
	
	 @Override
	    public void onDraw(Canvas canvas) {
		if (resID > 0) {
			BitmapDrawable bmpDraw= (BitmapDrawable)getResources().getDrawable(resID);
			Bitmap bmp = bmpDraw.getBitmap();
			// The side is the shorter of measured width and height, so a 480x800 view gets a 480
			// square drawn at (0, 160).
			int hei = getMeasuredHeight();
			if (hei > getMeasuredWidth())
				hei = getMeasuredWidth();
	    	bmp = Bitmap.createScaledBitmap(bmp, hei, hei, true);
	    	canvas.drawBitmap(bmp, (getMeasuredWidth() - bmp.getScaledWidth(canvas)) / 2, (getMeasuredHeight() - bmp.getScaledHeight(canvas)) / 2, null);
	    	// Scaling to the bitmap's own size hands back the drawable's shared bitmap, which stays.
	    	if (bmp != bmpDraw.getBitmap() && !bmp.isRecycled())
	    		bmp.recycle();
		} else if (bmpPath != null) {
	    	int hei = getMeasuredHeight();
			if (hei > getMeasuredWidth())
				hei = getMeasuredWidth();
			Bitmap bmp;
			
			// If decoding runs out of memory, the file is decoded again at one quarter of its size
			// per side, then at one eighth.
			try {
				bmp = decodeFile(new File(bmpPath));
			} catch (OutOfMemoryError e) {
				try {
					BitmapFactory.Options options=new BitmapFactory.Options();
					options.inSampleSize = 4;
					bmp = BitmapFactory.decodeFile(bmpPath, options);
				} catch (OutOfMemoryError e2) {
					BitmapFactory.Options options=new BitmapFactory.Options();
		    		options.inSampleSize = 8;
					bmp = BitmapFactory.decodeFile(bmpPath, options);
				}
			}
			if (bmp != null) {
				// crop the centred square, then scale it to the view
				int bmin = bmp.getHeight();
				if (bmin > bmp.getWidth())
					bmin = bmp.getWidth();
				// The crop offsets centre the square: a 600x400 bitmap gives bmin 400 and starts
				// at x 100, y 0.
				bmp = Bitmap.createBitmap(bmp, (bmp.getWidth() - bmin) / 2, (bmp.getHeight() - bmin) / 2, bmin, bmin);
				bmp = Bitmap.createScaledBitmap(bmp, hei, hei, false);
				canvas.drawBitmap(bmp, (getMeasuredWidth() - bmp.getScaledWidth(canvas)) / 2, (getMeasuredHeight() - bmp.getScaledHeight(canvas)) / 2, null);
			}
		}
	 }
	 
	 private Bitmap decodeFile(File f){
	        Bitmap b = null;
	        int IMAGE_MAX_SIZE = getMeasuredWidth();
	        try {	      
	        	//Decode image size
	            BitmapFactory.Options o = new BitmapFactory.Options();
	            o.inJustDecodeBounds = true;
	            
	            FileInputStream fis = new FileInputStream(f);
	            BitmapFactory.decodeStream(fis, null, o);
	            fis.close();
	            
	            int scale = 1;
	            // The sample factor is 2 raised to the rounded base-2 log of the size ratio. With
	            // a view 480 wide and a 2000-pixel side, 2000/480 is about 4.17, log2 rounds to 2,
	            // and scale is 4.
	            if (o.outHeight > IMAGE_MAX_SIZE || o.outWidth > IMAGE_MAX_SIZE) {
	                //round the downscale factor to the nearest power of 2
	                scale = (int)Math.pow(2, (int) Math.round(Math.log(IMAGE_MAX_SIZE / (double) Math.max(o.outHeight, o.outWidth))/Math.log(0.5)));

	            }
	            
	            Log.e("ABCD", String.valueOf(scale));
	            //Decode with inSampleSize
	            BitmapFactory.Options o2 = new BitmapFactory.Options();
	            o2.inSampleSize = scale;
	            fis = new FileInputStream(f);
	            b = BitmapFactory.decodeStream(fis, null, o2);
	            fis.close();
	        } catch (IOException e) {
	        }
	        // Returns null when the file cannot be opened or read.
	        return b;
	    }
}
