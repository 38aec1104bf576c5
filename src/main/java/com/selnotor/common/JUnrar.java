/*
 * Unpacks a rar archive with junrar. The constructor fixes the archive and its password, and
 * setExtractFolder has to run before unrar, or a null folder is passed to Junrar.extract.
 */
package com.selnotor.common;

import java.io.File;

import com.github.junrar.Junrar;

/**
 * 通过 junrar 将 rar 文件解压到指定目录，密码为空串表示没有密码。
 */
public class JUnrar {

	private File rarFile;

	private String password;

	private File extractFolder;

	public JUnrar(File rarFile, String password) {
		this.rarFile = rarFile;
		this.password = password;
	}

	public void setExtractFolder(File extractFolder) {
		this.extractFolder = extractFolder;
	}

	public void unrar() throws Exception {
		Junrar.extract(rarFile, extractFolder, password);
	}
}
