/*
 * Lets the user pick one of a fixed set of clock images from a horizontal gallery, preview it
 * large, and store the choice in shared preferences. onCreate records the display size, which the
 * adapter uses to size thumbnails, and restores the last saved position. It also wires gallery
 * selection to a single BigImageView that is created on first use. Each item's id is its drawable
 * resource id, which the preview and the saved PRO_NAME_CLOCKID both use. Pressing OK writes the
 * choice and finishes with RESULT_OK.
 */
package com.zaldador.myclockads.gallery;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.os.Bundle;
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

import com.zaldador.myclockads.DrawClock;
import com.zaldador.myclockads.R;

public class MyClockGalleryActivity extends Activity {
	
	private BigImageView bigImageView = null;
	public int displayWidth, displayHeight;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gallery);
        
        WindowManager manager = getWindowManager();
		Display d = manager.getDefaultDisplay();
		displayWidth = d.getWidth();
		displayHeight = d.getHeight();
		
        Gallery gallery = (Gallery) findViewById(R.id.gallery);
        gallery.setAdapter(new ImageAdapter(this));
        SharedPreferences preferences = getSharedPreferences(DrawClock.PREFS_PKG, MODE_PRIVATE);
		// A saved position at or beyond the image count is ignored, leaving the gallery's default
		// selection.
		int clockPostion = preferences.getInt("PRO_NAME_CLOCKPOSITION", 0);
		if (clockPostion < gallery.getCount()) {
			gallery.setSelection(preferences.getInt("PRO_NAME_CLOCKPOSITION", 0));
		}
        
        gallery.setOnItemSelectedListener(new Gallery.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
				parent.getSelectedItem();
				// The preview view is created and added to the image1 layout only on the first
				// selection. Later selections reuse it and call invalidate so onDraw picks up the
				// new resource.
				if (bigImageView == null) {
					bigImageView = new BigImageView(MyClockGalleryActivity.this);
					bigImageView.resID = (int) parent.getItemIdAtPosition(position);
					bigImageView.bmpPath = null;
					LinearLayout image1 = (LinearLayout)findViewById(R.id.image1);
					image1.addView(bigImageView);
				} else {
					bigImageView.resID = (int) parent.getItemIdAtPosition(position);
					bigImageView.bmpPath = null;
					bigImageView.invalidate();
				}
			}
			public void onNothingSelected(AdapterView<?> arg0) {
			}

		});
        
        Button btnOk = (Button)findViewById(R.id.galleryOkButton);
        btnOk.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
					Gallery gallery = (Gallery) findViewById(R.id.gallery);
					SharedPreferences preferences = getSharedPreferences(DrawClock.PREFS_PKG, MODE_PRIVATE);
					
					SharedPreferences.Editor editor = preferences.edit();
					// RES marks the choice as a bundled resource. The stored id is the selected
					// drawable resource id, and the position is what the next onCreate restores.
					editor.putString("PRO_NAME_RESTYPE", "RES");
					editor.putLong("PRO_NAME_CLOCKID", gallery.getSelectedItemId());
					editor.putInt("PRO_NAME_CLOCKPOSITION", gallery.getSelectedItemPosition());
		        	editor.commit();
		        	setResult(RESULT_OK);
					finish();
			}
		});
    }
    
    
    
    
    public class ImageAdapter extends BaseAdapter {
        int mGalleryItemBackground;
        private Context mContext;

        private int[] resIds = {
        		R.drawable.clockmoreimages,
        		R.drawable.clockblank,
        		R.drawable.clockgolfball, 
        };

        public ImageAdapter(Context c) {
            mContext = c;
            // The background for each thumbnail comes from the first attribute of the Gallery
            // styleable, or 0 when unset, and the typed array is recycled once read.
            TypedArray a = c.obtainStyledAttributes(R.styleable.Gallery);
            mGalleryItemBackground = a.getResourceId(0, 0);
            a.recycle();
        }

        public int getCount() {
            return resIds.length;
        }

        public Object getItem(int position) {
            return position;
        }

        /**
         * getItem returns the position itself, while this returns the drawable resource id at that
         * position.
         */
        public long getItemId(int position) {
            return resIds[position];
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView i = new ImageView(mContext);
            i.setImageResource(resIds[position]);
            i.setScaleType(ImageView.ScaleType.FIT_XY);
            // Thumbnails are square with a side of a quarter of the display height, e.g. 200 on an
            // 800-high display, or 100 if the height is not positive.
            int sideLen = 100;
            if (((MyClockGalleryActivity)mContext).displayHeight > 0)
            	sideLen = ((MyClockGalleryActivity)mContext).displayHeight / 4;
            i.setLayoutParams(new Gallery.LayoutParams(sideLen, sideLen));
            i.setBackgroundResource(mGalleryItemBackground); //set gallery item background
            return i;
        }
    }
}
