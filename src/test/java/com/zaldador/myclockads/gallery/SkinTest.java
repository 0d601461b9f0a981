/*
 * Tests the two skin choosers the main menu opens for a result: the packaged gallery and the SD
 * card gallery. Each test opens a chooser from the intent the main screen started, picks an item
 * and presses OK. It then hands RESULT_OK back to the main screen, whose dial must draw the saved
 * choice. Drawings are checked through draw records, searching for drawable names or bitmap sizes.
 * The SD card tests write real image files into the emulated external storage.
 */
package com.zaldador.myclockads.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.widget.Gallery;
import android.widget.LinearLayout;

import com.zaldador.myclockads.App;
import com.zaldador.myclockads.DrawClock;
import com.zaldador.myclockads.MyClockActivity;
import com.zaldador.myclockads.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class SkinTest {

	/** Opens the menu item's screen for a result, as the main screen does. */
	private static <T extends Activity> T open(MyClockActivity main, int menuItem, Class<T> cls, IntentForResult[] request) {
		App.menu(main, menuItem);
		// The request is kept in a one-element array so the caller can later return the result
		// with the same intent.
		request[0] = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(cls.getName(), request[0].intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, request[0].intent).setup().get();
	}

	private static String drawPreview(Activity activity, int container) {
		return App.draw((BigImageView) ((LinearLayout) activity.findViewById(container)).getChildAt(0));
	}

	@Test
	public void skinGallerySavesChoiceAndDialDrawsIt() throws Exception {
		MyClockActivity main = App.launchMain();
		// Before any choice the dial draws the clockblank face.
		assertTrue(App.draw(App.dial(main)).contains("drawable/clockblank"));
		IntentForResult[] request = new IntentForResult[1];
		MyClockGalleryActivity skins = open(main, R.id.menu_skin, MyClockGalleryActivity.class, request);
		Gallery gallery = (Gallery) skins.findViewById(R.id.gallery);
		// Three packaged faces; after position 2 is selected, idle() lets the selection update the
		// preview.
		assertEquals(3, gallery.getCount());

		gallery.setSelection(2);
		App.idle();
		assertTrue(drawPreview(skins, R.id.image1).contains("drawable/clockgolfball"));
		skins.findViewById(R.id.galleryOkButton).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(skins).getResultCode());
		assertTrue(skins.isFinishing());

		// receiveResult delivers the result to the main screen as if the chooser had returned. The
		// dial then draws the golf ball face, and reopening the gallery selects the saved position
		// 2.
		shadowOf(main).receiveResult(request[0].intent, Activity.RESULT_OK, null);
		assertTrue(App.draw(App.dial(main)).contains("drawable/clockgolfball"));
		MyClockGalleryActivity again = open(main, R.id.menu_skin, MyClockGalleryActivity.class, request);
		assertEquals(2, ((Gallery) again.findViewById(R.id.gallery)).getSelectedItemPosition());
	}

	private static File image(File folder, String name, String format, int width, long modified) throws Exception {
		// mkdirs creates missing folders. Each image is width × 30 px, and its modified time is
		// set so the newest-first order is fixed.
		folder.mkdirs();
		File file = new File(folder, name);
		ImageIO.write(new BufferedImage(width, 30, BufferedImage.TYPE_INT_RGB), format, file);
		file.setLastModified(modified);
		return file;
	}

	@Test
	public void sdCardGalleryListsImagesNewestFirstAndDialDrawsChoice() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File root = Environment.getExternalStorageDirectory();
		long now = System.currentTimeMillis();
		// Files are made at the top level, in DCIM, in .thumbnails, plus one text file. A count of
		// 3 means subfolders are searched, while the thumbnails folder and the non-image file are
		// skipped. newest.png, at now - 10000, is position 0.
		image(root, "old.jpg", "jpg", 40, now - 30000);
		image(root, "middle.bmp", "bmp", 40, now - 20000);
		File newest = image(new File(root, "DCIM"), "newest.png", "png", 50, now - 10000);
		image(new File(root, ".thumbnails"), "thumb.png", "png", 40, now);
		new File(root, "notes.txt").createNewFile();

		MyClockActivity main = App.launchMain();
		IntentForResult[] request = new IntentForResult[1];
		MyClockGallerySDCardActivity pictures = open(main, R.id.menu_sdcard, MyClockGallerySDCardActivity.class, request);
		Gallery gallery = (Gallery) pictures.findViewById(R.id.gallerySDCard);
		assertEquals(3, gallery.getCount());
		gallery.setSelection(0);
		App.idle();
		// The newest picture, 50 x 30, is the first; its centred square is drawn.
		String centredSquare = "Bitmap at (10,0) with width 30 and height 30";
		assertTrue(drawPreview(pictures, R.id.image_sdcard).contains(centredSquare));
		// Redraws and decodes of the pictures leave no file open.
		int openFiles = new File("/proc/self/fd").list().length;
		for (int i = 0; i < 5; i++) {
			drawPreview(pictures, R.id.image_sdcard);
			gallery.getSelectedItem();
		}
		assertTrue(new File("/proc/self/fd").list().length <= openFiles);
		pictures.findViewById(R.id.gallerySDCardOkButton).performClick();
		// OK saves the picked file's absolute path under PREFS_NAME_SDFILEPATH.
		assertEquals(newest.getAbsolutePath(), App.prefs().getString(DrawClock.PREFS_NAME_SDFILEPATH, ""));

		shadowOf(main).receiveResult(request[0].intent, Activity.RESULT_OK, null);
		assertTrue(App.draw(App.dial(main)).contains(centredSquare));

		// After the saved file is deleted, a fresh launch falls back to clockblank and stores
		// "RES" as the resource type.
		newest.delete();
		MyClockActivity relaunched = App.launchMain();
		assertTrue(App.draw(App.dial(relaunched)).contains("drawable/clockblank"));
		assertEquals("RES", App.prefs().getString(DrawClock.PREFS_NAME_RESTYPE, ""));
	}

	@Test
	public void sdCardWithoutImagesSaysSoAndSavesNothing() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Storage is mounted but empty: the chooser toasts "no image found", and OK then writes no
		// path.
		Environment.getExternalStorageDirectory().mkdirs();
		MyClockActivity main = App.launchMain();
		MyClockGallerySDCardActivity pictures = open(main, R.id.menu_sdcard, MyClockGallerySDCardActivity.class, new IntentForResult[1]);
		assertEquals("no image found", ShadowToast.getTextOfLatestToast());
		pictures.findViewById(R.id.gallerySDCardOkButton).performClick();
		assertFalse(App.prefs().contains(DrawClock.PREFS_NAME_SDFILEPATH));
	}
}
