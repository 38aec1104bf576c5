package com.selnotor.publish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.selnotor.Fixtures;

import java.util.HashMap;

import org.junit.Test;

public class DBUtilTest {

	@Test
	public void aSchoolIsWrittenFoundAndNotWrittenTwice() throws Exception {
		Fixtures.db("SCHOOL");
		HashMap<String, Object> school = new HashMap<String, Object>();
		school.put("SCHOOL_NAME", "第一中学");
		DBUtil dbUtil = new DBUtil();
		assertEquals(-1, dbUtil.getSchoolID(school));
		dbUtil.writeToSchoolTable(school);
		assertTrue(dbUtil.getSchoolID(school) > 0);
		try {
			dbUtil.writeToSchoolTable(school);
			fail();
		} catch (Exception e) {
			assertTrue(e.getMessage(), e.getMessage().contains("already exist"));
		}
	}
}
