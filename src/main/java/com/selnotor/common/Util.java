/*
 * Static helpers for file names, streams and strings. getFile turns a VFS FileObject into a
 * java.io.File by stripping the scheme from its friendly URI with getFileNameWithoutSchema. The
 * other methods stand alone: copying a stream, detecting non-ASCII text, replacing characters with
 * '-' for file names, and truncating.
 */
package com.selnotor.common;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.vfs.FileObject;
import org.apache.commons.vfs.FileSystemException;

public class Util {
	
	/**
	 * Returns a java.io.File from org.apache.commons.vfs.FileObject 
	 */
	public static File getFile(FileObject fileObject) throws FileSystemException{
		String fileUri = fileObject.getName().getFriendlyURI();
		String fileName = Util.getFileNameWithoutSchema(fileUri);
		return new File(fileName);
	}
	
	public static String getFileNameWithoutSchema(String fileName){
		
		// Only the first "//" counts, and a name without one is returned unchanged.
		int index = fileName.indexOf("//");
		if(index > -1){
			return fileName.substring(index + 2, fileName.length());
		}else{
			return fileName;
		}
	}
	
	public static void write(InputStream is, OutputStream os) throws IOException{
		// Copies one byte per read call until -1, then flushes. Neither stream is closed, so the
		// caller still owns both.
		int read = is.read();
		while(read != -1){
			os.write(read);
			read = is.read();
		}
		os.flush();
	}
	
	public static boolean isIncludeMultiByteChars(String str){
		for(int i = 0; i < str.length(); i++){
			if(!isAsciiChar(str.charAt(i)))
				return true;
		}
		return false;
	}
	
	private static boolean isAsciiChar(char c){
		// Only codes 1 to 126 count as ASCII, so NUL and DEL (127) also make
		// isIncludeMultiByteChars return true.
		return c > 0 && c < 127;
	}
	
	public static String processFileName(String filename){
		StringBuffer sb = new StringBuffer();
		for(int i = 0; i < filename.length(); i++){
			char c = filename.charAt(i);
			int x = 0;
			switch(c){
				case '\\':
					x = '-';
					break;
					
				case '/':
					x = '-';
					break;
					
				case ':':
					x = '-';
					break;
					
				case '*':
					x = '-';
					break;
					
				case '?':
					x = '-';
					break;
					
				case '|':
					x = '-';
					break;
					
				case '"':
					x = '-';
					break;
					
				case '<':
					x = '-';
					break;
					
				case '>':
					x = '-';
					break;
					
				default:
					break;
			}
			// x stays 0 for any character outside the switch, so that character is appended
			// unchanged. For example, "a:b/c" becomes "a-b-c".
			if(x != 0 && x != c){
				sb.append((char)x);
			}else{
				sb.append(c);
			}
			
		}
		return sb.toString();
	}
	
	public static String trunk(String str, int size){
		// Null or empty input is returned as is. For a longer string, size must not be negative,
		// or substring throws.
		if(str==null || str.length()==0){
			return str;
		}else{
			if(str.length()<=size){
				return str;
			}else{
				return str.substring(0, size);
			}
		}
	}
	
	
}
