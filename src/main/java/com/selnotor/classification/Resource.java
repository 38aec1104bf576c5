/*
 * Holds one document and works out where it belongs. init takes the category's grade, subject and
 * type lookups from the factories, reads indexes from a multibyte file name, fills any still 0
 * from the first 3 and then 10 filtered content lines, and builds relativePath as
 * category/grade/subject/type. Title, description and the description's MD5 come from the same
 * line extraction and are cached. With isBuildFromResource the constructor instead recovers
 * indexes from an already classified path and the version from CLASSIFICATION_LOG.
 */
package com.selnotor.classification;

import com.selnotor.classification.school.SchoolGrade;
import com.selnotor.classification.school.SchoolSubject;
import com.selnotor.classification.school.SchoolType;
import com.selnotor.classification.school.TextbookVersion;
import com.selnotor.common.Util;
import com.selnotor.edu.util.StringUtil;
import com.selnotor.publish.DBUtil;
import com.selnotor.reader.DocumentReader;
import com.selnotor.reader.ReaderFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Pattern;

import org.apache.commons.vfs.FileObject;
import org.apache.commons.vfs.FileSystemException;

public class Resource {

	public final static int CATEGORY_SHOOL = 0;

	public final static int CATEGORY_LANGUAGE = 1;

	public final static int CATEGORY_IT = 2;

	public final static int CATEGORY_MUSIC = 3;

	public final static int CATEGORY_SPORT = 4;

	public final static int CATEGORY_OTHER = 5;

	/** 1-WORD,2-PDF,3-PPT 4-FLASH **/
	public static String FILE_FORMAT[] = { "", "doc", "pdf", "ppt", "swf" };

	/**
	 * A line containing any of these, matched case-sensitively as a substring, is skipped by
	 * getFirstLines and dropped from destination names.
	 */
	public static String[] FILTE_LINE_KEY_WORD = { "绝密", "保密", "机密", "jin14", "免费", "资源", "名师", "下载", "家长", "null", "巨人", "频道", "网站",
			"版权", "转载", "www", "NUMPAGES", "PAGE", ".com", "qq", "msn", "QQ", "HYPERLINK", "INCLUDEPICTURE", "EMBED" };

	/**
	 * Content containing any of these makes init return false, so the file is not classified.
	 */
	public static String[] FILTE_DOCUMENT_KEY_WORD = { "金钥匙" };

	public static String[] USELESS_KEY_WORD = { "学科网" };

	/**
	 * Indexed by category in buildRelativePath; positions follow the CATEGORY_ constants, so
	 * category must be 0 to 5.
	 */
	public static String[] categoryPath = { "school", "language", "it", "music", "sport", "other" };

	/** the category atrribute **/
	private int category;

	/** resource file object **/
	private FileObject file;

	/** grade lookup **/
	private Grade grade;

	/** grade index **/
	private int gradeIndex;

	/** subject lookup **/
	private Subject subject;

	/** subject index **/
	private int subjectIndex;

	/** type object **/
	private Type type;

	/** type index **/
	private int typeIndex;

	/** textbook version lookup **/
	private TextbookVersion versionLookup;

	/** relative textbookVersion index **/
	private int textbookVersionIndex;

	private DocumentReader docReader = null;

	private String relativePath;

	private String title = null;

	private String desc;

	private String length;

	private byte[] MD5;

	/** file point **/
	int point;

	boolean debug = true;

	private String extention;

	private FileObject baseDirectory;

	private DBUtil dbUtil;

	public Resource(FileObject file, DBUtil dbUtil, boolean isBuildFromResource) throws Exception {
		this.file = file;
		docReader = ReaderFactory.getReaderInstance(file);
		this.extention = file.getName().getExtension();

		this.dbUtil = dbUtil;

		// The name is split on "/" and the fourth, third and second segments from the end are read
		// as grade, subject and type, e.g. .../school/g/s/t/a.doc gives g, s and t; with three
		// segments or fewer all indexes stay 0.
		if (isBuildFromResource) {
			final String spliter = "/";
			final int BASE_PATH_LENGTH = 3;
			String fileName = file.getName().toString();
			String[] strs = fileName.split(spliter);
			if (strs.length > BASE_PATH_LENGTH) {
				gradeIndex = SchoolGrade.getIndex(strs[strs.length - 4]);
				subjectIndex = SchoolSubject.getIndex(strs[strs.length - 3]);
				typeIndex = SchoolType.getIndex(strs[strs.length - 2]);
				// The version is looked up by the full file name; no row gives 0.
				String versionIndex = dbUtil.readOneValue("CLASSIFICATION_LOG", "RESOURCE_VERSION_ID", "DEST_FILE_NAME", file
						.getName().toString());
				textbookVersionIndex = (versionIndex == null) ? 0 : new Integer(versionIndex).intValue();
			}
		}
	}

	public Grade getGrade() {
		return grade;
	}

	public Subject getSubject() {
		return subject;
	}

	public FileObject getFile() {
		return file;
	}

	public void setFile(FileObject file) {
		this.file = file;
	}

	/**
	 * 获取Resource前几行文字
	 * 
	 * @param lineNum
	 * @return
	 * @throws Exception
	 */
	public String getFirstLines(final int lineNum, boolean isWithoutLineFeed) throws Exception {
		// Only lines that pass the filters count towards lineNum, so reading may run to the end of
		// the document. Kept lines are joined by a space or CRLF and the result trimmed, so lines
		// A, ---, B with lineNum 2 give A CRLF B.
		BufferedReader reader = docReader.getBufferedReader(3);
		String line = "";// 用来临时标识当前行
		String text = "";// 用来标识读取完毕的行的总和
		int count = 0;
		while (count < lineNum) {
			line = StringUtil.deleteBlanks(reader.readLine());
			if (line == null) {
				break;
			}
			// 跳过只由符号组成的行和含有过滤词的行
			if (!Pattern.matches("[?|+|-]*", line) && notIncludeFiltWord(line)) {
				if (isWithoutLineFeed) {
					text += " " + deleteUseLessKeyWords(line);
				} else {
					text += "\r\n" + deleteUseLessKeyWords(line);
				}
				count++;
			}
		}
		reader = null;
		line = null;
		return text.trim();
	}

	public boolean init(int category) {

		// The factories return lookups only for CATEGORY_SHOOL; for any other category grade,
		// subject and type are null here.
		this.category = category;

		// lookups for this category
		grade = GradeFactory.getGrade(category);
		subject = SubjectFactory.getSubject(category);
		type = TypeFactory.getType(category);

		final String fileName = file.getName().toString();

		versionLookup = new TextbookVersion();

		// from filename
		if (Util.isIncludeMultiByteChars(fileName)) {
			subjectIndex = subject.findSubjectIndex(fileName);
			gradeIndex = grade.findGradeIndex(fileName);
			typeIndex = type.findTypeIndex(fileName);
			textbookVersionIndex = versionLookup.findSubjectVersion(subjectIndex, fileName);
		}

		// from the first lines of content
		if (subjectIndex == 0 || gradeIndex == 0 || typeIndex == 0 || textbookVersionIndex == 0) {
			try {
				final int defaultReadLine = 3;
				// get first N lines
				String content = getFirstLines(defaultReadLine, false);
				if (content == null || content.equals("null") || ignoreDocument(content)) {
					debug("no contnent in file:" + getFile().toString());
					return false;
				}

				if (subjectIndex == 0) {
					subjectIndex = subject.findSubjectIndex(content);
				}

				if (gradeIndex == 0) {
					gradeIndex = grade.findGradeIndex(content);
				}

				if (typeIndex == 0) {
					typeIndex = type.findTypeIndex(content);
				}

				// find relative textbook version
				if (textbookVersionIndex == 0) {
					// The version search uses whatever subjectIndex is known by now, which may
					// still be 0.
					textbookVersionIndex = versionLookup.findSubjectVersion(subjectIndex, content);
				}

				// The wider 10-line pass retries only subject, grade and type, reading the lines
				// again for each.
				if (subjectIndex == 0) {
					content = getFirstLines(10, false);
					subjectIndex = subject.findSubjectIndex(content);
				}

				if (gradeIndex == 0) {
					content = getFirstLines(10, false);
					gradeIndex = grade.findGradeIndex(content);
				}

				if (typeIndex == 0) {
					content = getFirstLines(10, false);
					typeIndex = type.findTypeIndex(content);
				}

			} catch (Exception e1) {
				e1.printStackTrace();
				return false;
			}
		}

		relativePath = buildRelativePath(title);

		return true;
	}

	private boolean ignoreDocument(String content) {
		for (int idx = 0; idx < FILTE_DOCUMENT_KEY_WORD.length; idx++) {
			if (content.indexOf(FILTE_DOCUMENT_KEY_WORD[idx]) > -1) {
				return true;
			}
		}
		return false;
	}

	private String deleteUseLessKeyWords(String line) {
		for (int idx = 0; idx < USELESS_KEY_WORD.length; idx++) {
			line = StringUtil.replace(line, USELESS_KEY_WORD[idx], "");
		}
		return line;
	}

	public static boolean notIncludeFiltWord(String line) {

		// Returns false for null, blank or filtered lines; matching is by substring, so PAGE also
		// rejects NUMPAGES or PAGES.
		for (int i = 0; i < FILTE_LINE_KEY_WORD.length; i++) {
			if (line == null) {
				return false;
			}
			if (line.trim().length() == 0) {
				return false;
			}
			// 去除有关键词的行
			if (line.indexOf(FILTE_LINE_KEY_WORD[i]) != -1) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 调试程序
	 * 
	 * @param out
	 */
	private void debug(String out) {
		if (debug) {
			System.out.println(out);
		}
	}

	/**
	 * 根据分类规则，创建相对路径
	 * 
	 * @param parentPath
	 */
	private String buildRelativePath(String parentPath) {
		// Index 0 is passed to each lookup as well, so an unresolved part becomes whatever path
		// that lookup gives for 0.
		return categoryPath[category] + "/" + grade.getGradePath(gradeIndex) + "/" + subject.getSubjectPath(subjectIndex)
				+ "/" + type.getTypePath(typeIndex);
	}

	public int getGradeIndex() {
		return gradeIndex;
	}

	public void setGradeIndex(int gradeIndex) {
		this.gradeIndex = gradeIndex;
	}

	public int getSubjectIndex() {
		return subjectIndex;
	}

	public void setSubjectIndex(int subjectIndex) {
		this.subjectIndex = subjectIndex;
	}

	public int getCategory() {
		return category;
	}

	public void setCategory(int category) {
		this.category = category;
	}

	public String getRelativePath() {
		return relativePath;
	}

	public void setRelativePath(String relativePath) {
		this.relativePath = relativePath;
	}

	public String getExtention() {
		return extention;
	}

	public void setExtention(String extention) {
		this.extention = extention;
	}

	public String getTitle(boolean fromSrcTitle) {
		// With fromSrcTitle and a multibyte base name, that name minus its last extension is
		// returned uncached, e.g. 语文.doc gives 语文. Otherwise the first 2 kept lines are cached; an
		// empty result stays cached and yields 无, while a failed read leaves null and is retried.
		if (this.title == null) {
			if (fromSrcTitle && Util.isIncludeMultiByteChars(file.getName().getBaseName())) {
				return file.getName().getBaseName().replaceFirst("\\.[^.]*$", "");
			}
			try {
				this.title = getFirstLines(2, true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (this.title == null || this.title.length() == 0) {
			System.out.println(this.title);
		}
		return this.title == null || this.title.length() == 0 ? "无" : this.title.trim();
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getTypeIndex() {
		return typeIndex;
	}

	public void setTypeIndex(int typeIndex) {
		this.typeIndex = typeIndex;
	}

	/**
	 * 
	 * @return
	 */
	public int getFormat() {
		int format = 0;
		String ext = file.getName().getExtension();
		for (int i = 0; i < FILE_FORMAT.length; i++) {
			if (ext.equalsIgnoreCase(FILE_FORMAT[i])) {
				format = i;
				return format;
			}
		}
		return format;
	}

	/**
	 * 得到文件积分
	 * 
	 * @return
	 */
	public int getPoint() {
		// Only sizes strictly between 0 and 1 MiB earn 3; zero, unreadable and larger sizes get 9,
		// e.g. 500 KB gives 3 and 2 MiB gives 9.
		int point = 0;
		long size = 0;
		final long MEGABYTE = 1024 * 1024;
		final long THREE_KILOBYTES = 3 * 1024;
		try {
			size = file.getContent().getSize();
		} catch (FileSystemException e) {
		}
		if (0 < size && size < MEGABYTE) {
			point = 3;
		} else if (0 < size && size < THREE_KILOBYTES) {
			point = 3;
		} else {
			point = 9;
		}
		return point;

	}

	/**
	 * 读取内容描述信息
	 * 
	 * @return
	 */
	public String getDesc() {
		// The first 5 kept lines joined by CRLF, cached after a successful read; a failure leaves
		// null and the next call retries.
		if (this.desc == null) {
			try {
				this.desc = getFirstLines(5, false);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return desc;
	}

	public void setBaseDirectory(FileObject dir) {
		this.baseDirectory = dir;
	}

	public String getRelativeDirectory() throws FileSystemException {
		// setBaseDirectory must be called first; the result is the file's name relative to that
		// directory.
		return baseDirectory.getName().getRelativeName(file.getName());
	}

	public byte[] getDescMD5() throws NoSuchAlgorithmException, IOException {

		if (MD5 != null) {
			return MD5;
		}

		// A null description returns null without caching; getBytes uses the platform default
		// charset, so the digest of non-ASCII text depends on it.
		MessageDigest md = MessageDigest.getInstance("MD5");
		String desc = getDesc();
		if (desc == null) {
			return null;
		}
		MD5 = md.digest(desc.getBytes());
		return MD5;
	}

	public int getTextbookVersionIndex() {
		return textbookVersionIndex;
	}

	public void setTextbookVersionIndex(int textbookVersionIndex) {
		this.textbookVersionIndex = textbookVersionIndex;
	}

}
