/*
 * Lets the user pick an image file from external storage as the clock face, showing thumbnails in
 * a gallery and the selected image large in a BigImageView. onCreate records the display size,
 * then setImageList walks the storage tree through listFiles and ImageFileFilter. It collects jpg,
 * bmp and png files and sorts them newest first into imagePathList. The adapter and the selection
 * listener index that list by gallery position, and thumbnails decoded at a quarter of the display
 * height are cached by position in imagesList. Pressing OK stores the selected path in shared
 * preferences and finishes with RESULT_OK.
 */
package com.zaldador.myclockads.gallery;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.zaldador.myclockads.DrawClock;
import com.zaldador.myclockads.R;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class MyClockGallerySDCardActivity extends Activity {
	/**
	 * Holds absolute image paths, newest first, and a gallery position is an index into this list.
	 */
	private List<String> imagePathList = new ArrayList<String>();
	/**
	 * Thumbnail cache keyed by gallery position, filled lazily by getImage.
	 */
	private HashMap<Integer, Bitmap> imagesList = new HashMap<Integer, Bitmap>();
	/**
	 * Files found by listFiles before sorting, cleared at the start of each scan.
	 */
	private List<File> imgFiles = new ArrayList<File>();
	private BigImageView bigImageView = null;
	public int displayWidth, displayHeight;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gallery_sdcard);
        
        Log.d("PATH", Environment.getDataDirectory().getAbsolutePath());
        Log.d("PATH", Environment.getDownloadCacheDirectory().getAbsolutePath());
        Log.d("PATH", Environment.getExternalStorageDirectory().getAbsolutePath());
        Log.d("PATH", Environment.getRootDirectory().getAbsolutePath());
        
        WindowManager manager = getWindowManager();
		Display d = manager.getDefaultDisplay();
		displayWidth = d.getWidth();
		displayHeight = d.getHeight();
		
        // Any Throwable from the scan or gallery setup is shown in a dialog listing each stack
        // frame's method and line. onCreate then still goes on to wire the OK button.
        try {
        setImageList();
        
        Gallery gallery = (Gallery) findViewById(R.id.gallerySDCard);
        ImageAdapter imageAdapter = new ImageAdapter(this);
        gallery.setAdapter(imageAdapter);
        
        gallery.setOnItemSelectedListener(new Gallery.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
				if (bigImageView == null) {
					bigImageView = new BigImageView(MyClockGallerySDCardActivity.this);
					bigImageView.resID = 0;
					bigImageView.bmpPath = imagePathList.get(position);
					LinearLayout image1 = (LinearLayout)findViewById(R.id.image_sdcard);
					// The layout's existing children are removed before the preview is added on
					// first selection.
					image1.removeAllViews();
					image1.addView(bigImageView);
				} else {
					bigImageView.resID = 0;
					bigImageView.bmpPath = imagePathList.get(position);
					bigImageView.invalidate();
				}
			}
			public void onNothingSelected(AdapterView<?> arg0) {
			}

		});
        } catch (Throwable t) {
        	StackTraceElement[] se = t.getStackTrace();
			String str = "";
    		for (int i = 0; i < se.length; i++) {
    			str += se[i].getMethodName() + ":" + se[i].getLineNumber() + "\n";
    		}
    		new AlertDialog.Builder(this).setMessage("Error Message:"+t.getMessage()+"\n" + str).show();
        }
        Button btnOk = (Button)findViewById(R.id.gallerySDCardOkButton);
        btnOk.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				Gallery gallery = (Gallery) findViewById(R.id.gallerySDCard);
				// With no selection the position is negative and nothing is saved, but the
				// activity still returns RESULT_OK.
				if (gallery.getSelectedItemPosition() >= 0) {
					SharedPreferences preferences = getSharedPreferences(DrawClock.PREFS_PKG, MODE_PRIVATE);
					
					SharedPreferences.Editor editor = preferences.edit();
					// SDCARD marks the choice as a file, stored by its absolute path.
					editor.putString("PRO_NAME_RESTYPE", "SDCARD");
					editor.putString("PRO_NAME_SDFILEPATH", imagePathList.get(gallery.getSelectedItemPosition()));
		        	editor.commit();
				}
				setResult(RESULT_OK);
				 finish();
			}
		});
    }
    
 @Override public void onDestroy() {
	 super.onDestroy();
	 
	 if (imgFiles != null)
		 imgFiles.clear();
	 if (imagesList != null)
		 imagesList.clear();
	 if (imagePathList != null)
		 imagePathList.clear();
 }
    
    public class ImageAdapter extends BaseAdapter {
        int mGalleryItemBackground;
        private Context mContext;

        
        public ImageAdapter(Context c) {
            mContext = c;
            TypedArray a = c.obtainStyledAttributes(R.styleable.Gallery);
            mGalleryItemBackground = a.getResourceId(0, 0);
            a.recycle();
        }

        public int getCount() {
            return imagePathList.size();
        }

        /**
         * Decodes a fresh bitmap on each call, bypassing the thumbnail cache.
         */
        public Object getItem(int position) {
        	return decodeFile(new File(imagePathList.get(position)));
        }

        public long getItemId(int position) {
        	return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView i = new ImageView(mContext);
            i.setImageBitmap(getImage(position));
            i.setScaleType(ImageView.ScaleType.FIT_XY);
            int sideLen = 100;
            if (((MyClockGallerySDCardActivity)mContext).displayHeight > 0)
            	sideLen = ((MyClockGallerySDCardActivity)mContext).displayHeight / 4;
            i.setLayoutParams(new Gallery.LayoutParams(sideLen, sideLen));
            i.setBackgroundResource(mGalleryItemBackground); //set gallery item background
            return i;
        }
        
        // thumbnails are decoded once and cached by position
        private Bitmap getImage(int pos){
     	   Bitmap bm;
     	   // A null result from a failed decode is cached too, since containsKey is then true, so
     	   // that file is not decoded again.
     	   if(imagesList.containsKey(pos))
     		   bm =imagesList.get(pos); 
     	   else{
     		  bm =decodeFile(new File(imagePathList.get(pos)));
     		 imagesList.put(pos, bm);
     	   }
     	   return bm;
        }
    }
    
    private Bitmap decodeFile(File f){
        Bitmap b = null;
        // The target size is a quarter of the display height, matching the thumbnail side set in
        // getView. With an 800-high display and a 3200-pixel image side, 3200/200 is 16, log2 is
        // 4, and the sample factor is 16.
        int IMAGE_MAX_SIZE = displayHeight / 4;
        try {
        	
            //Decode image size
            BitmapFactory.Options o = new BitmapFactory.Options();
            // The first pass reads only the dimensions into outWidth and outHeight without
            // allocating pixels, so the stream is reopened for the real decode.
            o.inJustDecodeBounds = true;
            FileInputStream fis = new FileInputStream(f);
            BitmapFactory.decodeStream(fis, null, o);
            fis.close();
            
            int scale = 1;
            if (o.outHeight > IMAGE_MAX_SIZE || o.outWidth > IMAGE_MAX_SIZE) {
                //round the downscale factor to the nearest power of 2
                scale = (int)Math.pow(2, (int) Math.round(Math.log(IMAGE_MAX_SIZE / (double) Math.max(o.outHeight, o.outWidth))/Math.log(0.5)));
            }

            //Decode with inSampleSize
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;
            fis = new FileInputStream(f);
            b = BitmapFactory.decodeStream(fis, null, o2);
            fis.close();
        } catch (IOException e) {
        }
        // Returns null if the file cannot be opened or read.
        return b;
    }
    
    private void setImageList() throws Exception {
		
		// The scan runs only while the path list is empty, so a repeated call keeps the earlier
		// result.
		if (imagePathList.size() == 0) {
			imgFiles.clear();
	        if (!Environment.getExternalStorageState().equals("removed")) {
	        	
	        	String sdcardDir = Environment.getExternalStorageDirectory().getAbsolutePath();
	    		// If the top-level directory has no matching entries, or nothing was collected, a
	    		// toast reports it and the list stays empty.
	    		if (!listFiles(sdcardDir) || imgFiles == null || imgFiles.size() == 0) {
	    			Toast.makeText(this, "no image found" , Toast.LENGTH_LONG).show();
	    			return;
	    		}
	    		Collections.sort(imgFiles, new FileModifyTimeComparator());
	    		for (File file : imgFiles) {
	    			imagePathList.add(file.getAbsolutePath());
	    		}
	    		Toast.makeText(this, "Get images : " + imagePathList.size(), Toast.LENGTH_LONG).show();
	        }
		}
		
	}  
	    
	@SuppressWarnings("unused")
	class ImageFileFilter implements FileFilter {
		@Override
		public boolean accept(File file) {
			// Directories are accepted so listFiles can recurse into them.
			if (file.isDirectory())  return true;
	        String fileName = file.getName();
	  		// Takes the text after the last dot, lower-cased: photo.JPG gives jpg and is accepted.
	  		// A name with no dot yields the whole name, e.g. README gives readme and is rejected.
	  		String head = file.getName().substring(fileName.lastIndexOf(".") +1, fileName.length()).toLowerCase();  
	  		if ((head == null || head.length() == 0) 
	  				|| (!head.equals("jpg") && !head.equals("bmp") && !head.equals("png")))  {
	  			return false;
	  		}
			return true;
		}
	}
	
	// newest files first
	class FileModifyTimeComparator implements Comparator<File> {
		@Override
		public int compare(File file1, File file2) {
			// The larger modification time sorts first, giving newest-first order.
			if (file1.lastModified() > file2.lastModified()) {
					return -1;
			} else if (file1.lastModified() < file2.lastModified()) {
					return 1;
			} else
				return 0;
		}
	}
	
	/**
	 * Appends every matching file under path to imgFiles, depth first. Returns false, adding
	 * nothing, when path has no jpg, bmp or png files or subfolders, or when it is a folder named
	 * .thumbnails in any letter case. A subfolder's own result is not checked.
	 */
	private boolean listFiles(String path) {
		File parentFile = new File(path);
		File[] files = parentFile.listFiles(new ImageFileFilter());
		if (files == null || files.length == 0) {  //no images or subfolders
			return false;
		}
		if (parentFile.isDirectory() && parentFile.getName().equalsIgnoreCase(".thumbnails")) {//skip .thumbnails folder
				return false;
		}
		
		File[] subFiles = parentFile.listFiles(new ImageFileFilter());
		for (File f : subFiles)  {
			String filePath = f.getAbsolutePath();
				Log.d("File", filePath + " " +  String.valueOf(f.lastModified()));
				if (f.isDirectory()) {
					listFiles(filePath);
				} else {
					imgFiles.add(f);
				}
		}
		return true;
	}
}
