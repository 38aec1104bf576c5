/*
 * Sorts a resource into competition, exam, test, courseware or handout by keywords in its name. It
 * uses parallel arrays indexed by type number, and the first match is kept in the instance field
 * index.
 */
package com.selnotor.classification.school;

import com.selnotor.classification.Type;
import com.selnotor.edu.util.StringUtil;

public class SchoolType implements Type{

	int index = 0; //0=未分类,1=竞赛,2=考试，3=测试，4=课件,5=讲义
	//分类大名称
	public static String[] typeName={ "未分类","竞赛", "考试", "测试","课件","讲义"}; 
	// 关键词列表
		public static String[][] typeKeyWords={ 
			new String[]{""}, //0=未分类,
			new String[]{"竞赛","邀请赛","初赛","决赛"},//1=竞赛,(如：重点中学小学数学邀请赛)
			new String[]{"入学","毕业","考试","中考","高考"},//2=考试(如：2009年中考试卷)
			new String[]{"测试","模拟","试卷","检测","试题","练习","复习"},//3=测试(如：小学数学测试)
			new String[]{"课件"},//4=课件(如：小学数学课件)
			new String[]{"讲义","教案"}//5=讲义(如：初中数学讲义)
		};
		//目录名称
		public static String[] typePath={
			"weifenlei",//0=未分类,
			"jingsai",//1=竞赛
			"kaoshi", //2=考试
			"ceshi",//3=测试
			"kejian",//4=课件
			"jiangyi" //5=讲义
		};
		private int typeIndex;
	@Override
	public int findTypeIndex(String typePathName) {
		// A positive stored index short-circuits the search for every later call.
		if(index>0){ //数值已经产生了，不需要再找
			return index;
		}
		String tmpStr = StringUtil.deleteBlanks(typePathName);
		// The first match in row order wins. "2009年中考试卷" hits "中考" in row 2 before "试卷" in row 3
		// is tried, so it gives 2.
		for(int i=1;i<typeKeyWords.length;i++){
			for(int j=0;j<typeKeyWords[i].length;j++){
				int indexVal = tmpStr.indexOf(typeKeyWords[i][j]);
				if(indexVal>-1){
					index=i;
					return index;
				}
			}
		}
		return index;
	}
	@Override
	public String findTypeName(String typePathName) {
		int findTypeIndex = findTypeIndex(typePathName);
		return typeName[findTypeIndex];
	}
	@Override
	public String findTypePath(String typePathName) {
		int findTypeIndex = findTypeIndex(typePathName);
		return typePath[findTypeIndex];
	}
	/**
	 * 根据名称返回Index
	 * @param _typePathName 名称
	 */
	public static int getIndex(String _typePathName){
		// Returns the index of the folder name matched ignoring case, or 0 when none matches.
		int retIndex=0;
		for (int i = 0; i < typePath.length; i++) {
			if(typePath[i].equalsIgnoreCase(_typePathName)){
				retIndex = i;
			}
		}
		return retIndex;
	}
	@Override
	public String getTypePath(int typeIndex) {
		return typePath[typeIndex];
	}
	
}
