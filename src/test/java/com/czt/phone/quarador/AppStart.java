package com.czt.phone.quarador;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import com.quarador.bjjt.home.HomeViewTest;

import standin.StandInServer;

/**
 * The start command (README): does the host's part of starting the app. It resolves the manifest's
 * launcher, starts that activity, follows each activity that the app starts as the system would,
 * prints the visible texts and writes target/start-N.png. The launcher is started twice, as a user
 * opens the app a first and a second time. The stand-in for the app's server (stubs/server) runs
 * meanwhile on 127.0.0.1:18080, where the app's string resources point. The device's location and
 * the place its geocoder names for it are the host's part too: -Dstart.lat, start.lon,
 * start.province, start.city, start.citycode and start.address set them (Beijing by default).
 * -Dstart.activity names an activity to start once instead of the launcher (com.demo.DemoActivity).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = HomeViewTest.PlaceGeocoder.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		StandInServer.start(StandInServer.DEFAULT_PORT);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(Double.parseDouble(System.getProperty("start.lat", "39.9087")));
		here.setLongitude(Double.parseDouble(System.getProperty("start.lon", "116.3975")));
		here.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.simulateLocation(here);
		android.location.Address place = new android.location.Address(Locale.CHINA);
		place.setAdminArea(System.getProperty("start.province", "北京市"));
		place.setLocality(System.getProperty("start.city", "北京市"));
		place.setPostalCode(System.getProperty("start.citycode", "131"));
		place.setAddressLine(0, System.getProperty("start.address", "北京市东城区东长安街"));
		HomeViewTest.PlaceGeocoder.places = Collections.singletonList(place);
		String named = System.getProperty("start.activity");
		for (int launch = 1; launch <= (named == null ? 2 : 1); launch++) {
			Activity shown = follow(named == null ? launcher()
					: new Intent().setClassName(RuntimeEnvironment.getApplication(), named));
			if (shown != null) {
				report(shown, new File("target/start-" + launch + ".png"));
			}
		}
		StandInServer.stop();
	}

	private static Intent launcher() {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
		return main.setClassName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name);
	}

	private static boolean loading() {
		for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof android.app.ProgressDialog && dialog.isShowing()) {
				return true;
			}
		}
		return false;
	}

	private static Activity follow(Intent intent) throws InterruptedException {
		Activity activity = null;
		while (intent != null) {
			String name = intent.getComponent().getClassName();
			System.out.println("start: " + name);
			try {
				activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup().get();
			} catch (ClassNotFoundException e) {
				System.out.println("start: " + name + " is not in the build yet");
				return activity;
			}
			// the app's clock goes on 5 s as real time passes for the server's replies; then, up to 20 s
			// more, until the loading dialog has closed
			long end = System.currentTimeMillis() + 20000;
			for (int i = 0; i < 50 || loading() && System.currentTimeMillis() < end; i++) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				Thread.sleep(10);
			}
			intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		return activity;
	}

	private static void report(Activity activity, File png) throws Exception {
		View root = activity.getWindow().getDecorView();
		System.out.println("shows: " + activity.getClass().getName());
		printTexts(root);
		if (ShadowToast.getTextOfLatestToast() != null) {
			System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
		}
		android.app.Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("  dialog:");
			printTexts(dialog.getWindow().getDecorView());
		}
		picture(root, png);
	}

	/** Draws root into png and names the file (the examples' pictures too). */
	public static void picture(View root, File png) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		png.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("picture: " + png.getAbsolutePath());
	}

	/** Prints the shown texts under view. */
	public static void printTexts(View view) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  text: " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
