/*
 * Type lookup; Resource uses findTypeIndex on text, 0 meaning none, and getTypePath for folders.
 */
package com.selnotor.classification;

public interface Type {
	public String findTypeName(String srcContent);
	
	public String findTypePath(String srcContent);
	
	public int findTypeIndex(String content); 
	
	public String getTypePath(int typeIndex);
}
