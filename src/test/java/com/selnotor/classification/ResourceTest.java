/*
 * Checks Resource's line filter, which rejects null, blank and filtered-word lines, and
 * getFirstLines, which reads a document's leading lines through VFS.
 */
package com.selnotor.classification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.selnotor.Fixtures;
import com.selnotor.publish.DBUtil;

import org.apache.commons.vfs.VFS;
import org.junit.Test;

public class ResourceTest {

	@Test
	public void filteredWordsNullAndBlankLinesAreFiltered() {
		assertTrue(Resource.notIncludeFiltWord("初一数学"));
		assertFalse(Resource.notIncludeFiltWord("加QQ群"));
		// A line of only blanks is filtered, just like null.
		assertFalse(Resource.notIncludeFiltWord(" \t"));
		assertFalse(Resource.notIncludeFiltWord(null));
	}

	@Test
	public void firstLinesSkipSymbolAndFilteredLinesAndCutUselessWords() throws Exception {
		// exam.doc: 页眉"第一学期 期末"，正文"----"、"欢迎访问 www.example.com 下载"、"人教新课标 初一数学 测试题"、"第一章 有理数 学科网"…
		Resource resource = new Resource(VFS.getManager().resolveFile(Fixtures.file("exam.doc").getPath()), new DBUtil(), false);
		// The dash line and the line with a filtered word are skipped, so three lines remain,
		// starting with the header. Blanks inside each line are removed, the trailing 学科网 is cut,
		// and the lines are joined with CRLF.
		assertEquals("第一学期期末\r\n人教新课标初一数学测试题\r\n第一章有理数", resource.getFirstLines(3, false));
	}
}
