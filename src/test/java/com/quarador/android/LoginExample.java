package com.quarador.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.czt.phone.quarador.AppStart;
import com.quarador.android.widget.LLableView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/**
 * The framework's login activity's example (README: mvn -B test -Dtest=LoginExample). It declares
 * LFLoginActivity as the README's manifest entry does, its meta-data pointing at the stand-in
 * server on loopback and at ExampleLoginPlugin, starts it, lets its self-check run, logs in as the
 * stand-in's user wang5 / secret1, and prints the visible texts with a picture of each step
 * (target/login-1.png, target/login-2.png). The free space on the device is the host's own.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = android.app.Application.class)
public class LoginExample
{
	/** The manifest entry of the README, in Robolectric's package manager. */
	public static void declare()
	{
		ActivityInfo info = new ActivityInfo();
		info.name = LFLoginActivity.class.getName();
		info.packageName = RuntimeEnvironment.getApplication().getPackageName();
		info.metaData = new Bundle();
		info.metaData.putString("ServerUrl", "http://127.0.0.1:18080/");
		info.metaData.putString("UpdateUrl", "http://127.0.0.1:18080/");
		info.metaData.putString("LeapAppName", "quarador");
		info.metaData.putString("RootDir", "quarador");
		info.metaData.putString("LoginPlugin", ExampleLoginPlugin.class.getName());
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addOrUpdateActivity(info);
	}

	/** Runs the main looper (its clock step by step) while other threads work, until done. */
	public static void until(BooleanSupplier done, Duration step) throws InterruptedException
	{
		for (int i = 0; i < 2000 && !done.getAsBoolean(); i++)
		{
			shadowOf(Looper.getMainLooper()).idleFor(step);
			Thread.sleep(10);
		}
	}

	/** The first view under root of that class, or null. */
	public static <T extends View> T find(View root, Class<T> cls)
	{
		if (cls.isInstance(root))
			return cls.cast(root);
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++)
		{
			T found = find(((ViewGroup) root).getChildAt(i), cls);
			if (found != null)
				return found;
		}
		return null;
	}

	@Test
	public void start() throws Exception
	{
		StandInServer.start(StandInServer.DEFAULT_PORT);
		declare();
		long free = new File(".").getUsableSpace() / ShadowStatFs.BLOCK_SIZE;
		ShadowStatFs.registerStats("/data", (int) Math.min(free, Integer.MAX_VALUE), (int) Math.min(free, Integer.MAX_VALUE), (int) Math.min(free, Integer.MAX_VALUE));
		Activity activity = Robolectric.buildActivity(LFLoginActivity.class).setup().get();
		View root = activity.getWindow().getDecorView();
		until(() -> row(root, "版本信息：") != null && !"检测中....".contentEquals(row(root, "版本信息：").getText()), Duration.ofMillis(100));
		report(root, new File("target/login-1.png"));
		until(() -> find(root, ExampleLoginPlugin.class) != null, Duration.ofMillis(500));

		ExampleLoginPlugin plugin = find(root, ExampleLoginPlugin.class);
		((EditText) plugin.getChildAt(0)).setText("wang5");
		((EditText) plugin.getChildAt(1)).setText("secret1");
		plugin.getChildAt(2).performClick();
		until(() -> ((TextView) plugin.getChildAt(3)).length() > 0, Duration.ofMillis(100));
		report(root, new File("target/login-2.png"));
		StandInServer.stop();
	}

	private static void report(View root, File png) throws Exception
	{
		System.out.println("shows:");
		print(root);
		AppStart.picture(root, png);
	}

	/** The self-check's row of that title under root, or null. */
	public static LLableView row(View view, String title)
	{
		if (view instanceof LLableView && title.equals(((LLableView) view).getTitleText()))
			return (LLableView) view;
		LLableView found = null;
		for (int i = 0; found == null && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
			found = row(((ViewGroup) view).getChildAt(i), title);
		return found;
	}

	/** The texts on screen (the pager's settings page is beside it); a row (LLableView) with its title. */
	private static void print(View view)
	{
		if (!view.isShown() || !view.getGlobalVisibleRect(new Rect()))
			return;
		if (view instanceof LLableView && ((LLableView) view).getTitleText() != null)
			System.out.println("  text: " + ((LLableView) view).getTitleText() + ((LLableView) view).getText());
		else if (view instanceof EditText)
			System.out.println("  field " + ((EditText) view).getHint() + ": "
					+ ((((EditText) view).getInputType() & InputType.TYPE_TEXT_VARIATION_PASSWORD) == 0 ? ((EditText) view).getText() : "******"));
		else if (view instanceof TextView && ((TextView) view).length() > 0)
			System.out.println("  text: " + ((TextView) view).getText());
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
			print(((ViewGroup) view).getChildAt(i));
	}
}
