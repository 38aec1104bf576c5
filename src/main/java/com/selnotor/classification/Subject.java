/*
 * Subject lookup; Resource uses findSubjectIndex on text, 0 meaning none, and getSubjectPath for
 * folders.
 */
package com.selnotor.classification;

public interface Subject {
	public String findSubjectName(String srcContent);

	public String findSubjectPath(String srcContent);

	public int findSubjectIndex(String content);

	public String getSubjectPath(int subjectIndex);
}
