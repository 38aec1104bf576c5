/*
 * Picks one of fourteen school grades by looking for keywords in a name, and maps between grade
 * number, display name and folder name. The three static arrays are parallel, so one index selects
 * a grade's keyword row, label and folder. findGradeName and findGradePath both go through
 * findGradeIndex, which keeps its answer in the instance field index.
 */
package com.selnotor.classification.school;

import com.selnotor.classification.Grade;
import com.selnotor.edu.util.StringUtil;

public class SchoolGrade implements Grade{

	int index = 0; // 0=未分类 ，1=学龄前，2=小学1，3=小学2，4=小学3，5=小学4，6=小学5，7=小学6
	// 8=初一，9=初二，10=初三，11=高一，12=高二，13=高三
	
	//分类名称
	public static String[] gradeName = { "未分类", "学龄前", "小学一年级", "小学二年级", "小学三年级", "小学四年级",
			"小学五年级", "小学六年级", "初中一年级", "初中二年级", "初中三年级", "高中一年级", "高中二年级", "高中三年级" };

	// 关键词列表
	public static String[][] gradeKeyWords = { { "" }, // 0=未分类
		new String[] { "幼教", "幼儿","学龄前" }, // 1=学龄前
		new String[] { "小学一年级", "小学数学第一册", "小学数学第二册" }, // 2=小学1
		new String[] { "小学二年级", "小学数学第三册","小学数学第四册" }, // 3=小学2
		new String[] { "小学三年级", "小学数学第五册", "小学数学第六册", "剑桥少儿", "少儿剑桥", "牛津少儿" }, // 4=小学3
			new String[] { "小学四年级", "小学数学第七册", "小学数学第八册" ,"四年级"}, // 5=小学4
			new String[] { "小学五年级", "小学数学第九册", "小学数学第十册","五年级"}, // 6=小学5
			new String[] { "六年级","小学六年级", "小学数学第十一册", "小学数学第十二册", "小学组", "重点中学入学",
			"升中学", "小升初", "小学" }, // 7=小学6
		new String[] { "初一", "初中一年级", "七年级" }, // 8=初中1
		new String[] { "初二", "初中二年级", "八年级" }, // 9=初中2
		new String[] { "初三", "初中三年级", "九年级", "初中毕业", "高中入学", "中考","高中段学校招生","高中阶段学校招生","高中阶段教育学校招生" , "初中学生" ,"高中段招生","初级中学学业" ,"中等学校招生","初中"}, // 10=初中毕业 
		new String[] { "高一", "高中一年级" }, // 11=高中1
		new String[] { "高二", "高中二年级" },// 12=高中2 
		new String[] { "高三", "高中三年级", "高中毕业","高考","高等学校招生" ,"高等院校招生" ,"高校招生","高等学校统一招生" ,"高中"} // 13=高中毕业 
	};
	//目录名称
		public static String[] gradePath={
				"weifenlei", // 0=未分类
				"g0", // 1=学龄前
				"g1", // 2=小学1
				"g2", // 3=小学2
				"g3", // 4=小学3
				"g4", // 5=小学4
				"g5", // 6=小学5
				"g6", // 7=小学6
				"g7", // 8=初中1
				"g8", // 9=初中2
				"g9", // 10=初中毕业 
				"g10", // 11=高中1
				"g11",// 12=高中2 
				"g12" // 13=高中毕业 
		};
	@Override
	public String findGradeName(String gradePathName) {
		index=findGradeIndex(gradePathName);
		return gradeName[index];
	}

	@Override
	public String findGradePath(String gradePathName) {
		index=findGradeIndex(gradePathName);
		return gradePath[index];
	}

	@Override
	public int findGradeIndex(String gradePathName) {
		// Once index is positive, it is returned for any argument. Calling setIndex(0) makes the
		// next call search again.
		if(index>0){ //数值已经产生了，不需要再找
			return index;
		}
		String tmpStr = StringUtil.deleteBlanks(gradePathName);
		// Rows are tried from 1 upward and the first keyword found wins. Row 0 is never searched,
		// so 0 means nothing matched. For example, "初中数学试卷" misses rows 1 to 9 and stops at "初中"
		// in row 10.
		for(int i=1;i<gradeKeyWords.length;i++){
			for(int j=0;j<gradeKeyWords[i].length;j++){
				int indexVal = tmpStr.indexOf(gradeKeyWords[i][j]);
				if(indexVal>-1){
					index=i;
					// "期中"里的"中考"不算初三
					if (gradeKeyWords[i][j].equals("中考") && tmpStr.indexOf("期中") > -1) {
						index = 0;
						continue;
					}
					return index;
				}
			}
		}
		return index;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	@Override
	public String getGradePath(int index) {
		return gradePath[index];
	}

	public static int getIndex(String _gradePathName){
		int retIndex = 0;
		// Matches the folder name exactly, ignoring case. An unknown name, or null, gives 0.
		for (int i = 0; i < gradePath.length; i++) {
			if (gradePath[i].equalsIgnoreCase(_gradePathName)) {
				retIndex = i;
			}
		}
		return retIndex;
	}
}
