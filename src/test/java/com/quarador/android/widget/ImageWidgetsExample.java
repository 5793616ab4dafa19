package com.quarador.android.widget;

import static com.quarador.android.widget.ImageHost.clickables;
import static com.quarador.android.widget.ImageHost.tap;
import static com.quarador.android.widget.ImageHost.tapItem;
import static com.quarador.android.widget.ImageHost.window;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.czt.phone.quarador.AppStart;
import com.quarador.android.widget.LPhotoView.ImageBean;
import com.quarador.android.widget.LPhotoView.LPhotoView;
import com.quarador.android.widget.LPhotoView.OnLPhotoViewEnterBtnClickLintener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.List;

/**
 * The image widgets' example (README): an LFActivity's page with an LImageView strip over an
 * LPhotoView, five pictures in the media store; LPhotoView picks two pictures flat, then two by
 * folder, and prints what its enter button hands back; the strip's camera button opens the
 * LImageLoaderView picker, two pictures go into the strip, a long press deletes one, a tap opens the
 * other full screen; then an LCameraView page takes a photo. Prints what shows and writes
 * target/imagewidgets-N.png. The host's part (media store, camera) is ImageHost's.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = android.app.Application.class, shadows = ImageHost.HostCamera.class)
public class ImageWidgetsExample
{
	@Test
	public void example() throws Exception
	{
		ImageHost.setUp();
		ImageHost.HostActivity activity = Robolectric.buildActivity(ImageHost.HostActivity.class).setup().get();
		int[] colors = { Color.RED, Color.rgb(255, 152, 0), Color.rgb(67, 160, 71), Color.BLUE, Color.rgb(142, 36, 170) };
		for (int i = 0; i < colors.length; i++)
			ImageHost.putPicture(i < 3 ? "DCIM/Camera" : "Pictures/Screenshots", "picture" + (i + 1) + ".jpg", colors[i], 1000 * (i + 1));

		LinearLayout page = new LinearLayout(activity);
		page.setOrientation(LinearLayout.VERTICAL);
		LImageView strip = new LImageView(activity);
		page.addView(strip, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		LPhotoView photo = new LPhotoView(activity);
		page.addView(photo, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		ImageHost.show(activity, page);
		final GridView photos = ImageHost.find(photo, GridView.class);
		ImageHost.waitFor(() -> photos.getChildCount() == colors.length);
		report("the page: LImageView's strip over LPhotoView's grid", 1);

		// LPhotoView: multiple choice, two pictures, confirm; flat, then by folder in DCIM/Camera
		photo.setLPhotoViewEnterBtnClickLintener(new OnLPhotoViewEnterBtnClickLintener()
		{
			@Override
			public void OnLPhotoViewEnterBtnClick(List<ImageBean> list)
			{
				for (ImageBean bean : list)
					System.out.println("LPhotoView hands back: " + bean.getPath());
			}
		});
		List<View> bar = clickables(photo, View.class);
		tap(bar.get(bar.size() - 2));
		tapItem(photos, 1);
		tapItem(photos, 3);
		report("LPhotoView flat, two pictures chosen", 2);
		tap(bar.get(bar.size() - 1));
		photo.setShowLPhotoViewType(1);
		photo.loadPhotoData();
		ImageHost.waitFor(() -> photos.getCount() == 1 && photos.getChildCount() == 1);
		ImageHost.openFolder(photos, new File(Environment.getExternalStorageDirectory(), "DCIM/Camera"));
		tap(bar.get(bar.size() - 2));
		tapItem(photos, 0);
		tapItem(photos, 2);
		report("LPhotoView by folder, in DCIM/Camera, two pictures chosen", 3);
		tap(bar.get(bar.size() - 1));

		List<View> buttons = clickables(strip, View.class);
		tap(buttons.get(buttons.size() - 1));
		final GridView[] picker = new GridView[1];
		ImageHost.waitFor(() -> (picker[0] = ImageHost.find(window(), GridView.class)) != photos && picker[0] != null && picker[0].getChildCount() == colors.length + 1);
		tapItem(picker[0], 1);
		tapItem(picker[0], 2);
		report("LImageLoaderView, two pictures chosen", 4);
		tap("确定(2/4)");
		System.out.println("strip: " + strip.getValue());

		// LImageView: a long press marks the first picture for deletion, a tap deletes it; a tap opens the other
		List<LImageView.itemView> items = clickables(strip, LImageView.itemView.class);
		items.get(0).performLongClick();
		report("LImageView, the first picture marked by a long press", 5);
		tap(items.get(0));
		System.out.println("strip after the delete: " + strip.getValue());
		tap(items.get(1));
		report("LImageView, the remaining picture full screen", 6);
		tap(window().findViewById(2));

		final Object[] got = new Object[2];
		LCameraView camera = new LCameraView(activity);
		camera.setToFile(true, true);
		camera.setTipsText("LCameraView");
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
		tap(clickables(camera, LRoundView.class).get(1));
		report("LCameraView reviewing its shot", 7);
		tap(clickables(camera, LRoundView.class).get(1));
		Bitmap bitmap = (Bitmap) got[0];
		System.out.println("photo: " + bitmap.getWidth() + "x" + bitmap.getHeight() + ", saved " + got[1]);
		ImageHost.tearDown();
	}

	private static void report(String what, int n) throws Exception
	{
		ShadowLooper.idleMainLooper();
		View root = window().getRootView();
		System.out.println("shows: " + what);
		AppStart.printTexts(root);
		AppStart.picture(root, new File("target/imagewidgets-" + n + ".png"));
	}
}
