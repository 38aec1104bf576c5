/*
 * Shared test helpers. file and copy find a classpath fixture and place a copy anywhere, creating
 * folders as needed. db loads classification.properties, initialises DBUtil, seeds one version
 * row, empties the named tables and returns the shared connection. rows flattens a query result
 * into strings on that same connection, so db has to run before rows or any code that reads the
 * database.
 */
package com.selnotor;

import com.selnotor.publish.DBUtil;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * 测试共用：fixtures 目录中的文件，以及 classification.properties 指向的数据库。
 */
public class Fixtures {

	public static File file(String name) throws Exception {
		// Going through a URI decodes the resource URL, so fixture paths with spaces or non-ASCII
		// characters still become a usable File; a missing fixture makes getResource return null
		// and this line throw.
		return new File(Fixtures.class.getResource("/fixtures/" + name).toURI());
	}

	public static File copy(String fixture, File dir, String name) throws Exception {
		File file = new File(dir, name);
		// Names may hold folders, such as g7/shuxue/ceshi/exam.doc, so the parents are created
		// first.
		file.getParentFile().mkdirs();
		Files.copy(file(fixture).toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		return file;
	}

	/**
	 * 连接数据库，清空给出的表，并写入版本表：版本 1（人教新课标）属于学科 2（数学）。
	 */
	public static Connection db(String... tables) throws Exception {
		Properties prop = new Properties();
		prop.load(Fixtures.class.getResourceAsStream("/classification.properties"));
		new DBUtil().init(prop);
		Connection conn = DBUtil.getConnection();
		// Publish 关闭了共用连接的自动提交
		conn.setAutoCommit(true);
		// INSERT IGNORE keeps repeated calls from failing on the existing key; the row is written
		// before the deletes, so a caller listing RESOURCE_VERSION would remove it again.
		conn.createStatement().execute("INSERT IGNORE INTO RESOURCE_VERSION VALUES (1, 2, '人教新课标')");
		for (String table : tables) {
			conn.createStatement().execute("DELETE FROM " + table);
		}
		return conn;
	}

	/**
	 * 每行的各列以 | 连接
	 */
	public static List<String> rows(String sql) throws Exception {
		ResultSet rs = DBUtil.getConnection().createStatement().executeQuery(sql);
		List<String> rows = new ArrayList<String>();
		while (rs.next()) {
			// Later columns are appended after a bar each, and a null column shows as the text
			// null: a row (1, 'x', NULL) becomes 1|x|null.
			StringBuilder sb = new StringBuilder(rs.getString(1));
			for (int i = 2; i <= rs.getMetaData().getColumnCount(); i++) {
				sb.append('|').append(rs.getString(i));
			}
			rows.add(sb.toString());
		}
		rs.close();
		return rows;
	}
}
