/*
 * Writes resource records, school rows and classification log entries to a MySQL database over
 * JDBC, through one static Connection shared by all instances. Connection settings sit in static
 * fields that init overwrites from Properties; getConnection opens the connection lazily through
 * connect and getConnURL, and close resets it so the next call reopens it. The insert methods
 * first look for a duplicate (writeToResourceTable through getResourceID on the description MD5,
 * writeToSchoolTable through getSchoolID on the name) and throw if a positive ID is found.
 * beginTrans turns auto-commit off on the shared connection, so a later commit or rollback covers
 * the writes in between.
 */
package com.selnotor.publish;

import com.selnotor.classification.Classification;
import com.selnotor.classification.Resource;
import com.selnotor.common.Util;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.vfs.FileObject;

public class DBUtil {
	/**
	 * These are defaults until init replaces them. getConnURL reads them only when a connection is
	 * being opened.
	 */
	public static String hostName = "localhost";
	public static String port = "3306";
	public static String DBName = "edu";
	public static String DBUser = "root";
	public static String DBPass = "DB_PASSWORD";
	public static String driverName = "com.mysql.jdbc.Driver";
	 public static String tableName = "resource";

    /**
     * Shared by every instance and static method. close sets it back to null.
     */
    static Connection connection = null;

	/**
	 * A property missing from pros sets its field to null, which then appears as "null" in the
	 * URL. New values only take effect once the cached connection has been closed and reopened.
	 */
	public void init(Properties pros){
	        hostName = pros.getProperty("publish_db_ip");
		port = pros.getProperty("publish_db_port");
		DBName = pros.getProperty("publish_db_dababase");
		DBUser = pros.getProperty("publish_db_user");
		DBPass =pros.getProperty("publish_db_pass");
				
	}
	
        /**
         * Opens a connection only while the cached field is null. After that, the same Connection
         * is returned to every caller until close.
         */
        public static Connection getConnection()throws ClassNotFoundException,SQLException,Exception{	        
		if(connection==null)
			connection = connect();		
        	return connection;
        }
        private static Connection connect()throws ClassNotFoundException,SQLException,Exception{
		if(driverName == null || driverName.length()==0){
			throw new Exception("driverClassName not set ");
		}
		// Loads the driver class by name so that it registers with DriverManager before the
		// connection is requested.
		Class.forName(DBUtil.driverName);
        
            // connect assigns the static field itself, as well as returning the connection to
            // getConnection.
            connection = DriverManager.getConnection(getConnURL(), DBUser, DBPass);
        
		return connection;
	}
	
        public static String getConnURL(){
		StringBuffer sb = new StringBuffer("jdbc:mysql://");
		sb.append(hostName).append(":").append(port).append("/").append(DBName);
		sb.append("?useUnicode=true&characterEncoding=UTF-8");
		return sb.toString();
	}
	
	public String getPrepareStatement(Resource resource){
		return "insert into ";
		
	}
	
	/**
	 * Requires a connection to be opened first. Otherwise connection is null and this throws
	 * NullPointerException. The next call opens a new connection.
	 */
	public void close()throws SQLException{
            
		if(!connection.isClosed()){
			
			connection.close();
			
		}
		connection = null;
	}
        
        /**
	 * 将资源信息写入资源表，同时返回生成的RESOURCE_ID
	 */
	public long writeToResourceTable(Resource resouce, String fileName) throws Exception{
            // Duplicates are detected by the description MD5 alone; any positive ID aborts before
            // the insert. If the lookup itself fails, getResourceID throws and nothing is written.
            long resourceID = getResourceID(resouce);
            if(resourceID>0)
                throw new Exception("Resource " + resouce.getDesc()+
                    "already exist,Resource ID = " + resourceID );
		
        long resId = 0;
        PreparedStatement ps = null;
        Statement stmt = null;
        ResultSet rs = null;
        try{
            if(DBUtil.connection == null)
            	DBUtil.getConnection();
			ps = DBUtil.connection.prepareStatement(getInsertResourceSql());
			// Title and description are cut to the Classification length limits. Parameter indexes
			// 1 to 13 must follow the column order in getInsertResourceSql.
			ps.setString(1, Util.trunk(resouce.getTitle(true), Classification.TITLE_LENGTH)); //RESOURCE_TITLE
			ps.setString(2, Util.trunk(resouce.getDesc(), Classification.DESC_LENGTH)); //RESOURCE_DESC
			ps.setString(3, fileName); //RESOURCE_LOCATION
			ps.setInt(4, resouce.getGradeIndex()); //RESOURCE_GRADE_ID
			ps.setInt(5, resouce.getSubjectIndex()); //RESOURCE_SUBJECT_ID
			ps.setInt(6, resouce.getTypeIndex()); //RESOURCE_TYPE_ID
			ps.setInt(7, resouce.getFormat()); //RESOURCE_FORMAT_ID
			ps.setInt(8, resouce.getTextbookVersionIndex()); //RESOURCE_VERSION_ID
			ps.setInt(9, resouce.getPoint()); //RESOURCE_POINT
			// STATUS and USER_ID are always 0, and RESOURCE_URL is always NULL.
			ps.setInt(10, 0); //STATUS
			ps.setInt(11, 0); //USER_ID			
			ps.setNull(12, Types.VARCHAR); //RESOURCE_URL
			ps.setBytes(13, resouce.getDescMD5()); //RESOURCE_DESC_MD5
			
			ps.execute();
            
			//获得生成的RESOURCE_ID
			stmt = DBUtil.connection.createStatement();
			// The returned ID is whatever the highest RESOURCE_ID in the table is when this query
			// runs.
			rs = stmt.executeQuery("select max(RESOURCE_ID) as RESOURCE_ID from RESOURCE");
			if(rs.next()){
				resId = rs.getLong("RESOURCE_ID");
			}

		}catch(Exception e){
			// Failures in the insert or in the ID query are printed but not rethrown, so the
			// method returns 0 in that case.
			e.printStackTrace();
		}finally{
			// Only the statements and result set are closed. The shared connection stays open for
			// later calls.
			try {
				if (rs != null)
					rs.close();
			} catch (Exception e) {
				e.printStackTrace();						
			}
			try {
				if (ps != null)
					ps.close();
				if (stmt != null)
					stmt.close();
			} catch (Exception e) {
				e.printStackTrace();						
			}
		}	
        return resId;
	}
	
        /**
	 * 将资源信息写入资源表的SQL语句
	 */
	public String getInsertResourceSql(){
		// Thirteen columns, matching the thirteen placeholders and the setter indexes in
		// writeToResourceTable.
		StringBuffer sb = new StringBuffer("insert into RESOURCE ( ");
		sb.append("RESOURCE_TITLE,");
		sb.append("RESOURCE_DESC,");
		sb.append("RESOURCE_LOCATION,");
		sb.append("RESOURCE_GRADE_ID,");
		sb.append("RESOURCE_SUBJECT_ID,");
		sb.append("RESOURCE_TYPE_ID,");
		sb.append("RESOURCE_FORMAT_ID,");
		sb.append("RESOURCE_VERSION_ID,");
		sb.append("RESOURCE_POINT,");
		sb.append("STATUS,");
		sb.append("USER_ID,");
		sb.append("RESOURCE_URL,  ");
		sb.append("RESOURCE_DESC_MD5 ) ");
		
		sb.append("values ");
        sb.append("( ?,?,?,?,?, ?,?,?,?,?, ?,?,?)");
        
		return sb.toString();
	}
	
        /**
	 * 判断资源是否已经存在，并返回已经存在资源ID
	 */
	public long getResourceID(Resource resouce) throws Exception{
		
		// -1 means no match; a failed lookup throws. Callers treat only a value above 0 as an
		// existing row.
		long resId = -1;		
		ResultSet rs = null;
		PreparedStatement ps = null;
		
		try{
			if(DBUtil.connection == null){
				DBUtil.getConnection();
			}
		    ps = DBUtil.connection.prepareStatement(getSelectResourceSql());
		    // Only the MD5 bytes of the description are compared. Title and location play no part
		    // in the match.
		    ps.setBytes(1, resouce.getDescMD5());
		    rs = ps.executeQuery();
			if(rs.next()){
				resId = rs.getLong("RESOURCE_ID");
			}			

		}catch(Exception e){
			// The exception is passed to Publish.debug and rethrown, so the caller still sees the
			// failure.
			Publish.debug("Exception in DBWriter", e);
			throw e;
		}finally {
			// Close failures are swallowed so they cannot replace the result or the exception
			// already in flight.
			if (rs != null) {
				try {
					rs.close();
				} catch (SQLException sqle) {
				}
			}
			if (ps != null) {
				try {
					ps.close();
				} catch (SQLException sqle) {
				}
			}
		}	
		return resId;
	}
	
	public long getSchoolID(HashMap<String, Object> valuesMap) throws Exception{
		
		// -1 means no school with that name; a failed lookup throws. Only the first matching row
		// is read.
		long schoolId = -1;		
		ResultSet rs = null;
		PreparedStatement ps = null;
		
		try{
			if(DBUtil.connection == null){
				DBUtil.getConnection();
			}
		    ps = DBUtil.connection.prepareStatement(getSelectSchoolSql());
		    //SCHOOL_NAME
		    String schoolName = (String)valuesMap.get("SCHOOL_NAME");
		    ps.setString(1, schoolName);
		    rs = ps.executeQuery();
			if(rs.next()){
				schoolId = rs.getLong("SCHOOL_ID");
			}			

		}catch(Exception e){
			Publish.debug("Exception in DBWriter", e);
			throw e;
		}finally {
			if (rs != null) {
				try {
					rs.close();
				} catch (SQLException sqle) {
				}
			}
			if (ps != null) {
				try {
					ps.close();
				} catch (SQLException sqle) {
				}
			}
		}	
		return schoolId;
	}
	
	public String getSelectSchoolSql(){
		StringBuffer sb = new StringBuffer("select SCHOOL_ID FROM SCHOOL ");
		sb.append(" WHERE (SCHOOL_NAME = ?)");
		
		return sb.toString();
	}
	
	public String getSelectResourceSql(){
		StringBuffer sb = new StringBuffer("select RESOURCE_ID FROM RESOURCE ");
		sb.append(" WHERE (RESOURCE_DESC_MD5 = ?)");
		
		return sb.toString();
	}

	public boolean isExist(byte[] desc){
		
		boolean flag = false;
		
		return flag;
	}
        
    
    /**
     * Opens the connection if needed, then turns off auto-commit. Every failure only goes to
     * Publish.debug, so the caller cannot tell whether the transaction began.
     */
    public void beginTrans(){
    	
    	 try{
    		 if(DBUtil.connection == null)
             	DBUtil.getConnection();
    		 DBUtil.connection.setAutoCommit(false);
    		 
    	 }catch(SQLException sqle) {
    		 Publish.debug("SQLException in beginTrans " ,sqle);
         }catch(ClassNotFoundException cne) {
        	 Publish.debug("ClassNotFoundException in beginTrans " ,cne);
         }catch (Exception e) {
        	 Publish.debug("Exception in beginTrans " ,e);
         }
    	 
    }
    
    public void commit(){
   	 
   	 try{
   		
   		 // Uses the field directly without opening a connection. With no open connection, the
   		 // NullPointerException is caught by the Exception branch.
   		 connection.commit();
   		 
   	 }catch(SQLException sqle) {
   		 Publish.debug("SQLException in beginTrans " ,sqle);
        }catch (Exception e) {
       	 Publish.debug("Exception in beginTrans " ,e);
        }
   	 
   }
   
   public void rollback(){
   	 
   	 try{
   		 // Like commit, this relies on a connection already being open; otherwise the error is
   		 // only passed to Publish.debug.
   		 connection.rollback();
   		 
   	 }catch(SQLException sqle) {
   		 Publish.debug("SQLException in beginTrans " ,sqle);
        }catch (Exception e) {
       	 Publish.debug("Exception in beginTrans " ,e);
        }
   	 
   }
  
   public void writeToClassificationTable(Resource r, FileObject to) {
		PreparedStatement ps = null;
		try {
			if (DBUtil.connection == null)
				DBUtil.getConnection();
			ps = DBUtil.connection.prepareStatement(getClassificationLogSQL());
			// The source name comes from the resource's file, and the destination name from the
			// target FileObject.
			ps.setString(1, r.getFile().getName().toString()); // SOURCE_FILE_NAME;
			
			// Prints the destination name to stdout when it contains '?' at index 2 or later.
			if(to.getName().toString().indexOf("?") > 1)
				System.out.println(to.getName().toString());
			
			ps.setString(2, to.getName().toString()); // DEST_FILE_NAME;
			ps.setString(3, Util.trunk(r.getTitle(false),Classification.TITLE_LENGTH)); // TITLE;
			// CLASSIFICATION_TIME is the current system time.
			ps.setTimestamp(4, new Timestamp(System.currentTimeMillis()));
			ps.setInt(5, r.getSubjectIndex()); // RESOURCE_SUBJECT_ID;
			ps.setInt(6, r.getTextbookVersionIndex()); // RESOURCE_VERSION_ID;
			ps.setInt(7, r.getTypeIndex()); // RESOURCE_TYPE_ID;
			ps.setInt(8, r.getGradeIndex()); // RESOURCE_GRADE_ID;
			ps.setInt(9, r.getFormat()); // RESOURCE_FORMAT_ID;
			
			ps.execute();

		} catch (Exception e) {
			// Errors are printed, not rethrown, so a failed log insert does not stop the caller.
			e.printStackTrace();
		} finally {
			try {
				if (ps != null)
					ps.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

   public String getClassificationLogSQL() {
		StringBuffer sb = new StringBuffer("INSERT INTO CLASSIFICATION_LOG ");
	
		sb.append("(").append("SOURCE_FILE_NAME, DEST_FILE_NAME, DOC_TITLE, CLASSIFICATION_TIME,");
		sb.append("RESOURCE_SUBJECT_ID,").append("RESOURCE_VERSION_ID,");
		sb.append("RESOURCE_TYPE_ID,").append("RESOURCE_GRADE_ID,");
		sb.append("RESOURCE_FORMAT_ID) ");
		sb.append("VALUES (?,?,?,?,?,?,?,?,?)");

		return sb.toString();
	}
   /**
    * 读取数据库中一个字段的值
    */
   public String readOneValue(String tableName, String fieldName, String conditionField, String conditionValue) throws ClassNotFoundException,Exception{

       PreparedStatement stat;
       ResultSet rs;

       // Table, field and condition names go into the SQL text exactly as given. Only
       // conditionValue is bound as a parameter.
       String sql = "SELECT "+fieldName +" FROM "+ tableName + " "+"WHERE "+conditionField+
               "=?";
       stat = null;
       rs = null;
       String s = null;
       try
       {

           Connection conn = DBUtil.getConnection();
           stat = conn.prepareStatement(sql);
           stat.setString(1, conditionValue);
           rs = stat.executeQuery();

           // Only the first row is read. s stays null when there is no row or when an SQLException
           // is printed; other exceptions propagate.
           if(rs.next())
               s = rs.getString(fieldName);
       }
       catch(SQLException sqle) {
           sqle.printStackTrace();
       }
       finally {
           if(rs != null)
               rs.close();
           if(stat != null)
               stat.close();
       }
       return s;
   }
   
   public void writeToSchoolTable(HashMap<String, Object> nameValuesMap)throws Exception{
	   // Any positive school ID aborts with an exception before anything is inserted.
	   long schId = getSchoolID(nameValuesMap);
	   if(schId>0)
           throw new Exception("School " + nameValuesMap.get("SCHOOL_NAME")+
               "already exist,Resource ID = " + schId);
	  	
   PreparedStatement ps = null;
   try{
       if(DBUtil.connection == null)
       	DBUtil.getConnection();
	   ps = DBUtil.connection.prepareStatement(getInsertSchoolSql(nameValuesMap));
	   // Values are bound in the map's entry order. getInsertSchoolSql walks the same unchanged
	   // HashMap, so column i lines up with parameter i. A value that is not a String is cast to
	   // byte[], and any other type throws ClassCastException.
	   Set entrySet = nameValuesMap.entrySet();
	   Iterator it = entrySet.iterator();
	   int i = 1;
	   while(it.hasNext()){
		  Map.Entry entry = (Map.Entry)it.next();
		  if(entry.getValue() instanceof String){
			  ps.setString(i, (String)entry.getValue());
		  }else{
			  ps.setBytes(i, (byte[])entry.getValue());
		  }
		  i++; 
	   }
	   ps.execute();

	}catch(Exception e){
		e.printStackTrace();
		// Printed and then rethrown, unlike writeToResourceTable, which swallows its errors.
		throw e;
	}finally{

		try {
			if (ps != null)
				ps.close();
		} catch (Exception e) {
			e.printStackTrace();						
		}
	}	
	
	}
   
   /**
    * Example: a map with SCHOOL_NAME and ADDR gives "insert into SCHOOL ( SCHOOL_NAME,ADDR )values
    * (?,?)", in map order. Keys are placed into the SQL as given. An empty map makes
    * s.substring(0, -1) throw StringIndexOutOfBoundsException.
    */
   public String getInsertSchoolSql(HashMap<String, Object> nameValuesMap){
	   StringBuffer sb = new StringBuffer("insert into SCHOOL ( ");
	   
	   Set keySet = nameValuesMap.keySet();
	   Iterator it = keySet.iterator();
	   String s = "";
	   while(it.hasNext()){
		   sb.append(it.next() + ",");
		   s += "?,";
	   }
	   return sb.toString().substring(0, sb.toString().length()-1)+" )"+
	   	      "values ("+s.substring(0, s.length()-1)+")";
   }
       
}
