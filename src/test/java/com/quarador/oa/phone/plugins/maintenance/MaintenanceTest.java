package com.quarador.oa.phone.plugins.maintenance;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.czt.phone.quarador.R;
import com.quarador.android.FrameworkManager;
import com.quarador.android.LFActivity;
import com.quarador.bjjt.BaseApplication;
import com.quarador.oa.phone.plugins.maintenance.searchshoplfview.SearchShopDetailsLFView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MaintenanceTest
{
	private LFActivity activity;
	private BaseApplication app;

	@Before
	public void setUp() throws Exception
	{
		StandInServer.start(StandInServer.DEFAULT_PORT);
		StandInServer.reset();
		FrameworkManager.getInstance().destroyAllForm();
		activity = Robolectric.buildActivity(LFActivity.class).setup().get();
		app = (BaseApplication) activity.getApplicationContext();
		app.setWxServerUrl(StandInServer.url());
		app.setAreaid("110000");
	}

	@After
	public void tearDown()
	{
		StandInServer.stop();
	}

	private static void await(BooleanSupplier done) throws InterruptedException
	{
		long end = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end)
		{
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	@Test
	public void shopDetails() throws Exception
	{
		SearchShopDetailsLFView details = new SearchShopDetailsLFView(activity, "2001");
		org.robolectric.shadows.ShadowLog.stream = System.out;
		FrameworkManager.getInstance().showNewForm(activity, details);
		System.out.println("FORMS " + FrameworkManager.getInstance().getForm(0));
		final View view = details.getView();
		await(() -> ((TextView) view.findViewById(R.id.tv_evaluation_total)).getText().length() > 0);
		assertEquals("评价(3)", ((TextView) view.findViewById(R.id.tv_evaluation_total)).getText().toString());
	}
}
