package com.selnotor.edu.util;

/**
 * 字符串工具
 */
public class StringUtil {

	/**
	 * 去除所有空白（空格、制表符、换行和中文全角空格）；null 返回 null，Resource.getFirstLines 以此判断文本结束。
	 */
	public static String deleteBlanks(String str) {
		if (str == null) {
			return null;
		}
		return str.replaceAll("[\\s\\u3000]", "");
	}

	/**
	 * 将 str 中所有的 from 按字面替换为 to
	 */
	public static String replace(String str, String from, String to) {
		return str.replace(from, to);
	}
}
