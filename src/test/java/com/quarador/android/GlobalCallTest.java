/*
 * Runs Global's named server calls against StandInServer at the URL set in setUp, with
 * FrameworkManager holding the HTTP client that downloads share. One test checks plain calls, the
 * typed array result of getCodeValues2, and that clearing the URL drops both the result and the
 * client. The other creates an owner bean with two child beans, then searches, modifies and
 * deletes them, checking that each bean keeps its bean name. tearDown calls onDistory and stops
 * the server.
 */
package com.quarador.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.quarador.LEAP.BO.Extend.leapcodevalue;
import com.quarador.LEAP.Base.Objects.EntityBean;
import com.quarador.LEAP.Base.Objects.EntityBeanSet;
import com.quarador.LEAP.Base.Objects.SearchParameters;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.StandInServer;

/** Global's LEAP calls on the server URL it holds (the stand-in), through FrameworkManager's client. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class GlobalCallTest
{
	@Before
	public void setUp() throws Exception
	{
		StandInServer.start(StandInServer.DEFAULT_PORT);
		StandInServer.reset();
		Global.getInstance().setServerUrl(StandInServer.url());
	}

	@After
	public void tearDown()
	{
		Global.getInstance().onDistory();
		StandInServer.stop();
	}

	/**
	 * Builds one search on a bean name with a single field condition, ordered by name, and casts
	 * the beanSearch result to EntityBeanSet.
	 */
	private static EntityBeanSet search(String name, String field, Object value, int condition)
	{
		SearchParameters search = new SearchParameters(name);
		search.addParameter(field, value, condition);
		search.setOrder("name");
		return (EntityBeanSet) Global.getInstance().call("beanSearch", EntityBeanSet.class, search);
	}

	@Test
	public void callsReachTheServerThatGlobalNamesAndDownloadsShareItsClient()
	{
		assertEquals("127.0.0.1", Global.getInstance().call("app_getIP", String.class));
		assertNotNull(FrameworkManager.getInstance().getClient());

		// The typed call decodes the reply into an array of three leapcodevalue objects in server
		// order.
		leapcodevalue[] values = (leapcodevalue[]) Global.getInstance().call("getCodeValues2", leapcodevalue[].class, "accidenttype");
		assertEquals(3, values.length);
		assertEquals("01", values[0].getcodeid());
		assertEquals("单车事故", values[0].getcodevalue());
		assertEquals("cv13", values[2].getid());

		// With an empty server URL a call returns null and FrameworkManager holds no client.
		Global.getInstance().setServerUrl("");
		assertNull(Global.getInstance().call("app_getIP", String.class));
		assertNull(FrameworkManager.getInstance().getClient());
	}

	@Test
	public void beansKeepTheirNameThroughCreateSearchModifyAndDelete()
	{
		EntityBean owner = new EntityBean().set("name", "张三");
		owner.setbeanname("carowner");
		EntityBean car1 = new EntityBean().set("name", "京B2");
		car1.setbeanname("car");
		car1.setParentField("ownerid");
		EntityBean car2 = new EntityBean().set("name", "京A1");
		car2.setbeanname("car");
		car2.setParentField("ownerid");

		// The cars point to the owner through ownerid, and beanCreate returns the new owner's id,
		// which the searches below filter on.
		String id = (String) Global.getInstance().call("beanCreate", String.class, owner, new EntityBean[] { car1, car2 });

		// Ordering by name puts 京A1 before 京B2, so cars[0] is 京A1; condition 19 with value 京A
		// matches that car and not 京B2.
		EntityBean[] cars = search("car", "ownerid", id, 11).getResult();
		assertEquals(2, cars.length);
		assertEquals("京A1", cars[0].getString("name"));
		assertEquals("car", cars[0].getbeanname());
		assertEquals(1, search("car", "name", "京A", 19).getResult().length);

		cars[0].set("name", "京C3");
		assertTrue((Boolean) Global.getInstance().call("beanModify", Boolean.class, cars[0]));
		// After the rename the order is 京B2, 京C3, so the renamed car is now at index 1.
		assertEquals("京C3", search("car", "ownerid", id, 11).getResult()[1].getString("name"));

		assertTrue((Boolean) Global.getInstance().call("beanDelete", Boolean.class, cars[0]));
		// Deleting the same bean a second time returns false.
		assertFalse((Boolean) Global.getInstance().call("beanDelete", Boolean.class, cars[0]));
		assertEquals(1, search("car", "ownerid", id, 11).getResult().length);
		assertEquals("张三", search("carowner", "id", id, 11).getResult()[0].getString("name"));
	}
}
