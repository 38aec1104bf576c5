/*
 * Runs Classification end to end on a temporary source folder and checks where files land under
 * dest/school, which rows reach CLASSIFICATION_LOG, and the last-run time kept in
 * classification.properties. setUpClass adds a password entry to that file once per class. setUp
 * then empties the log table and resets the static operateType and isDeleteFile flags, because
 * some tests change them and the flags outlive each test. Inputs are fixture copies or archives
 * built inside the test.
 */
package com.selnotor.classification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.selnotor.Fixtures;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;
import java.util.Collections;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ClassificationTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File src;

	private File dest;

	/**
	 * The entry goes into the properties file in the working directory, the same file stored
	 * reads, so each class run appends one more copy of the line and Properties keeps the last
	 * value read.
	 */
	@BeforeClass
	public static void setUpClass() throws Exception {
		// 路径中含 "secret" 的压缩包用这个密码（测试在 target/test-classes 中运行，改的是那里的副本）
		Files.write(Paths.get("classification.properties"), "\nsecret=pw2026\n".getBytes(), StandardOpenOption.APPEND);
	}

	@Before
	public void setUp() throws Exception {
		Fixtures.db("CLASSIFICATION_LOG");
		src = tmp.newFolder("src");
		dest = tmp.newFolder("dest");
		// Static flags persist across tests, and the move-mode and incremental tests change them,
		// so each test starts in full copy mode.
		Classification.operateType = Classification.OPERATE_TYPE_ALL;
		Classification.isDeleteFile = false;
	}

	private void run() {
		// Category 0 is the school category, whose time is stored under
		// classification_school_last_time, the key the other tests read.
		new Classification().run(src.getPath(), dest.getPath(), 0);
	}

	private File school(String path) {
		return new File(dest, "school/" + path);
	}

	private Properties stored() throws Exception {
		Properties prop = new Properties();
		prop.load(new FileInputStream("classification.properties"));
		return prop;
	}

	@Test
	public void asciiNamedDocIsCopiedUnderItsTitleWithTheVersionOfItsFirstLines() throws Exception {
		File doc = Fixtures.copy("exam.doc", src, "exam.doc");
		run();
		// exam.doc has an ASCII name, so the destination is the grade, subject and type folders
		// followed by the title found in the document.
		File copied = school("g7/shuxue/ceshi/第一学期期末 人教新课标初一数学测试题.doc");
		assertTrue(copied.isFile());
		assertTrue(doc.isFile());
		// 年级 8、学科 2、类型 3、版本 1、格式 1
		assertEquals(Arrays.asList("file://" + doc.getPath() + "|file://" + copied.getPath() + "|8|2|3|1|1"),
				Fixtures.rows("SELECT SOURCE_FILE_NAME, DEST_FILE_NAME, RESOURCE_GRADE_ID, RESOURCE_SUBJECT_ID,"
						+ " RESOURCE_TYPE_ID, RESOURCE_VERSION_ID, RESOURCE_FORMAT_ID FROM CLASSIFICATION_LOG"));
	}

	@Test
	public void chineseNamedDocIsClassifiedByItsNameAndKeepsIt() throws Exception {
		// 内容是初一语文，名字是高二物理考试
		Fixtures.copy("lesson.doc", src, "高二物理期末考试.doc");
		run();
		// The folders g11, wuli and kaoshi come from the Chinese name, not from the text, and the
		// name is kept.
		assertTrue(school("g11/wuli/kaoshi/高二物理期末考试.doc").isFile());
	}

	@Test
	public void pdfIsClassifiedFromItsText() throws Exception {
		Fixtures.copy("paper.pdf", src, "paper.pdf");
		run();
		assertTrue(school("g10/huaxue/ceshi/高一化学检测 第二单元分子与原子.pdf").isFile());
	}

	@Test
	public void zipIsUnpackedClassifiedAndTheFolderRemoved() throws Exception {
		// 中文 Windows 压缩工具的写法：GBK 条目名，无 UTF-8 标志
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(src, "pack.zip")), Charset.forName("GBK"));
		// The entry sits in a subfolder that the archive never lists, so extraction has to create
		// it.
		zip.putNextEntry(new ZipEntry("docs/高二物理期末考试.doc"));
		Files.copy(Fixtures.file("lesson.doc").toPath(), zip);
		zip.close();
		run();
		assertTrue(school("g11/wuli/kaoshi/高二物理期末考试.doc").isFile());
		// No folder named after the archive is left in the source folder once its files are
		// classified.
		assertFalse(new File(src, "pack").exists());
	}

	@Test
	public void rarIsUnpackedAndAnEncryptedRarOpensWithThePasswordOfItsPath() throws Exception {
		Fixtures.copy("plain.rar", src, "plain.rar");
		Fixtures.copy("secret.rar", src, "secret.rar");
		run();
		assertTrue(school("g12/yingyu/ceshi/高三英语模拟.doc").isFile());
		// secret.rar only opens with the entry setUpClass added, chosen because its path contains
		// secret.
		assertTrue(school("g9/yuwen/jingsai/初三语文竞赛.doc").isFile());
		assertFalse(new File(src, "plain").exists());
		assertFalse(new File(src, "secret").exists());
	}

	@Test
	public void upperCaseArchivesAreUnpackedAndUpperCaseDocsRead() throws Exception {
		Fixtures.copy("plain.rar", src, "PLAIN.RAR");
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(src, "PACK.ZIP")));
		zip.putNextEntry(new ZipEntry("高二物理期末考试.DOC"));
		Files.copy(Fixtures.file("lesson.doc").toPath(), zip);
		zip.close();
		run();
		assertTrue(school("g12/yingyu/ceshi/高三英语模拟.doc").isFile());
		// The extension keeps its upper case in the destination name.
		assertTrue(school("g11/wuli/kaoshi/高二物理期末考试.DOC").isFile());
		assertFalse(new File(src, "PACK").exists());
	}

	@Test
	public void jinyaoshiDocAndOtherFormatsAreLeftAlone() throws Exception {
		Fixtures.copy("jys.doc", src, "jys.doc");
		// exam.txt has the content of exam.doc, so it is skipped for its extension alone. jys.doc
		// is skipped although it is a doc file, so dest stays empty and the log gets no rows.
		Fixtures.copy("exam.doc", src, "exam.txt");
		run();
		assertEquals(0, dest.list().length);
		assertEquals(Collections.emptyList(), Fixtures.rows("SELECT * FROM CLASSIFICATION_LOG"));
	}

	@Test
	public void moveModeDeletesTheSourceAfterTheCopy() throws Exception {
		Classification.isDeleteFile = true;
		File doc = Fixtures.copy("lesson.doc", src, "高二物理期末考试.doc");
		run();
		assertTrue(school("g11/wuli/kaoshi/高二物理期末考试.doc").isFile());
		assertFalse(doc.exists());
	}

	@Test
	public void incrementalRunStoresItsTimeAndSkipsFilesNotModifiedSince() throws Exception {
		// This first incremental run has an empty source and only records its time.
		Classification.operateType = Classification.OPERATE_TYPE_INCREMENTAL;
		run();
		long last = Long.parseLong(stored().getProperty("classification_school_last_time"));
		// Modified 60000 ms before the stored time, so skipped; the PDF below, 60000 ms after it,
		// is classified.
		Fixtures.copy("lesson.doc", src, "高二物理期末考试.doc").setLastModified(last - 60000);
		Fixtures.copy("paper.pdf", src, "paper.pdf").setLastModified(last + 60000);
		run();
		assertTrue(school("g10/huaxue/ceshi/高一化学检测 第二单元分子与原子.pdf").isFile());
		assertFalse(school("g11").exists());
	}

	@Test
	public void aSourceThatCannotBeResolvedLeavesTheLastTimeAsItWas() throws Exception {
		// The value may be whatever another test stored, or null; only that it stays unchanged is
		// checked.
		String last = stored().getProperty("classification_school_last_time");
		// VFS 不接受相对路径
		new Classification().run("src", dest.getPath(), 0);
		assertEquals(last, stored().getProperty("classification_school_last_time"));
	}

	@Test
	public void aCategoryWithoutANamedTimeStoresItUnderItsNumber() throws Exception {
		try {
			// Category 5 has no named time, so its key uses the number.
			Classification.main(new String[] { src.getPath(), dest.getPath(), "5" });
		} finally {
			// 其他测试按学校类别读取时间
			Classification.main(new String[] { src.getPath(), dest.getPath(), "0" });
		}
		assertNotNull(stored().getProperty("classification_5_last_time"));
	}

	@Test
	public void destinationNamesDropLoneDashesAndFilteredWordsOrFallBackToTheTitle() throws Exception {
		Fixtures.copy("lesson.doc", src, "a/高二 - 资源 物理考试.doc");
		Fixtures.copy("lesson.doc", src, "b/下载高一物理考试.doc");
		// For a/高二 - 资源 物理考试.doc, the lone dash, the filtered word 资源 and the blanks are dropped,
		// giving 高二物理考试. For b/下载高一物理考试.doc, the filtered word 下载 makes the document title the
		// name. Grade g10 and subject wuli still come from the file name.
		run();
		assertTrue(school("g11/wuli/kaoshi/高二物理考试.doc").isFile());
		assertTrue(school("g10/wuli/kaoshi/初一语文练习 古诗词阅读.doc").isFile());
	}

	@Test
	public void caredFilesAreRarZipDocAndPdfInAnyCase() {
		Classification classification = new Classification();
		// Only the extension counts, in any case, so .docx and a name that is just doc are
		// refused.
		assertTrue(classification.isCaredFile("file:///tmp/a.DOC"));
		assertTrue(classification.isCaredFile("file:///tmp/a.rar"));
		assertFalse(classification.isCaredFile("file:///tmp/a.docx"));
		assertFalse(classification.isCaredFile("file:///tmp/doc"));
	}
}
