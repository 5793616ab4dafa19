/*
 * Tests for LCameraView, LPhotoView and LImageView, each shown on a page of a fresh HostActivity
 * and driven through ImageHost's helpers for tapping, finding views, waiting and answering the
 * camera. Before each test, ImageHost.setUp installs the media store and the two-lens camera, and
 * putPicture stores three pictures: a and b in DCIM/Camera and c in Pictures/Screenshots. The
 * tests check which paths, bitmaps and files the widgets hand back or change, and read grid
 * positions from the pictures' modified times (1000, 2000, 3000). After each test the activity is
 * ended and then the media store's database is closed.
 */
package com.quarador.android.widget;

import static com.quarador.android.widget.ImageHost.clickables;
import static com.quarador.android.widget.ImageHost.tap;
import static com.quarador.android.widget.ImageHost.tapItem;
import static com.quarador.android.widget.ImageHost.text;
import static com.quarador.android.widget.ImageHost.window;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import com.quarador.android.widget.LPhotoView.ImageBean;
import com.quarador.android.widget.LPhotoView.LPhotoView;
import com.quarador.android.widget.LPhotoView.OnLPhotoViewEnterBtnClickLintener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/** The image widgets on pages of an LFActivity, with pictures in the media store and a camera (ImageHost). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = android.app.Application.class, shadows = ImageHost.HostCamera.class)
public class ImageWidgetsTest
{
	/**
	 * Kept so tearDown can run the activity through pause, stop and destroy.
	 */
	private ActivityController<ImageHost.HostActivity> controller;
	private ImageHost.HostActivity activity;
	/**
	 * The grid positions asserted below follow from their modified times: a oldest, c newest.
	 */
	private File a, b, c;

	@Before
	public void setUp() throws Exception
	{
		// This has to come before the putPicture calls, because it installs the media store they
		// insert into.
		ImageHost.setUp();
		controller = Robolectric.buildActivity(ImageHost.HostActivity.class).setup();
		activity = controller.get();
		a = ImageHost.putPicture("DCIM/Camera", "a.jpg", Color.RED, 1000);
		b = ImageHost.putPicture("DCIM/Camera", "b.jpg", Color.GREEN, 2000);
		c = ImageHost.putPicture("Pictures/Screenshots", "c.jpg", Color.BLUE, 3000);
	}

	@After
	public void tearDown()
	{
		controller.pause().stop().destroy();
		ImageHost.tearDown();
	}

	/** The camera's round buttons that show: cancel, then the shutter or (reviewing a shot) confirm. */
	private static List<LRoundView> cameraButtons(LCameraView camera)
	{
		// clickables returns views in tree order, so index 0 is cancel and index 1 is the shutter
		// or, once a shot is being reviewed, confirm.
		return clickables(camera, LRoundView.class);
	}

	private LCameraView startCamera()
	{
		// The page is shown and the camera started before the surface arrives; the next test
		// covers the opposite order.
		LCameraView camera = ImageHost.show(activity, new LCameraView(activity));
		camera.start();
		ImageHost.showSurface(camera);
		return camera;
	}

	@Test
	public void cameraTakesAPhotoAndHandsOverTheBitmapAndItsSavedPath()
	{
		// Slot 0 takes the bitmap and slot 1 the saved path, so the anonymous listener can hand
		// results back to the test.
		final Object[] got = new Object[2];
		LCameraView camera = new LCameraView(activity);
		camera.setToFile(true, true);
		camera.setOnLCameraViewFinishListener(new LCameraView.OnLCameraViewFinishListener()
		{
			@Override
			public void onLCameraViewFinish(Bitmap bitmap, String filepath)
			{
				got[0] = bitmap;
				got[1] = filepath;
			}
		});
		ImageHost.show(activity, camera);
		camera.start();
		ImageHost.showSurface(camera);
		// Kept as a single reference, so that its isShown tells preview (shown) from review
		// (hidden).
		View shutter = cameraButtons(camera).get(1);

		// a shot is reviewed; cancel takes it back to the preview
		tap(shutter);
		assertFalse(shutter.isShown());
		tap(cameraButtons(camera).get(0));
		assertTrue(shutter.isShown());
		// A cancelled shot reaches the listener with nothing.
		assertNull(got[0]);

		tap(shutter);
		// Index 1 is now confirm, which hands over the shot.
		tap(cameraButtons(camera).get(1));
		Bitmap bitmap = (Bitmap) got[0];
		// the back lens' 320x240 picture turned upright by its 90 degrees
		assertEquals(240, bitmap.getWidth());
		assertEquals(320, bitmap.getHeight());
		File saved = new File((String) got[1]);
		// The saved file lies under quarador/Camera on the storage card, so it follows
		// HostActivity's app root folder.
		assertEquals(new File(Environment.getExternalStorageDirectory(), "quarador/Camera"), saved.getParentFile());
		BitmapFactory.Options size = new BitmapFactory.Options();
		// This reads only the image's size, so it checks that the file on disk was turned upright
		// as well.
		size.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(saved.getPath(), size);
		assertEquals(240, size.outWidth);
		assertEquals(320, size.outHeight);
	}

	@Test
	public void aCameraStartedOnAPreviewAlreadyShownHandsOverItsPhoto()
	{
		final Bitmap[] got = new Bitmap[1];
		LCameraView camera = ImageHost.show(activity, new LCameraView(activity));
		camera.setOnLCameraViewFinishListener((bitmap, filepath) -> got[0] = bitmap);
		// the preview's surface is there before the camera starts
		ImageHost.showSurface(camera);
		camera.start();
		// The first tap is the shutter; the second, at the same index, is confirm.
		tap(cameraButtons(camera).get(1));
		tap(cameraButtons(camera).get(1));
		assertNotNull(got[0]);
	}

	@Test
	public void cameraSwitchesTheLensAndCyclesTheFlash()
	{
		startCamera();
		// Lens 0 is the back one, as ImageHost.setUp registers it.
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
		// tap finds the label and climbs to its nearest clickable ancestor; one tap moves the
		// flash from the first mode label to the second.
		tap("关闭模式");
		assertNotNull(text(window(), "自动模式"));

		// the front lens has no flash control
		tap("切换镜头");
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		assertNull(text(window(), "自动模式"));
		// Back on lens 0, the flash label returns to the mode it had before the switch.
		tap("切换镜头");
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
		assertNotNull(text(window(), "自动模式"));
	}

	@Test
	public void photoViewPicksTwoPicturesFlatAndByFolder() throws Exception
	{
		final List<String> picked = new ArrayList<String>();
		LPhotoView photo = new LPhotoView(activity);
		photo.setLPhotoViewEnterBtnClickLintener(new OnLPhotoViewEnterBtnClickLintener()
		{
			@Override
			public void OnLPhotoViewEnterBtnClick(List<ImageBean> list)
			{
				for (ImageBean bean : list)
					picked.add(bean.getPath());
			}
		});
		ImageHost.show(activity, photo);
		final GridView grid = ImageHost.find(photo, GridView.class);
		// Three children, one per stored picture, means the background scan has been handled.
		ImageHost.waitFor(() -> grid.getChildCount() == 3);

		// flat, oldest first; the tool bar ends with multiple choice and confirm
		List<View> bar = clickables(photo, View.class);
		tap(bar.get(bar.size() - 2));
		tapItem(grid, 0);
		tapItem(grid, 2);
		tap(bar.get(bar.size() - 1));
		// Oldest first puts a, b, c at positions 0, 1, 2, so the taps on 0 and 2 pick a and c.
		assertEquals(Arrays.asList(a.getPath(), c.getPath()), picked);

		// by folder: from the root down to DCIM/Camera
		picked.clear();
		photo.setShowLPhotoViewType(1);
		photo.loadPhotoData();
		// In folder mode the root shows a single cell; openFolder then taps one folder per path
		// component from the root down.
		ImageHost.waitFor(() -> grid.getCount() == 1 && grid.getChildCount() == 1);
		ImageHost.openFolder(grid, a.getParentFile());
		// Only a and b live in DCIM/Camera.
		assertEquals(2, grid.getCount());
		tap(bar.get(bar.size() - 2));
		tapItem(grid, 0);
		tapItem(grid, 1);
		tap(bar.get(bar.size() - 1));
		// Compared as sets: only which pictures come back is asserted, not their order.
		assertEquals(new HashSet<String>(Arrays.asList(a.getPath(), b.getPath())), new HashSet<String>(picked));
	}

	@Test
	public void twoFoldersOfTheSameNameShowTheirOwnPictures() throws Exception
	{
		// d lies in a second folder named Camera, so the walk through Pictures must land on a
		// folder holding d alone.
		File d = ImageHost.putPicture("Pictures/Camera", "d.jpg", Color.CYAN, 4000);
		LPhotoView photo = new LPhotoView(activity);
		ImageHost.show(activity, photo);
		final GridView grid = ImageHost.find(photo, GridView.class);
		ImageHost.waitFor(() -> grid.getChildCount() == 4);
		photo.setShowLPhotoViewType(1);
		photo.loadPhotoData();
		ImageHost.waitFor(() -> grid.getCount() == 1 && grid.getChildCount() == 1);
		ImageHost.openFolder(grid, d.getParentFile());
		assertEquals(1, grid.getCount());
		assertEquals(d.getPath(), ((ImageBean) grid.getItemAtPosition(0)).getPath());
	}

	@Test
	public void multipleChoiceTakenBeforeTheScanIsHandledPicksAPicture() throws Exception
	{
		final List<String> picked = new ArrayList<String>();
		LPhotoView photo = new LPhotoView(activity);
		photo.setLPhotoViewEnterBtnClickLintener(list -> picked.add(list.get(0).getPath()));
		// before the scan's result is handled
		photo.MuCheckButton();
		ImageHost.show(activity, photo);
		final GridView grid = ImageHost.find(photo, GridView.class);
		ImageHost.waitFor(() -> grid.getChildCount() == 3);
		// Multiple choice was set before the scan, yet the tap on position 1 (b, second oldest)
		// still counts as a choice.
		tapItem(grid, 1);
		List<View> bar = clickables(photo, View.class);
		tap(bar.get(bar.size() - 1));
		assertEquals(Arrays.asList(b.getPath()), picked);
	}

	private LImageView strip()
	{
		LImageView strip = new LImageView(activity);
		strip.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		return ImageHost.show(activity, strip);
	}

	/** Opens the picker with the strip's camera button (its last button); the picker's grid, loaded with count cells. */
	private GridView openPicker(LImageView strip, final int count) throws Exception
	{
		List<View> buttons = clickables(strip, View.class);
		tap(buttons.get(buttons.size() - 1));
		final GridView[] grid = new GridView[1];
		// The lambda stores the found grid in the array and waits until it holds count cells; a
		// camera cell plus three pictures gives 4.
		ImageHost.waitFor(() -> (grid[0] = ImageHost.find(window(), GridView.class)) != null && grid[0].getChildCount() == count);
		return grid[0];
	}

	private static List<LImageView.itemView> items(LImageView strip)
	{
		return clickables(strip, LImageView.itemView.class);
	}

	@Test
	public void imageViewPicksPicturesIntoItsStripDeletesOneByLongPressAndOpensOneFullScreen() throws Exception
	{
		LImageView strip = strip();
		// the camera cell, then the newest first
		GridView grid = openPicker(strip, 4);
		// After the camera cell, newest first puts c at 1, b at 2 and a at 3, so getValue joins c
		// and a with a comma in the order tapped.
		tapItem(grid, 1);
		tapItem(grid, 3);
		tap("确定(2/4)");
		assertFalse(grid.isShown());
		assertEquals(c.getPath() + "," + a.getPath(), strip.getValue());

		List<LImageView.itemView> items = items(strip);
		items.get(0).performLongClick();
		// A long press only shows the item's delete mark; the following tap removes c from the
		// strip, while its file stays on the card.
		assertEquals(View.VISIBLE, items.get(0).getDeleteVisibility());
		tap(items.get(0));
		assertEquals(a.getPath(), strip.getValue());
		assertTrue(c.exists());

		// items was taken before the delete, so index 1 is still a's view; the full-screen view
		// has id 1 and its close control id 2.
		tap(items.get(1));
		ImageView full = (ImageView) window().findViewById(1);
		assertTrue(full.isShown());
		assertEquals(window().getWidth(), full.getWidth());
		// 320 is the width of putPicture's 320x240 JPEG, so the bitmap was not scaled down.
		assertEquals(320, ((BitmapDrawable) full.getDrawable()).getBitmap().getWidth());

		// closed, the picker opens again on the strip's pictures
		tap(window().findViewById(2));
		assertFalse(full.isShown());
		List<View> buttons = clickables(strip, View.class);
		tap(buttons.get(buttons.size() - 1));
		// The reopened picker counts the one picture already in the strip.
		ImageHost.waitFor(() -> text(window(), "确定(1/4)") != null);
	}

	@Test
	public void aPhotoFromThePickersCameraCellGoesIntoTheStrip() throws Exception
	{
		LImageView strip = strip();
		GridView grid = openPicker(strip, 4);
		// Cell 0 starts the camera app; answerCamera writes a 640x480 shot at EXTRA_OUTPUT and
		// returns its path.
		tapItem(grid, 0);
		String shot = ImageHost.answerCamera(activity, Color.YELLOW);
		assertFalse(grid.isShown());
		assertEquals(shot, strip.getValue());
	}

	@Test
	public void thePickerTakesAtMostFourAndDeletesTheChosenFiles() throws Exception
	{
		ImageHost.putPicture("DCIM/Camera", "d.jpg", Color.CYAN, 4000);
		ImageHost.putPicture("DCIM/Camera", "e.jpg", Color.MAGENTA, 5000);
		// Five pictures plus the camera cell give 6 cells.
		GridView grid = openPicker(strip(), 6);
		// The fifth tap goes over the limit of four, so it is refused with a toast and the label
		// stays at 4/4.
		for (int i = 1; i <= 5; i++)
			tapItem(grid, i);
		assertEquals("你最多只能选择4个图片", ShadowToast.getTextOfLatestToast());
		assertNotNull(text(window(), "确定(4/4)"));

		// Newest first, positions 1 to 4 are e, d, c and b, so deleting them leaves a; the grid
		// keeps only the camera cell and a, and the label loses its count.
		tap("删除(4)");
		assertEquals(2, grid.getCount());
		assertTrue(a.exists());
		assertFalse(b.exists());
		assertFalse(c.exists());
		assertNotNull(text(window(), "确定"));
	}
}
