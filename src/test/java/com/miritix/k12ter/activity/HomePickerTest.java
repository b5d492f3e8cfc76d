/*
 * Tests drive the photo wall and the picture viewer under Robolectric. supplyPhotos copies a stub
 * PNG into album folders under a fresh temp directory and stores the absolute paths in the static
 * MediaRows.paths list. It then registers MediaRows under the media store authority, so the wall's
 * queries return one DATA row per file. openWall builds the wall and polls until its grid has an
 * adapter or the activity is finishing, since the grid is not ready right after setup. The three
 * wall tests call supplyPhotos before building the wall, because MediaRows reads the static list
 * only when queried; the viewer test needs no media rows.
 */
package com.miritix.k12ter.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.miritix.k12ter.R;
import com.miritix.k12ter.TestSupport;
import com.miritix.k12ter.util.ThreadPool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/** The photo picker over the phone's media store, and the picture viewer. */
@RunWith(RobolectricTestRunner.class)
public class HomePickerTest {

	/** The phone's media store: one DATA column, rows oldest first (the picker walks them from the end). */
	public static class MediaRows extends ContentProvider {
		/**
		 * Static so the provider instance Robolectric creates sees what supplyPhotos set; each
		 * supplyPhotos call replaces the whole list, so rows from an earlier test do not linger.
		 */
		static List<String> paths = new ArrayList<String>();

		@Override
		public boolean onCreate() {
			// Reports a successful start; Robolectric's create step calls this before any query.
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// Every query gets the same single-column cursor whatever the uri, projection,
			// selection or sort, so any filtering or ordering happens on the picker's side; an
			// empty list gives a cursor with no rows.
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			for (String p : paths)
				c.addRow(new Object[] { p });
			return c;
		}

		/** The phone's media scanner, which the camera intent's file output goes through. */
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			// Answers every method and arg with the same content Uri under EXTRA_STREAM.
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
			return out;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// Insert, delete and update change nothing in paths and report no Uri or zero rows.
			return null;
		}

		@Override
		public int delete(Uri uri, String s, String[] a) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	/** Real picture files in album folders, and media store rows naming them (oldest first). */
	public static List<String> supplyPhotos(String... albumAndName) throws Exception {
		// A fresh temp directory per call keeps the files of different tests apart;
		// REPLACE_EXISTING only matters when the same album and name is passed twice in one call.
		File root = Files.createTempDirectory("k12photos").toFile();
		List<String> paths = new ArrayList<String>();
		for (String an : albumAndName) {
			File f = new File(root, an);
			// Creates the album folder, e.g. "classA" for "classA/a1.png"; the folder is what the
			// wall groups by, as the first test's album count of 2 shows.
			f.getParentFile().mkdirs();
			// The source path is relative to the working directory, so the tests must run where
			// stubs/data can be found.
			Files.copy(new File("stubs/data/circle1.png").toPath(), f.toPath(), StandardCopyOption.REPLACE_EXISTING);
			paths.add(f.getAbsolutePath());
		}
		// With no arguments the list is empty and the provider returns no rows, which the
		// empty-wall test relies on.
		MediaRows.paths = paths;
		// Registers MediaRows under MediaStore.AUTHORITY so content resolver queries for that
		// authority reach it.
		Robolectric.buildContentProvider(MediaRows.class).create(MediaStore.AUTHORITY);
		return paths;
	}


	public static PhotoWallActivity openWall(Intent intent) {
		PhotoWallActivity wall = Robolectric.buildActivity(PhotoWallActivity.class, intent).setup().get();
		final GridView grid = (GridView) wall.findViewById(R.id.gridView);
		// Finishing also ends the wait, because a wall with no pictures closes instead of filling
		// the grid; the assertion fails if neither happens within 5000 ms.
		assertTrue(TestSupport.waitUntil(() -> grid.getAdapter() != null || wall.isFinishing(), 5000));
		return wall;
	}

	private static void tap(GridView grid, int position) {
		// Passes a null view and uses the position as the id, so the wall's click handling must
		// work from position or id alone.
		grid.performItemClick(null, position, position);
	}

	@Test
	public void wallCapsSwitchesAlbumsAndReturnsSelection() throws Exception {
		Context app = RuntimeEnvironment.getApplication(); // on mobile data, where the cap is 6 at most
		List<String> p = supplyPhotos("classA/a1.png", "classA/a2.png", "classA/a3.png", "trip/t1.png");
		// maxNum 2 lowers the cap below the 6 in effect on mobile data.
		PhotoWallActivity wall = openWall(new Intent(app, PhotoWallActivity.class).putExtra("maxNum", 2));
		GridView grid = (GridView) wall.findViewById(R.id.gridView);
		ListView albums = (ListView) wall.findViewById(R.id.listView);
		TextView count = (TextView) wall.findViewById(R.id.tv_count);
		// newest album first: "trip" (t1), then "classA" (a3, a2, a1)
		assertEquals(2, albums.getAdapter().getCount());
		// The grid opens on the newest album, trip, which holds one picture.
		assertEquals(1, grid.getAdapter().getCount());
		tap(grid, 0);
		// After selecting trip's picture the test switches to classA at list index 1; the counter
		// then reads 0/2, so the selection made in trip does not carry over.
		albums.performItemClick(null, 1, 1);
		assertEquals(3, grid.getAdapter().getCount());
		assertEquals("已选 0/2 张", count.getText().toString());
		// Grid positions 0, 1, 2 are a3, a2, a1; the third tap would exceed the cap of 2, so it
		// toasts and a1 stays unselected.
		tap(grid, 0);
		tap(grid, 1);
		tap(grid, 2);
		assertEquals("最多只能选择2张照片", TestSupport.lastToast());
		assertEquals("已选 2/2 张", count.getText().toString());
		wall.findViewById(R.id.btn_cfm).performClick();
		assertTrue(wall.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(wall).getResultCode());
		// The result under "seleImg" holds a3 then a2, in tap order.
		assertEquals(Arrays.asList(p.get(2), p.get(1)), shadowOf(wall).getResultIntent().getStringArrayListExtra("seleImg"));
	}

	@Test
	public void confirmWhileAlbumsAreReadReturnsNothingYet() throws Exception {
		supplyPhotos("DCIM/p1.png");
		// every pool thread busy, so the album scan waits
		CountDownLatch busy = new CountDownLatch(1);
		// One blocking task per pool thread, so the album scan cannot start until the latch is
		// released.
		for (int i = 0; i < ThreadPool.getInstance().getThreadNumber(); i++) {
			ThreadPool.getInstance().execute(() -> {
				try {
					busy.await();
				} catch (InterruptedException e) {
				}
			});
		}
		PhotoWallActivity wall = Robolectric.buildActivity(PhotoWallActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), PhotoWallActivity.class)).setup().get();
		// Confirm is pressed while the grid has no adapter yet.
		wall.findViewById(R.id.btn_cfm).performClick();
		// Releasing the latch lets the scan run; the wall must stay open and still fill its grid,
		// so the early confirm was ignored rather than closing with an empty result.
		busy.countDown();
		assertFalse(wall.isFinishing());
		GridView grid = (GridView) wall.findViewById(R.id.gridView);
		assertTrue(TestSupport.waitUntil(() -> grid.getAdapter() != null, 5000));
	}

	@Test
	public void wallWithoutPicturesToastsAndCloses() throws Exception {
		// No arguments, so MediaRows returns zero rows.
		supplyPhotos();
		PhotoWallActivity wall = openWall(new Intent(RuntimeEnvironment.getApplication(), PhotoWallActivity.class));
		assertTrue(wall.isFinishing());
		assertEquals("没有找到图片", TestSupport.lastToast());
	}

	@Test
	public void viewerOpensOnTheCurrentPictureAndBackCloses() {
		// These urls never touch the media store; the viewer takes its list from the "url" extra.
		ArrayList<String> urls = new ArrayList<String>(Arrays.asList("upload/a.png", "upload/b.png", "upload/c.png"));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImgPageActivity.class)
				.putExtra("curenturl", "upload/b.png").putExtra("url", urls);
		ImgPageActivity viewer = Robolectric.buildActivity(ImgPageActivity.class, intent).setup().get();
		ViewPager pager = (ViewPager) viewer.findViewById(R.id.imgloder_viewpager);
		// "curenturl" matches the second entry, so the pager opens at index 1 and the one-based
		// counter reads 2/3.
		assertEquals(1, pager.getCurrentItem());
		assertEquals("2/3", ((TextView) viewer.findViewById(R.id.tv_count)).getText().toString());
		// Moving the pager updates the counter, here to 3/3.
		pager.setCurrentItem(2);
		assertEquals("3/3", ((TextView) viewer.findViewById(R.id.tv_count)).getText().toString());
		assertFalse(viewer.isFinishing());
		viewer.findViewById(R.id.ivBack_img_vp).performClick();
		assertTrue(viewer.isFinishing());
	}
}
