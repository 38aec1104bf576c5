/*
 * Writes one file as the single entry of a new zip archive, replacing any file already at the
 * archive's path.
 */
package com.selnotor.common;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * 将一个文件压缩到 zip 文件中，条目以文件名命名。
 */
public class Zip {

	private File file;

	private File zipFile;

	public Zip(File file, File zipFile) {
		this.file = file;
		this.zipFile = zipFile;
	}

	public void zip() throws IOException {
		ZipOutputStream zos = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFile)));
		InputStream is = new BufferedInputStream(new FileInputStream(file));
		try {
			// The entry carries only the file's own name, so the archive holds no folder path.
			zos.putNextEntry(new ZipEntry(file.getName()));
			Util.write(is, zos);
			zos.closeEntry();
		} finally {
			is.close();
			// Closing the zip stream finishes the archive, so the file at zipFile is only complete
			// after this line.
			zos.close();
		}
	}
}
