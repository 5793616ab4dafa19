package com.quarador.android.widget;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.quarador.android.FormParameter;
import com.quarador.android.FrameworkManager;
import com.quarador.android.LFActivity;
import com.quarador.android.LFView;
import com.quarador.android.widget.LPhotoView.ImageBean;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The host's part for the image widgets: what a phone has and Robolectric lacks. A page host (an
 * LFActivity with the app's picture folder), the media store (a content provider under MediaStore's
 * authority, in SQLite), the storage card, the camera (Robolectric's ShadowCamera, whose shots are a
 * real JPEG here, a back lens at index 0 and a front one at 1), the preview's surface, and the
 * camera app that answers ACTION_IMAGE_CAPTURE. Then the steps a user takes: a page showing a
 * widget, taps. Used by ImageWidgetsTest and ImageWidgetsExample.
 */
public class ImageHost
{
	/** The page host: an LFActivity whose pictures go under the app's folder. */
	public static class HostActivity extends LFActivity
	{
		@Override
		protected void onCreate(Bundle savedInstanceState)
		{
			super.onCreate(savedInstanceState);
			setAppRootDir(getString(com.czt.phone.quarador.R.string.appRootDir));
		}
	}

	/** A full-screen page without a title bar, showing one view. */
	public static class Page extends LFView
	{
		private final View view;

		public Page(View view)
		{
			super(view.getContext());
			this.view = view;
		}

		@Override public void init() { }
		@Override public View getView() { return view; }
		@Override public void refresh() { }
		@Override public void refreshByTime() { }

		@Override
		public FormParameter getFormParameter()
		{
			FormParameter param = new FormParameter();
			param.setShowtitle(false);
			param.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			param.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
			return param;
		}
	}

	/** The device's media store: the images table, as MediaStore.Images.Media's columns. */
	public static class MediaStoreProvider extends ContentProvider
	{
		private static SQLiteDatabase db;

		@Override
		public boolean onCreate()
		{
			db = SQLiteDatabase.create(null);
			db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, _display_name TEXT, mime_type TEXT, date_modified INTEGER)");
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order)
		{
			return db.query("images", projection, selection, args, null, null, order);
		}

		@Override
		public Uri insert(Uri uri, ContentValues values)
		{
			return ContentUris.withAppendedId(uri, db.insert("images", null, values));
		}

		@Override
		public int delete(Uri uri, String selection, String[] args)
		{
			return db.delete("images", selection, args);
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args)
		{
			return db.update("images", values, selection, args);
		}

		@Override
		public String getType(Uri uri)
		{
			return "vnd.android.cursor.dir/image";
		}
	}

	/** The camera: Robolectric's, whose shot is a JPEG of the picture size set on it. */
	@Implements(Camera.class)
	public static class HostCamera extends ShadowCamera
	{
		@RealObject
		private Camera real;

		@Override
		@Implementation
		protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg)
		{
			Camera.Size size = getParameters().getPictureSize();
			if (jpeg != null)
				jpeg.onPictureTaken(jpeg(size.width, size.height, Color.rgb(70, 130, 180)), real);
		}
	}

	/** A phone with its storage card in, a media store, and a camera with a back and a front lens. */
	public static void setUp()
	{
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		ShadowCamera.clearCameraInfo();
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		back.orientation = 90;
		ShadowCamera.addCameraInfo(0, back);
		Camera.CameraInfo front = new Camera.CameraInfo();
		front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		front.orientation = 270;
		ShadowCamera.addCameraInfo(1, front);
	}

	/** Takes the media store away again. */
	public static void tearDown()
	{
		MediaStoreProvider.db.close();
	}

	/** A width x height JPEG: a colour with a white disc in its middle. */
	public static byte[] jpeg(int width, int height, int color)
	{
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(color);
		Paint paint = new Paint();
		paint.setColor(Color.WHITE);
		canvas.drawCircle(width / 2f, height / 2f, Math.min(width, height) / 4f, paint);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	/** Stores a picture at dir/name on the storage card and enters it in the media store. */
	public static File putPicture(String dir, String name, int color, long modified) throws IOException
	{
		File file = new File(Environment.getExternalStorageDirectory(), dir + "/" + name);
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file))
		{
			out.write(jpeg(320, 240, color));
		}
		ContentValues row = new ContentValues();
		row.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
		row.put(MediaStore.Images.Media.DISPLAY_NAME, name);
		row.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		row.put(MediaStore.Images.Media.DATE_MODIFIED, modified);
		RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
		return file;
	}

	/** The display gives the preview (the first SurfaceView in view) its surface at its laid-out size. */
	public static void showSurface(View view)
	{
		SurfaceView preview = find(view, SurfaceView.class);
		SurfaceHolder holder = new ShadowSurfaceView.FakeSurfaceHolder()
		{
			private final Surface surface = new Surface();

			@Override
			public Surface getSurface()
			{
				return surface;
			}
		};
		for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks())
		{
			callback.surfaceCreated(holder);
			callback.surfaceChanged(holder, PixelFormat.RGBA_8888, preview.getWidth(), preview.getHeight());
		}
	}

	/** The camera app: answers the activity's ACTION_IMAGE_CAPTURE with a shot at its EXTRA_OUTPUT. */
	public static String answerCamera(Activity activity, int color) throws IOException
	{
		ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
		if (camera == null || !MediaStore.ACTION_IMAGE_CAPTURE.equals(camera.intent.getAction()))
			throw new AssertionError("no camera started");
		Uri shot = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try (FileOutputStream out = new FileOutputStream(shot.getPath()))
		{
			out.write(jpeg(640, 480, color));
		}
		shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
		return shot.getPath();
	}

	/** Runs the main thread until done holds (the widgets scan the media store on threads of their own). */
	public static void waitFor(BooleanSupplier done) throws InterruptedException
	{
		for (int i = 0; i < 250 && !done.getAsBoolean(); i++)
		{
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		if (!done.getAsBoolean())
			throw new AssertionError("timed out");
	}

	/** Shows view on a new page of the window. */
	public static <T extends View> T show(Activity activity, T view)
	{
		FrameworkManager.getInstance().showNewForm(activity, new Page(view));
		shadowOf(Looper.getMainLooper()).idle();
		return view;
	}

	/** The window's pages. */
	public static View window()
	{
		return FrameworkManager.getInstance().getMainLayout();
	}

	/** The last shown view of the class in view's tree (on the top page), or null. */
	public static <T extends View> T find(View view, Class<T> cls)
	{
		List<T> found = new ArrayList<T>();
		collect(view, cls, false, found);
		return found.isEmpty() ? null : found.get(found.size() - 1);
	}

	/** The shown views of the class that take a click, in the tree's order. */
	public static <T extends View> List<T> clickables(View view, Class<T> cls)
	{
		List<T> found = new ArrayList<T>();
		collect(view, cls, true, found);
		return found;
	}

	private static <T extends View> void collect(View view, Class<T> cls, boolean clickable, List<T> found)
	{
		if (!view.isShown())
			return;
		if (cls.isInstance(view) && (!clickable || view.hasOnClickListeners()))
			found.add(cls.cast(view));
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), cls, clickable, found);
	}

	/** The shown text view with this text, or null. */
	public static TextView text(View view, String text)
	{
		if (!view.isShown())
			return null;
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString()))
			return (TextView) view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
			{
				TextView found = text(((ViewGroup) view).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}

	/** Taps the shown text (its nearest view that takes a click). */
	public static void tap(String text)
	{
		View v = text(window(), text);
		if (v == null)
			throw new AssertionError("no " + text + " shown");
		while (!v.hasOnClickListeners())
			v = (View) v.getParent();
		tap(v);
	}

	/** Taps the view. */
	public static void tap(View view)
	{
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Walks LPhotoView's folder grid from the root down to dir, tapping each folder on the way. */
	public static void openFolder(GridView grid, File dir)
	{
		List<String> path = new ArrayList<String>();
		for (File f = dir; f.getParentFile() != null; f = f.getParentFile())
			path.add(0, f.getName());
		for (String folder : path)
		{
			int at = 0;
			while (!folder.equals(((ImageBean) grid.getItemAtPosition(at)).getFolderName()))
				at++;
			tapItem(grid, at);
		}
	}

	/** Taps the grid's item at position. */
	public static void tapItem(GridView grid, int position)
	{
		grid.performItemClick(grid.getChildAt(position - grid.getFirstVisiblePosition()), position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
