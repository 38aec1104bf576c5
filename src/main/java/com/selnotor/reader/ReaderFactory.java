package com.selnotor.reader;

import org.apache.commons.vfs.FileObject;
import org.apache.commons.vfs.VFS;

public class ReaderFactory {
	
	public static DocumentReader getReaderInstance(String f) throws Exception{
		return getReaderInstance(VFS.getManager().resolveFile(f));
	}
	
	/**
	 * Chooses by the end of the full name, in any case: "a.DOC" is a doc, and any name ending in
	 * "doc" or "pdf" matches, even without a dot.
	 */
	public static DocumentReader getReaderInstance(FileObject f) throws Exception{
		
		DocumentReader reader = null;
		
		String fileName =f.getName().toString();
		
		if(fileName.toLowerCase().endsWith("doc")){
			reader = new DocReader(f);
		}else if(fileName.toLowerCase().endsWith("pdf")){
			reader = new PDFReader(f);
		}
		
		if(reader == null)
			throw new Exception("unsupport file format:" + fileName);
		
		return reader;		
		
	}
}
