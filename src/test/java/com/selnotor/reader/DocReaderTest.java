/*
 * Tests DocReader on exam.doc: reading the page header, reading the title from the document
 * properties, and returning the file's raw bytes.
 */
package com.selnotor.reader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.selnotor.Fixtures;

import java.io.File;
import java.nio.file.Files;

import org.apache.commons.vfs.VFS;
import org.junit.Test;

public class DocReaderTest {

	@Test
	public void pageHeaderAndDocumentTitleAreRead() throws Exception {
		DocReader reader = new DocReader(VFS.getManager().resolveFile(Fixtures.file("exam.doc").getPath()));
		// The header text comes with surrounding whitespace, which trim removes.
		assertEquals("第一学期 期末", reader.getPageHeader().trim());
		// getProperties is called first, since it loads the document properties that getTitle
		// reads.
		reader.getProperties();
		assertEquals("初一数学测试", reader.getTitle());
	}

	@Test
	public void getBytesReadsTheWholeFile() throws Exception {
		File file = Fixtures.file("exam.doc");
		// The bytes must match the whole file read directly from disk.
		assertArrayEquals(Files.readAllBytes(file.toPath()), new DocReader(VFS.getManager().resolveFile(file.getPath())).getBytes());
	}
}
