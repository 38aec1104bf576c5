/*
 * Tests DBUtil's school table helpers against the database: lookup by name, insert, refusal of a
 * duplicate, and a name longer than its column.
 */
package com.selnotor.publish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.selnotor.Fixtures;

import java.sql.SQLException;
import java.util.Collections;
import java.util.HashMap;

import org.junit.Test;

public class DBUtilTest {

	@Test
	public void aSchoolIsWrittenFoundAndNotWrittenTwice() throws Exception {
		Fixtures.db("SCHOOL");
		HashMap<String, Object> school = new HashMap<String, Object>();
		// "喆" 不在 GB2312 中
		school.put("SCHOOL_NAME", "王喆中学");
		DBUtil dbUtil = new DBUtil();
		// -1 means no school of that name exists yet.
		assertEquals(-1, dbUtil.getSchoolID(school));
		dbUtil.writeToSchoolTable(school);
		assertEquals(Collections.singletonList("王喆中学"), Fixtures.rows("SELECT SCHOOL_NAME FROM SCHOOL"));
		// 关闭后再用，重新连接
		dbUtil.close();
		assertTrue(dbUtil.getSchoolID(school) > 0);
		try {
			dbUtil.writeToSchoolTable(school);
			fail();
		} catch (Exception e) {
			// A second write of the same name throws with a message containing already exist,
			// instead of adding a row.
			assertTrue(e.getMessage(), e.getMessage().contains("already exist"));
		}
	}

	@Test
	public void aSchoolThatTheTableRefusesIsReportedAsNotWritten() throws Exception {
		Fixtures.db("SCHOOL");
		HashMap<String, Object> school = new HashMap<String, Object>();
		// SCHOOL_NAME 最长 100 个字符
		school.put("SCHOOL_NAME", new String(new char[101]).replace('\0', '中'));
		try {
			new DBUtil().writeToSchoolTable(school);
			fail();
		} catch (SQLException e) {
			assertEquals(Collections.emptyList(), Fixtures.rows("SELECT * FROM SCHOOL"));
		}
	}
}
