/*
 * Runs Publish on a folder laid out like Classification's output and checks what each published
 * file gets: a RESOURCE row, a zip under doc, a text file under image and a Lucene document under
 * index. setUp empties RESOURCE and CLASSIFICATION_LOG and turns off the static isDeleteSrc flag,
 * which two tests switch on. Helpers read the single row back, search the index and read a
 * folder's single image file.
 */
package com.selnotor.publish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.selnotor.Fixtures;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.sql.PreparedStatement;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipFile;

import net.paoding.analysis.analyzer.PaodingAnalyzer;

import org.apache.lucene.index.IndexReader;
import org.apache.lucene.queryParser.QueryParser;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.TopDocs;
import org.apache.lucene.store.FSDirectory;
import org.apache.lucene.util.Version;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PublishTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File src;

	private File dest;

	@Before
	public void setUp() throws Exception {
		Fixtures.db("RESOURCE", "CLASSIFICATION_LOG");
		src = tmp.newFolder("school");
		dest = tmp.newFolder("pub");
		Publish.isDeleteSrc = false;
	}

	private void run() {
		new Publish().run(src.getPath(), dest.getPath());
	}

	/**
	 * RESOURCE_ID|RESOURCE_TITLE|RESOURCE_LOCATION|年级|学科|类型|版本|格式|积分|RESOURCE_DESC
	 */
	private String[] onlyRow() throws Exception {
		// Exactly one row is expected. The fields come back in the order the comment lists, so
		// row[3] to row[8] are the six numeric columns.
		List<String> rows = Fixtures.rows("SELECT RESOURCE_ID, RESOURCE_TITLE, RESOURCE_LOCATION, RESOURCE_GRADE_ID, RESOURCE_SUBJECT_ID,"
				+ " RESOURCE_TYPE_ID, RESOURCE_VERSION_ID, RESOURCE_FORMAT_ID, RESOURCE_POINT, RESOURCE_DESC FROM RESOURCE");
		assertEquals(1, rows.size());
		return rows.get(0).split("\\|");
	}

	/**
	 * 索引中按中文词找到的文档的 pk
	 */
	private String indexedPk(String word) throws Exception {
		// The index is opened read-only and searched on the contents field, and exactly one hit is
		// expected, whose stored pk should match RESOURCE_ID.
		IndexSearcher searcher = new IndexSearcher(FSDirectory.open(new File(dest, "index")), true);
		TopDocs hits = searcher.search(new QueryParser(Version.LUCENE_29, "contents", new PaodingAnalyzer()).parse(word), 10);
		assertEquals(1, hits.totalHits);
		String pk = searcher.doc(hits.scoreDocs[0].doc).get("pk");
		searcher.close();
		return pk;
	}

	private String imageText(String folder) throws Exception {
		File[] images = new File(dest, "image/" + folder).listFiles();
		assertEquals(1, images.length);
		return new String(Files.readAllBytes(images[0].toPath()));
	}

	@Test
	public void docPublishesItsRowZipTextAndIndexDocument() throws Exception {
		File doc = Fixtures.copy("exam.doc", src, "g7/shuxue/ceshi/exam.doc");
		// A log row with the file's URI supplies the version; the PDF test has no such row, and
		// its version is 0.
		PreparedStatement ps = DBUtil.getConnection().prepareStatement(
				"INSERT INTO CLASSIFICATION_LOG (DEST_FILE_NAME, RESOURCE_VERSION_ID) VALUES (?, ?)");
		ps.setString(1, "file://" + doc.getPath());
		ps.setInt(2, 1);
		ps.execute();
		run();

		String[] row = onlyRow();
		// The title is the first two of the document's first lines joined by a space.
		assertEquals("第一学期期末 人教新课标初一数学测试题", row[1]);
		assertTrue(row[2], row[2].matches("doc/g7/shuxue/ceshi/ceduol_\\d+\\.zip"));
		// Grade 8 from g7, subject 2, type 3, version 1 from the log row, format 1 for doc, and 3
		// points.
		assertEquals("8|2|3|1|1|3", String.join("|", Arrays.copyOfRange(row, 3, 9)));
		assertTrue(row[9].startsWith("第一学期期末\r\n人教新课标初一数学测试题\r\n第一章有理数"));
		// RESOURCE_DESC_MD5 must hold the MD5 of the description's bytes in the default charset,
		// compared as 32 upper-case hex digits with leading zeros kept.
		assertEquals(Collections.singletonList(String.format("%032X",
				new BigInteger(1, MessageDigest.getInstance("MD5").digest(row[9].getBytes())))),
				Fixtures.rows("SELECT HEX(RESOURCE_DESC_MD5) FROM RESOURCE"));

		ZipFile zip = new ZipFile(new File(dest, row[2]));
		// The zip holds one entry named by title and extension, with the source's full size.
		assertEquals("第一学期期末 人教新课标初一数学测试题.doc", zip.entries().nextElement().getName());
		assertEquals(doc.length(), zip.entries().nextElement().getSize());
		zip.close();
		assertTrue(imageText("g7/shuxue/ceshi").contains("第一章 有理数"));
		assertEquals(row[0], indexedPk("有理数"));
		assertTrue(doc.isFile());
	}

	@Test
	public void pdfPublishesTheSameWay() throws Exception {
		Fixtures.copy("paper.pdf", src, "g10/huaxue/ceshi/paper.pdf");
		run();
		String[] row = onlyRow();
		assertEquals("高一化学检测 第二单元分子与原子|doc", row[1] + "|" + row[2].substring(0, 3));
		// Format 2 marks a PDF, and with no log row the version stays 0.
		assertEquals("11|5|3|0|2|3", String.join("|", Arrays.copyOfRange(row, 3, 9)));
		assertTrue(imageText("g10/huaxue/ceshi").contains("分子与原子"));
		assertEquals(row[0], indexedPk("分子"));
	}

	@Test
	public void aFileWithTheSameFirstLinesIsNotPublishedAgain() throws Exception {
		Fixtures.copy("exam.doc", src, "g7/shuxue/ceshi/exam.doc");
		Fixtures.copy("exam.doc", src, "g8/shuxue/ceshi/exam.doc");
		run();
		// The copies in g7 and g8 have the same first lines, so onlyRow finds a single row.
		onlyRow();
	}

	@Test
	public void unclassifiedAndEmptyFilesAreSkipped() throws Exception {
		Fixtures.copy("exam.doc", src, "weifenlei/shuxue/ceshi/exam.doc");
		new File(src, "g7").mkdir();
		new File(src, "g7/empty.doc").createNewFile();
		// A file under weifenlei is unclassified and an empty doc has no lines, so neither makes a
		// row or a doc folder.
		run();
		assertEquals(Collections.emptyList(), Fixtures.rows("SELECT * FROM RESOURCE"));
		assertFalse(new File(dest, "doc").exists());
	}

	@Test
	public void yDeletesEachPublishedSource() throws Exception {
		Publish.isDeleteSrc = true;
		File doc = Fixtures.copy("exam.doc", src, "g7/shuxue/ceshi/exam.doc");
		run();
		onlyRow();
		assertFalse(doc.exists());
	}

	@Test
	public void aSourceWhoseRowCannotBeWrittenIsKept() throws Exception {
		Publish.isDeleteSrc = true;
		// RESOURCE_LOCATION 最长 255 个字符
		File doc = Fixtures.copy("exam.doc", src, new String(new char[240]).replace('\0', 'a') + "/exam.doc");
		run();
		assertEquals(Collections.emptyList(), Fixtures.rows("SELECT * FROM RESOURCE"));
		assertTrue(doc.isFile());
	}

	@Test
	public void theRowOfAFileThatCannotBeIndexedIsRolledBack() throws Exception {
		// 扩展名是 .doc，内容不是 Word 文档
		Files.write(new File(tmp.newFolder("school", "g7"), "page.doc").toPath(), "<html>初一数学</html>".getBytes());
		run();
		assertEquals(Collections.emptyList(), Fixtures.rows("SELECT * FROM RESOURCE"));
	}

	@Test
	public void nothingIsPublishedWithoutAnIndexWriter() throws Exception {
		Fixtures.copy("exam.doc", src, "g7/shuxue/ceshi/exam.doc");
		// 索引目录存在，但其中没有索引
		new File(dest, "index").mkdir();
		run();
		assertEquals(Collections.emptyList(), Fixtures.rows("SELECT * FROM RESOURCE"));
		assertFalse(new File(dest, "doc").exists());
	}

	@Test
	public void aSecondRunAppendsToTheIndex() throws Exception {
		Fixtures.copy("exam.doc", src, "g7/shuxue/ceshi/exam.doc");
		run();
		Fixtures.copy("paper.pdf", src, "g10/huaxue/ceshi/paper.pdf");
		run();
		IndexReader reader = IndexReader.open(FSDirectory.open(new File(dest, "index")), true);
		// The second run adds to the first run's index, so it holds both documents.
		assertEquals(2, reader.numDocs());
		reader.close();
	}
}
