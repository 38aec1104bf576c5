/*
 * Contract for readers that give a document's whole text, or the same text as lines.
 */
package com.selnotor.reader;

import java.io.BufferedReader;

public interface DocumentReader {
	public String getContent() throws Exception;
	public BufferedReader getBufferedReader() throws Exception;
	public BufferedReader getBufferedReader(int pageNo) throws Exception;
}
