/*
 * Turns a PDF behind a VFS file into plain text with PDFBox; each public method goes through
 * getText, which reloads the document on every call.
 */
package com.selnotor.reader;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;

import org.apache.commons.vfs.FileObject;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;

/**
 * Extracts text from PDF files through PDFBox.
 */
public class PDFReader implements DocumentReader {
	FileObject file;

	public PDFReader(FileObject file) {
		this.file = file;
	}

	public String getContent() throws IOException {
		return getText(Integer.MAX_VALUE);
	}

	public BufferedReader getBufferedReader() throws Exception {
		return new BufferedReader(new StringReader(getContent()));
	}

	/**
	 * Reads the text of pages 1 to pageNo.
	 */
	public BufferedReader getBufferedReader(int pageNo) throws Exception {
		return new BufferedReader(new StringReader(getText(pageNo)));
	}

	/**
	 * Pages count from 1; an endPage of Integer.MAX_VALUE keeps every page, while 2 stops after
	 * page 2.
	 */
	private String getText(int endPage) throws IOException {
		// Releases any content still open before a new input stream is taken.
		if (file.isContentOpen()) {
			file.close();
		}
		InputStream in = file.getContent().getInputStream();
		PDDocument document = PDDocument.load(in);
		try {
			PDFTextStripper stripper = new PDFTextStripper();
			stripper.setEndPage(endPage);
			return stripper.getText(document);
		} finally {
			document.close();
			in.close();
			file.close();
		}
	}
}
