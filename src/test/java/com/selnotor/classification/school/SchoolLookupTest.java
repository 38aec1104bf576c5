/*
 * Tests the keyword lookups for grade, subject, type and textbook version, each returning the
 * first keyword hit in its own fixed order, or index 0 or folder weifenlei when nothing matches.
 * The version test needs the database, because TextbookVersion loads its tables when the class
 * first initialises.
 */
package com.selnotor.classification.school;

import static org.junit.Assert.assertEquals;

import com.selnotor.Fixtures;

import org.junit.Test;

public class SchoolLookupTest {

	@Test
	public void gradeTakesTheFirstHitInGradeOrder() {
		assertEquals(2, new SchoolGrade().findGradeIndex("小学一年级数学"));
		assertEquals("初中二年级", new SchoolGrade().findGradeName("初二 物理"));
		assertEquals("g12", new SchoolGrade().findGradePath("高考"));
		assertEquals(0, new SchoolGrade().findGradeIndex("数学"));
	}

	@Test
	public void zhongkaoInsideQizhongIsNoGrade() {
		// "期中考试"里的"中考"不算初三，继续找到"高一"
		assertEquals(11, new SchoolGrade().findGradeIndex("高一期中考试"));
		// Here 中考 is not inside 期中考试, so it counts and gives 10, the index for 初三.
		assertEquals(10, new SchoolGrade().findGradeIndex("2009年中考试卷"));
	}

	@Test
	public void foundGradeIsCachedUntilReset() {
		SchoolGrade grade = new SchoolGrade();
		// The instance keeps its first hit, 高一 at 11, and returns it for 初一 until setIndex(0)
		// clears it; after that, 初一 gives 8.
		grade.findGradeIndex("高一");
		assertEquals(11, grade.findGradeIndex("初一"));
		grade.setIndex(0);
		assertEquals(8, grade.findGradeIndex("初一"));
	}

	@Test
	public void subjectGivesItsNameAndPathAndTakesTheFirstHit() {
		assertEquals("数学", new SchoolSubject().findSubjectName("数学试卷"));
		assertEquals("shuxue", new SchoolSubject().findSubjectPath("数学试卷"));
		assertEquals(2, new SchoolSubject().findSubjectIndex("数学阅读理解"));
	}

	@Test
	public void typeTakesTheFirstHitInTypeOrder() {
		assertEquals(2, new SchoolType().findTypeIndex("2009年中考试卷"));
		assertEquals("测试", new SchoolType().findTypeName("单元 检测"));
		assertEquals("weifenlei", new SchoolType().findTypePath("数学"));
	}

	@Test
	public void getIndexMapsFolderNamesBackIgnoringCase() {
		// Folder names map back to indexes ignoring case, and each grade index is one more than
		// the folder number: G12 gives 13.
		assertEquals(13, SchoolGrade.getIndex("G12"));
		assertEquals(2, SchoolSubject.getIndex("ShuXue"));
		assertEquals(3, SchoolType.getIndex("ceshi"));
		assertEquals(0, SchoolType.getIndex("unknown"));
	}

	@Test
	public void versionIsFoundOnlyAmongTheVersionsOfTheSubject() throws Exception {
		// Fixtures.db must run before TextbookVersion is first touched, since its static block
		// reads the version table only once.
		Fixtures.db();
		// Blanks are removed from the name first, so 人教 新课标 still matches; subject 1 has no
		// version rows and gets 0.
		assertEquals(1, new TextbookVersion().findSubjectVersion(2, "人教 新课标 数学"));
		assertEquals(0, new TextbookVersion().findSubjectVersion(1, "人教新课标语文"));
		assertEquals(0, new TextbookVersion().findSubjectVersion(2, "苏教版数学"));
	}
}
