/*
 * Loads all textbook versions when the class is initialised, from the RESOURCE_VERSION table into
 * allVersions. That map is keyed by subject id, and each value maps version id to version name.
 * findSubjectVersion then looks for which of one subject's version names occurs in a filename.
 */
package com.selnotor.classification.school;

import com.selnotor.edu.util.StringUtil;
import com.selnotor.publish.DBUtil;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

public class TextbookVersion {
	//人教新课标、苏教版、语文版、北师大版、鄂教版、鲁教版
	static Connection conn=null;
	static Statement stmt=null;
	static ResultSet rs = null;
	static HashMap<Integer, String> subjectVersion=null;
	static HashMap<Integer, HashMap<Integer,String>> allVersions=new HashMap<Integer, HashMap<Integer,String>>();
	
	//从数据库读取各学科的版本
	static {
		try {
			conn=DBUtil.getConnection();
			stmt=conn.createStatement();
			rs=stmt.executeQuery("select RESOURCE_VERSION_ID,RESOURCE_SUBJECT_ID,RESOURCE_VERSION_NAME FROM RESOURCE_VERSION ORDER BY RESOURCE_SUBJECT_ID");
			// Grouping relies on the ORDER BY, because each change of subject id stores the
			// finished map and starts a new one. For example, rows (v1,s2),(v2,s2),(v3,s5) store
			// {1,2} under 2 when s5 arrives, and {3} under 5 after the loop.
			int oldSubjectId=-1;
			while(rs.next()){
				int versionID=rs.getInt("RESOURCE_VERSION_ID");
				int subjectID=rs.getInt("RESOURCE_SUBJECT_ID");
				String versionName=rs.getString("RESOURCE_VERSION_NAME");
				if(oldSubjectId!=subjectID){
					//放入之前的版本
					if(subjectVersion!=null){
						allVersions.put(oldSubjectId, subjectVersion);
					}
					subjectVersion=new HashMap<Integer, String>();
					subjectVersion.put(versionID, versionName);
				}else{
					subjectVersion.put(versionID, versionName);
				}
				oldSubjectId=subjectID;
			}
			// Stores the last group. With no rows at all, this puts key -1 with a null map.
			allVersions.put(oldSubjectId, subjectVersion);
			// The connection is DBUtil's shared one and stays open.
			rs.close();
			stmt.close();
		} catch (ClassNotFoundException e) {
			// Errors are only printed, so allVersions keeps whatever was loaded before the
			// failure.
			e.printStackTrace();
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public static String[][] versionKeyWords={ 
		new String[]{""}, //0=未分类,
		new String[]{"人教新课标","新课标"},//1=人教新课标
		new String[]{"苏教版"},//2=苏教版
		new String[]{"语文版"},//3=语文版
		new String[]{"北师大版"},//4=北师大版
		new String[]{"鄂教版"},//5=鄂教版
		new String[]{"鲁教版"},//6=鲁教版
		new String[]{"历史"},//7=历史
		new String[]{"政治"},//8=政治
		new String[]{"生物","生命科学"},//9=生物
		new String[]{"理综","理科综合","理科基础"},//10=理综
		new String[]{"文综","文科综合","文科基础"}//11=文综
	};
	/**
	 * 根据版本名称，返回名称所属的版本编码
	 */
	
	public int findSubjectVersion(int subjectId,String filename){
		int versionId=0;
		HashMap<Integer, String> versions = allVersions.get(subjectId);
		String tmpStr = StringUtil.deleteBlanks(filename);
		if(versions==null)return versionId;
		// HashMap gives no fixed order. If two version names of the subject both occur, which id
		// is returned is not determined here.
		for(Map.Entry<Integer, String> version:versions.entrySet()){
			int indexVal = tmpStr.indexOf(version.getValue());
			if(indexVal>-1){
				versionId=version.getKey();
				break;
			}
		}
		return versionId;
	}
}
