/*
 * Tests three Util helpers: replacing characters not allowed in file names, cutting strings to a
 * length, and turning a VFS file object back into a java.io.File.
 */
package com.selnotor.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;

import org.apache.commons.vfs.VFS;
import org.junit.Test;

public class UtilTest {

	@Test
	public void processFileNameReplacesEachInvalidCharByADash() {
		// Each of the nine characters \ / : * ? | " < > becomes one dash.
		assertEquals("a-b-c-d-e-f-g-h-i-j", Util.processFileName("a\\b/c:d*e?f|g\"h<i>j"));
	}

	@Test
	public void trunkKeepsShortStringsAndCutsLongOnesToTheSize() {
		assertNull(Util.trunk(null, 3));
		assertEquals("abc", Util.trunk("abc", 3));
		// null passes through, and a longer string keeps its first size characters: abcd cut to 3
		// gives abc.
		assertEquals("abc", Util.trunk("abcd", 3));
	}

	@Test
	public void getFileKeepsTheAbsolutePath() throws Exception {
		File file = new File("/tmp/资料 一/a.zip");
		// A path with a space and Chinese characters must come back equal, so no URL escaping may
		// remain in it.
		assertEquals(file, Util.getFile(VFS.getManager().resolveFile(file.getPath())));
	}
}
