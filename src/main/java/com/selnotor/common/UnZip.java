/*
 * Unpacks every entry of a zip archive under a target folder. It makes folders for directory
 * entries and hands each file entry's stream, with a new output file, to Util.write.
 */
package com.selnotor.common;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 将 zip 文件解压到指定目录。标有 UTF-8 标志的条目名按 UTF-8 读，其余按 GBK（中文 Windows 压缩工具的编码）读。
 */
public class UnZip {

	private File zipFile;

	private File dir;

	public UnZip(File zipFile, File dir) {
		this.zipFile = zipFile;
		this.dir = dir;
	}

	public void extract() throws IOException {
		// Opening with GBK as the fallback charset makes names written without a UTF-8 flag come
		// out readable; ClassificationTest builds such an archive with a Chinese entry name.
		ZipFile zip = new ZipFile(zipFile, Charset.forName("GBK"));
		try {
			Enumeration<? extends ZipEntry> entries = zip.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				File file = new File(dir, entry.getName());
				if (entry.isDirectory()) {
					file.mkdirs();
					continue;
				}
				// An archive may list a file without listing its folder first, so the parent
				// folder is created for every file entry.
				file.getParentFile().mkdirs();
				InputStream is = zip.getInputStream(entry);
				OutputStream os = new FileOutputStream(file);
				try {
					Util.write(is, os);
				} finally {
					os.close();
					is.close();
				}
			}
		} finally {
			zip.close();
		}
	}
}
