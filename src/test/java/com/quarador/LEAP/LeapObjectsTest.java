/*
 * Round-trips LEAP value objects through JSONSerializer and checks their accessors, with no server
 * involved. Nested EntityBeans and their typed getters are checked after a full serialize and
 * deserialize cycle. DataResult and ChangeResult turn parallel metaData and result arrays into
 * beans. Field removal and lookup are exercised with unmatched case, SearchBuilder's fluent chain
 * is read back as SearchParameters, and EncryptService's MD5 output is compared with known hex
 * digests.
 */
package com.quarador.LEAP;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.quarador.LEAP.BLL.Cache.SearchBuilder;
import com.quarador.LEAP.Base.Encrypt.EncryptService;
import com.quarador.LEAP.Base.IO.JSONSerializer;
import com.quarador.LEAP.Base.Objects.ChangeResult;
import com.quarador.LEAP.Base.Objects.DataResult;
import com.quarador.LEAP.Base.Objects.EntityBean;
import com.quarador.LEAP.Base.Objects.SearchParameters;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/** The LEAP base objects: beans through JSON, result rows into beans, search conditions, MD5. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LeapObjectsTest {

	/**
	 * A single serializer instance shared by every test.
	 */
	private final JSONSerializer json = JSONSerializer.getInstance();

	@Test
	public void beanWithNestedBeansArraysIntsAndStringsSurvivesJson() {
		EntityBean user = new EntityBean().set("name", "张三").set("usercode", "007");
		// The second car holds both a string and an int, so the typed getters are also checked on
		// elements of a bean array.
		EntityBean[] cars = { new EntityBean().set("no", "京A12345"), new EntityBean().set("no", "京B0").set("level", 2) };
		EntityBean login = new EntityBean().set("token", "t1").set("restate", 1).set("userinfo", user)
				.set("cars", cars).set("tags", new String[] { "a", "b" }).set("none", new EntityBean[0]);

		String text = json.Serialize(login);
		EntityBean back = (EntityBean) json.DeSerialize(text, EntityBean.class);

		// Serializing the parsed bean must give exactly the same text, so the round trip neither
		// loses nor reorders anything.
		assertEquals(text, json.Serialize(back));
		assertEquals("t1", back.getString("token"));
		assertEquals(1, back.getInt("restate").intValue());
		// The int stored for restate reads back both as Integer 1 and as the string "1".
		assertEquals("1", back.getString("restate"));
		assertEquals("007", back.getBean("userinfo").getString("usercode"));
		assertEquals("京B0", back.getBeans("cars")[1].getString("no"));
		assertEquals(2, back.getBeans("cars")[1].getInt("level").intValue());
		assertArrayEquals(new String[] { "a", "b" }, (String[]) back.get("tags"));
		// An empty bean array comes back as a zero-length array, not as null.
		assertEquals(0, back.getBeans("none").length);
	}

	@Test
	public void dataAndChangeResultsBuildBeansFromMetaDataAndRows() {
		// The cast succeeds, so the one-argument DeSerialize builds the type named by the
		// javaClass key.
		DataResult row = (DataResult) json.DeSerialize("{\"javaClass\":\"com.quarador.LEAP.Base.Objects.DataResult\","
				+ "\"name\":\"car\",\"pks\":[\"id\"],\"parentField\":\"ownerid\","
				+ "\"metaData\":[\"id\",\"carno\"],\"result\":[\"9\",\"京A12345\"]}");
		// metaData names the fields and result holds their values at the same index, giving id=9
		// and carno=京A12345.
		EntityBean bean = row.toEntityBean();
		assertEquals("car", bean.getbeanname());
		assertArrayEquals(new String[] { "id" }, bean.getPks());
		assertEquals("ownerid", bean.getParentField());
		assertEquals("9", bean.getString("id"));
		assertEquals("京A12345", bean.getString("carno"));

		ChangeResult change = new ChangeResult();
		change.setName("case");
		change.setMetaData(new String[] { "state", "casetype" });
		change.setResult(new String[] { "已处理", "单车" });
		change.setSource(new String[] { "1", "0" });
		EntityBean changed = change.toEntityBean();
		assertEquals("case", changed.getbeanname());
		assertEquals("已处理", changed.getString("state"));
		// getResultValue pairs a field's result with its source by metaData position, so state has
		// source 1 and casetype has result 单车.
		assertEquals("1", change.getResultValue("state").getSource());
		assertEquals("单车", change.getResultValue("casetype").getResult());
	}

	@Test
	public void removingAnAbsentFieldKeepsTheRow() {
		DataResult row = new DataResult();
		row.addParameter("id", "9");
		row.addParameter("carno", "京A");
		// Removing an absent field leaves both stored fields in place, and getValue("ID") still
		// finds id, so lookup ignores case.
		row.RemoveValue("owner");
		assertEquals("9", row.getValue("ID"));

		ChangeResult change = new ChangeResult();
		change.setValue("id", "9");
		change.setValue("carno", "京A");
		change.RemoveValue("owner");
		// CARNO removes carno, so removal ignores case as well, and metaData and result shrink
		// together to one entry.
		change.RemoveValue("CARNO");
		assertArrayEquals(new String[] { "id" }, change.getMetaData());
		assertArrayEquals(new String[] { "9" }, change.getResult());
	}

	@Test
	public void searchBuilderTurnsFluentConditionsIntoSearchParameters() {
		// A par with no condition gets 11 and no group. par2 takes its condition as text, and the
		// asserts below give the number each text becomes.
		SearchParameters search = SearchBuilder.build("cars").par("owner", "张三").par("type", "1", 14, "g")
				.par2("year", "2015", "or >=", "g").par2("name", "京", "like v%").par2("id", "1,2", "and not in")
				.groupLogic2("g", "or").pageNum(2).pageSize(20).fields("no", "owner").order("no desc")
				.distinct(true);

		List<SearchParameters.Parameter> pars = search.getParameters();
		// Five par and par2 calls give five parameters, kept in call order.
		assertEquals(5, pars.size());
		assertEquals("owner", pars.get(0).getName());
		assertEquals("张三", pars.get(0).getValue());
		assertEquals(11, pars.get(0).getCondition().intValue());
		assertNull(pars.get(0).getGroup());
		assertEquals(14, pars.get(1).getCondition().intValue());
		assertEquals("g", pars.get(1).getGroup());
		assertEquals(26, pars.get(2).getCondition().intValue());
		assertEquals("g", pars.get(2).getGroup());
		assertEquals(19, pars.get(3).getCondition().intValue());
		assertEquals(116, pars.get(4).getCondition().intValue());
		// groupLogic2 stores 2 for group g when given "or".
		assertEquals(2, search.getGroupLogic().get("g").intValue());
		assertEquals("cars", search.getName());
		assertEquals(20, search.getPageSize().intValue());
		assertEquals(2, search.getPageNum().intValue());
		assertEquals("[no, owner]", search.getFields().toString());
		assertEquals("no desc", search.getOrder());
		assertEquals(Boolean.TRUE, search.getDistinct());
		// buildfn puts "fn." in front of the name it is given.
		assertEquals("fn.getCars", SearchBuilder.buildfn("getCars").getName());
	}

	@Test
	public void md5EncryptGivesTheStandardHexDigest() {
		// The standard MD5 digests of "abc" and of empty input, written as lowercase hex.
		assertEquals("900150983cd24fb0d6963f7d28e17f72", EncryptService.getInstance().MD5Encrypt("abc"));
		assertEquals("d41d8cd98f00b204e9800998ecf8427e", EncryptService.getInstance().MD5Encrypt(""));
	}
}
