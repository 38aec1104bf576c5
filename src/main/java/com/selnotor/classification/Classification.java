/*
 * Walks a source tree resolved through Commons VFS and copies each document of a cared type into a
 * destination folder chosen by its classification. Rar and zip archives are extracted beside
 * themselves, walked recursively, then deleted. Any other file becomes a Resource whose init
 * yields a relative path; the copy is then recorded through DBUtil. A static Properties object
 * loaded by the constructor configures DBUtil, supplies archive passwords and keeps one last-run
 * time per category, and main must set the static category before run because the time key is
 * derived from it.
 */
package com.selnotor.classification;

import com.selnotor.common.JUnrar;
import com.selnotor.common.UnZip;
import com.selnotor.common.Util;
import com.selnotor.edu.util.StringUtil;
import com.selnotor.publish.DBUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.vfs.AllFileSelector;
import org.apache.commons.vfs.FileObject;
import org.apache.commons.vfs.FileSystemException;
import org.apache.commons.vfs.FileType;
import org.apache.commons.vfs.VFS;
import org.apache.log4j.Logger;

public class Classification {

	public static final int TITLE_LENGTH = 80;

	public static final int DESC_LENGTH = 160;

	/**
	 * Character limit given to Util.trunk when a title replaces an ASCII-only file name in
	 * buildDestFileName.
	 */
	public static final int FILE_NAME_LENGTH = 20;

	/**
	 * When true, moveFile deletes each source after copying it; main sets it only when a fourth
	 * argument is given, and only the value 2 turns it on.
	 */
	public static boolean isDeleteFile = false;

	public static String tempDir = "temp";

	// the files modified recent between regular time
	public static final int OPERATE_TYPE_INCREMENTAL = 1;

	/**
	 * Any operateType other than OPERATE_TYPE_INCREMENTAL turns off the modification-time filter,
	 * so every cared file is processed.
	 */
	public static final int OPERATE_TYPE_ALL = 2;

	public static int operateType = Classification.OPERATE_TYPE_INCREMENTAL;

	/**
	 * Shared by every instance: each constructor loads the file into it, and run writes the whole
	 * set back after a walk that did not throw.
	 */
	private static Properties prop = new Properties();

	/**
	 * Static and set only by main. getOperateTimePropertyName reads this, not the categoryIndex
	 * passed to run.
	 */
	private static int category;

	private final static int CATEGORY_SCHOOL = 0;

	private final static int CATEGORY_LANGUAGE = 1;

	private final static int CATEGORY_IT = 2;
	
	private final static int CATEGORY_CARRER = 3;
	
	private final static int CATEGORY_COLLEGE = 4;

	DBUtil dbUtil = new DBUtil();

	/**
	 * Stays 0 in full mode or when no time is stored; in incremental mode a file passes only if
	 * its modified time is greater than this value.
	 */
	private long lastOperateTime = 0;

	private static Logger log = Logger.getLogger("");

	/**
	 * Extensions accepted by isCaredFile, compared case-insensitively; other files are ignored
	 * before any archive or document handling.
	 */
	public String[] fileExtention = { "rar", "zip", "doc", "pdf" };

	private String proptyFileName;

	public static boolean isDebug = true;

	public Classification() {
		// A missing or unreadable property file is only reported, so prop keeps what it held and
		// DBUtil is still initialised from it.
		try {
			proptyFileName = "./classification.properties";
			FileInputStream in = new FileInputStream(new File(proptyFileName));
			Classification.prop.load(in);
			in.close();
		} catch (FileNotFoundException e) {
			debug("File Not Found : " + proptyFileName, e);
		} catch (IOException e) {
			debug("IOException : " + proptyFileName, e);
		}

		dbUtil.init(Classification.prop);
	}

	/**
	 * Maps the static category to the property key holding its last run time. Any value outside 0..4
	 * keeps its time under its number.
	 */
	public String getOperateTimePropertyName() {
		String propertyName = null;
		switch (category) {
		case CATEGORY_SCHOOL:
			propertyName = "classification_school_last_time";
			break;
		case CATEGORY_LANGUAGE:
			propertyName = "classification_language_last_time";
			break;
		case CATEGORY_IT:
			propertyName = "classification_it_last_time";
			break;
		case CATEGORY_CARRER:
			propertyName = "classification_carrer_last_time";
			break;
		case CATEGORY_COLLEGE:
			propertyName = "classification_college_last_time";
			break;

		default:
			// For example a category of 7 is stored under classification_7_last_time.
			propertyName = "classification_" + category + "_last_time";
			break;
		}
		return propertyName;
	}

	/**
	 * 将文件按照一定的分类规则存放在指定的文件夹
	 * 
	 * @param srcPath
	 * @param destPath
	 * @param categoryIndex
	 */
	public void run(String srcPath, String destPath, int categoryIndex) {
		// Taken before the walk so files changed while it runs are newer than the stored time and
		// are picked up by the next incremental run.
		long currentTimeMillis = System.currentTimeMillis();

		// read last operate time
		if (operateType == Classification.OPERATE_TYPE_INCREMENTAL
				&& Classification.prop.get(getOperateTimePropertyName()) != null) {
			// The stored value must be a decimal long; anything else makes this conversion throw
			// out of run.
			lastOperateTime = new Long(Classification.prop.get(getOperateTimePropertyName()).toString()).longValue();
		}

		// resolve source file object
		FileObject obj = null;
		try {
			obj = VFS.getManager().resolveFile(srcPath);
		} catch (FileSystemException e) {
			e.printStackTrace();
			// Nothing was walked, so the last time is not stored.
			return;
		}

		// An exception escaping the walk returns before the time is saved, so the next incremental
		// run compares against the previous time again.
		try {
			run(obj, destPath, categoryIndex);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}

		// store last time
		Classification.prop.setProperty(getOperateTimePropertyName(), new Long(currentTimeMillis).toString());
		try {
			FileOutputStream out = new FileOutputStream(new File(proptyFileName));
			Classification.prop.store(out, "comments");
			out.close();
		} catch (Exception e) {
			debug("store property failed:", e);
		}
	}

	/**
	 * 将目录中所有的文件按照一定的分类规则存放在指定的文件夹
	 * 
	 * @param obj
	 * @param destDir
	 * @param categoryIndex
	 */
	public void run(FileObject obj, String destDir, int categoryIndex) {

		try {
			if (!obj.exists()) {
				debug(obj.getName() + " doesn't exist!", null);
				return;
			}
		} catch (Exception e1) {
			debug("Exception ", e1);
			return;
		}

		FileType type = null;
		try {
			// If the type cannot be read it stays null and the object goes to the directory branch
			// below.
			type = obj.getType();
		} catch (FileSystemException e) {
			debug("Exception ", e);
		}

		// is a file
		if (type == FileType.FILE) {

			if (!isCaredFile(obj.getName().toString())) {
				return;
			}

			// If the time cannot be read it stays 0, so in incremental mode the file is skipped: 0
			// never exceeds the default 0 or a stored run time.
			long lastModifiedTime = 0;
			try {
				lastModifiedTime = obj.getContent().getLastModifiedTime();
			} catch (Exception e2) {
				debug("Exception ", e2);
			}
			// incremental mode skips files not modified since the last run
			if (operateType == Classification.OPERATE_TYPE_INCREMENTAL) {
				if (lastModifiedTime <= lastOperateTime) {
					return;
				}
			}

			if (obj.getName().getExtension().equalsIgnoreCase("rar")) {
				String absolutePath = null;
				try {
					absolutePath = obj.getName().getPathDecoded();
				} catch (Exception e1) {
					debug("Exception ", e1);
				}
				if (absolutePath == null) {
					return;
				}
				// Drops the four characters of ".rar" to name the extraction folder beside the
				// archive, e.g. /data/a.rar becomes /data/a.
				String newPath = absolutePath.substring(0, absolutePath.length() - 4);
				File dir = new File(newPath);
				// An existing folder with that name is taken as already extracted, so the archive
				// is skipped entirely.
				if (!dir.exists()) {
					dir.mkdir();
					try {
						JUnrar unRar = new JUnrar(Util.getFile(obj), getPassword(absolutePath));
						unRar.setExtractFolder(dir);
						// 开始解压
						unRar.unrar();
						// The folder is resolved by trimming the same four characters from the VFS
						// name, walked like a source directory, then removed with all its contents
						// so only the classified copies remain.
						FileObject extractFile = VFS.getManager().resolveFile(
								obj.getName().toString().substring(0, obj.getName().toString().length() - 4));

						run(extractFile, destDir, categoryIndex);
						extractFile.close();
						extractFile.delete(new AllFileSelector());
					} catch (Exception e1) {
						debug("Exception ", e1);
					}
				}
			} else if (obj.getName().getExtension().equalsIgnoreCase("zip")) {
				String newPath = Util.getFileNameWithoutSchema(obj.getName().toString());
				newPath = newPath.substring(0, newPath.length() - 4);
				File dir = new File(newPath);
				if (!dir.exists()) {
					dir.mkdir();// 创建文件夹
					try {
						UnZip unZip = new UnZip(Util.getFile(obj), dir);
						unZip.extract();

						FileObject extractFile = VFS.getManager().resolveFile(Util.getFileNameWithoutSchema(newPath));
						run(extractFile, destDir, categoryIndex);
						extractFile.close();
						extractFile.delete(new AllFileSelector());
					} catch (Exception e) {
						debug("Exception ", e);
					}
				}
			} else {
				Resource resource = null;
				try {

					resource = new Resource(obj, dbUtil, false);

					// set resource attriubte
					if (resource.init(categoryIndex)) {
						FileObject destFile = moveFile(resource, destDir + "/" + resource.getRelativePath());
						dbUtil.writeToClassificationTable(resource, destFile);
					}

				} catch (IOException e3) {
					debug("IOException ", e3);
				} catch (Exception e5) {
					debug("Exception ", e5);
				} finally {
					resource = null;
				}
			}
			// else it is a directory
		} else {
			try {
				// An exception here skips the remaining children of this folder.
				FileObject[] files = obj.getChildren();
				for (int idx = 0; idx < files.length; idx++) {
					run(files[idx], destDir, categoryIndex);
				}
			} catch (Exception e4) {
				debug("Exception ", e4);
			}
		}
	}

	/**
	 * 得到解压密码
	 * 
	 * @param absolutePath
	 * @return
	 */
	private String getPassword(String absolutePath) {
		// Every property key found anywhere in the path, including configuration and time keys,
		// replaces the password; among several matches the last in key-set order wins, and no
		// match leaves the empty string.
		String password = "";
		Set<Object> set = prop.keySet();
		String key;
		for (Object obj : set) {
			key = obj.toString();
			if (absolutePath.indexOf(key) > -1) {
				password = prop.getProperty(key);
			}
		}
		return password;
	}

	/**
	 * 将file移动到指定目录
	 * 
	 * @param resource
	 * @param destDir
	 * @throws IOException
	 */
	private FileObject moveFile(Resource resource, String destDir) throws IOException {
		// Creates the destination under destDir, copies the content into it and returns it so the
		// caller can record it; the source is removed only when isDeleteFile is set.
		FileObject file = resource.getFile();
		String destFileName = buildDestFileName(resource);
		FileObject destFile = VFS.getManager().resolveFile(destDir + "/" + destFileName);
		destFile.createFile();

		Util.write(file.getContent().getInputStream(), destFile.getContent().getOutputStream());
		destFile.close();
		if (isDeleteFile) {
			file.delete();
		}
		return destFile;
	}

	/**
	 * build the file name
	 * 
	 * @param resource
	 */
	private String buildDestFileName(Resource resource) {
		// VFS base names include the extension. Names without multibyte characters take the
		// truncated title only when it is longer than one character without blanks, which the
		// fallback title 无 is not.
		String destFileName = resource.getFile().getName().getBaseName();
		String ext = resource.getFile().getName().getExtension();
		if (!Util.isIncludeMultiByteChars(destFileName)) {
			if (resource.getTitle(false) != null && StringUtil.deleteBlanks(resource.getTitle(false)).length() > 1) {
				destFileName = Util.trunk(resource.getTitle(false), FILE_NAME_LENGTH) + "." + ext;
			}
		} else {

			// like: aaa bb cc.rar --> aaabbcc.rar
			if (destFileName.indexOf(" ") > -1) {
				// For example "abc - 名师 def.doc" splits into abc, -, 名师 and def.doc; the dash and
				// the filtered word are dropped, giving abcdef.doc.
				String[] strs = destFileName.split(" ");
				StringBuffer sb = new StringBuffer();
				for (int idx = 0; idx < strs.length; idx++) {
					if (Resource.notIncludeFiltWord(strs[idx]) && !strs[idx].equals("-")) {
						sb.append(strs[idx]);
					}
				}
				// The last piece usually still carries the extension, so it is appended only when
				// the joined name does not already end with it.
				if (sb.toString().endsWith(ext)) {
					destFileName = sb.toString();
				} else {
					destFileName = sb.toString() + "." + ext;
				}
			} else {
				if (!Resource.notIncludeFiltWord(destFileName)) {
					if (resource.getTitle(false) != null && resource.getTitle(false).length() > 0) {
						destFileName = resource.getTitle(false) + "." + ext;
					} else {
						destFileName = "temp_" + System.currentTimeMillis() + "." + ext;
					}
				}
			}

		}

		if (destFileName.indexOf("?") > -1) {
			System.out.print(destFileName);
		}

		// to remove those invalidate char
		destFileName = Util.processFileName(destFileName);
		return destFileName;
	}

	public static void main(String[] args) {
		// Arguments are source path, destination base path, category number, then optionally a
		// delete flag (2 deletes sources) and an operate type; fewer than three arguments throw.
		System.out.println("started! " + new Date(System.currentTimeMillis()).toString());
		Classification classification = new Classification();
		category = new Integer(args[2]).intValue();

		// set whether copy only ot move
		if (args.length > 3) {
			int deleteDest = new Integer(args[3]).intValue();
			if (deleteDest == 2) {
				isDeleteFile = true;
			} else {
				isDeleteFile = false;
			}
		}

		// set operateType
		if (args.length > 4) {
			operateType = new Integer(args[4]).intValue();
		}

		classification.run(args[0], args[1], category);
		System.out.println("finished! " + new Date(System.currentTimeMillis()).toString());
	}

	public void help() {
		System.out.println("introduction: this application will classify education resource documents(word/excel/ppt/rtf/...) to different category");
		System.out.println("usage: java -jar classification.jar srcDirectory destBaseDirectory category [deleteSrcFiles] [operateType]");
		System.out.println("srcDirectory: documents' directory");
		System.out.println("destDirectory: classified docuemnts' directory");
		System.out.println("initcategory: 1.school,2.language,3.it,4.music,5.sport,6.other");
		System.out.println("deleteSrc: 1.don't delete(default),2.delete");
		System.out.println("operateType: 1.incremental(default) ,2.all");
	}

	public boolean isCaredFile(String fileName) {
		if (fileName.indexOf(java.io.File.separator) > -1) {
			fileName = fileName.substring(fileName.indexOf(java.io.File.pathSeparator) + 1, fileName.length());
		}
		// The extension is the text after the last dot, so "a.b.ZIP" yields ZIP and matches zip; a
		// name without any dot is rejected.
		if (fileName.lastIndexOf(".") > -1) {
			String extention = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length());

			for (int idx = 0; idx < fileExtention.length; idx++) {
				if (extention.equalsIgnoreCase(fileExtention[idx])) {
					return true;
				}
			}
		} else {
			return false;
		}
		return false;
	}

	public static void debug(String string, Exception e) {
		// With isDebug on, messages and stack traces go to standard output; otherwise they go to
		// the log4j logger at debug level.
		if (isDebug) {
			System.out.println(string);
			if (e != null) {
				e.printStackTrace();
			}
		} else {
			if (log != null) {
				log.debug(string, e);
			} else {
				System.out.println(string);
				e.printStackTrace();
			}
		}
	}
}
