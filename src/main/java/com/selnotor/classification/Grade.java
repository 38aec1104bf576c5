/*
 * Grade lookup; Resource uses findGradeIndex on text, 0 meaning none, and getGradePath for
 * folders.
 */
package com.selnotor.classification;

public interface Grade {
	public String findGradeName(String srcContent);
	
	public String findGradePath(String srcContent);
	
	public String getGradePath(int gradeIndex);

	public int findGradeIndex(String titleAndDesc);
}
