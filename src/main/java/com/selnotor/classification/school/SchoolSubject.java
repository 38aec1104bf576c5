/*
 * Picks one of twelve subjects by looking for keywords in a name. It uses three parallel arrays,
 * where a subject index selects the keyword row, label and folder name. findSubjectName and
 * findSubjectPath both resolve through findSubjectIndex, which stores the match in the instance
 * field index.
 */
package com.selnotor.classification.school;

import com.selnotor.classification.Subject;
import com.selnotor.edu.util.StringUtil;

public class SchoolSubject implements Subject{
	
	int index = 0;
	
	//分类名称
	public static String[] subjectName = { "未分类", "语文", "数学", "英语", "物理", "化学", "地理",
		"历史", "政治", "生物", "理综","文综" };

	// 关键词
	public static String[][] subjectKeyWords = { { "" }, // 0=未分类
		new String[] { "语文", "古文", "拼音", "读音", "错别字", "成语", "诗歌", "散文", "多音字" }, // 1=语文
		new String[] { "数学", "代数", "几何", "奥数", "华数", "华杯赛", "华罗庚", "口算", "珠算", "方程", "应用题",
			"整数", "函数", "概率", "线段", "小数", "分数", "公倍数", "公因数", "面积", "圆形", "方形",
			"加上", "减去" }, // 2=数学
		new String[] { "英语", "听力", "完形填空", "阅读理解", "不定式", "分词", "时态", "and", "are" }, // 3=英语
		new String[] { "物理", "加速度", "摩擦系数", "电磁","力学", "定律" }, // 4=物理
		new String[] { "化学", "分子", "原子" }, // 5=化学
		new String[] { "地理" }, // 6=地理
		new String[] { "历史" }, // 7=历史
		new String[] { "政治" }, // 8=政治
		new String[] { "生物", "生命科学" }, // 9=生物
				new String[] { "理综", "理科综合","理科基础" }, // 10=理综
				new String[] { "文综", "文科综合", "文科基础"}}; // 11=文综
	
	//目录名称
	public static String[] subjectPath={
			"weifenlei", // 0=未分类
			"yuwen", // 1=语文
			"shuxue", // 2=数学
			"yingyu", // 3=英语
			"wuli", // 4=物理
			"huaxue", // 5=化学
			"dili", // 6=地理
			"lishi",// 7=历史 
			"zhengzhi",// 8=政治 
			"shengwu",// 9=生物
			"lizong",// 10=理综
			"wenzong"// 11=文综 
	};
	private int subjectIndex;

	@Override
	public String findSubjectName(String subjectPathName) {
		int findSubjectIndex = findSubjectIndex(subjectPathName);
		return subjectName[findSubjectIndex];
	}
	@Override
	public int findSubjectIndex(String subjectPathName) {
		// After a positive result, every later call returns it without looking at the argument, so
		// an instance classifies only once unless index is reset.
		if(index>0){ //数值已经产生了，不需要再找
			return index;
		}
		String tmpStr = StringUtil.deleteBlanks(subjectPathName);
		// Subjects are tried in index order and the first contained keyword wins. For example,
		// "物理方程" becomes 2 (数学) through "方程" before row 4 with "物理" is ever reached.
		for(int i=1;i<subjectKeyWords.length;i++){
			for(int j=0;j<subjectKeyWords[i].length;j++){
				int indexVal = tmpStr.indexOf(subjectKeyWords[i][j]);
				if(indexVal>-1){
					index=i;
					return index;
				}
			}
		}
		return index;
	}
	
	@Override
	public String findSubjectPath(String filename) {
		int findSubjectIndex = findSubjectIndex(filename);
		return subjectPath[findSubjectIndex];
	}
	@Override
	public String getSubjectPath(int subjectIndex) {
		return subjectPath[subjectIndex];
	}
	/**
	 * 根据名称返回Index
	 * @param _subjectPath
	 */
	public static int getIndex(String _subjectPath){
		// Does an exact folder-name match, ignoring case. Unknown names or null give 0, the
		// unclassified index.
		int retIndex = 0;
		for (int i = 0; i < subjectPath.length; i++) {
			if(subjectPath[i].equalsIgnoreCase(_subjectPath)){
				retIndex=i;
			}
		}
		return retIndex;
	}
}
