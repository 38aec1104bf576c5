/*
 * Extracts text and metadata from one Word document through Apache POI. The body text comes from
 * getContent and is cached in bodyText when served line by line through getBufferedReader. Header
 * text, the summary title and the raw bytes each come from a separate read of the file's content.
 * The file must be set, by the constructor or setFile, before any read.
 */
package com.selnotor.reader;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;

import org.apache.commons.vfs.FileObject;
import org.apache.commons.vfs.FileSystemException;
import org.apache.commons.vfs.VFS;
import org.apache.poi.hpsf.PropertySetFactory;
import org.apache.poi.hpsf.SummaryInformation;
import org.apache.poi.hwpf.extractor.WordExtractor;
import org.apache.poi.poifs.eventfilesystem.POIFSReader;
import org.apache.poi.poifs.eventfilesystem.POIFSReaderEvent;
import org.apache.poi.poifs.eventfilesystem.POIFSReaderListener;

public class DocReader implements DocumentReader {
	FileObject file;

	//properties
	private String title;

	public DocReader(FileObject file) {
		this.file = file;
	}

	public DocReader() {		
	}

	/**
	 * Closes any content already open so the read starts from the beginning; the file and the
	 * stream are closed again even if extraction fails.
	 */
	public String getContent() throws IOException {
		if (file.isContentOpen()) {
			file.close();
		}
		InputStream in = file.getContent().getInputStream();
		String text = null;
		try {
			WordExtractor doc = new WordExtractor(in);

			text = doc.getText();
		} finally {
			if (file.isContentOpen()) {
				file.close();
			}

			if (in != null) {
				in.close();
			}
		}
		return text;
	}

	/**
	 * Reads one fixed file and prints its text.
	 */
	public static void main(String[] args) {
		FileObject file = null;
		try {
			file = VFS.getManager().resolveFile(
					"E:/deploy/step1/docs.example/UserFiles/file/shitiwu.doc");
		} catch (FileSystemException e1) {
			e1.printStackTrace();
			return;
		}

		DocReader dr = new DocReader(file);
		String content = null;
		try {
			content = dr.getContent();
		} catch (IOException e) {
			e.printStackTrace();
		}
		System.out.print(content);
	}

	/**
	 * The extractor parses the whole document when it is built, so the stream can be closed before
	 * the header is requested.
	 */
	public String getPageHeader() throws IOException {
		InputStream in = file.getContent().getInputStream();
		WordExtractor wd = new WordExtractor(in);
		in.close();
		return wd.getHeaderText();
	}

	/**
	 * Reads the summary information stream; the listener stores the title.
	 * @throws IOException 
	 */
	public void getProperties() throws FileSystemException, IOException {
		
	    POIFSReader reader = new POIFSReader();
	    
	    reader.registerListener(new MyPOIFSReaderListener(),
	                            "\005SummaryInformation");
	    InputStream in = this.file.getContent().getInputStream();
	    // read parses the stream and calls the listener when the summary information entry is
	    // found; without that entry, title keeps its current value.
	    reader.read(in);
	    in.close();
	}
	
	 class MyPOIFSReaderListener implements POIFSReaderListener
	  {
	    /**
	     * Wraps a parse failure in a RuntimeException that names the stream; a missing title
	     * becomes an empty string.
	     */
	    public void processPOIFSReaderEvent(POIFSReaderEvent event)
	    {
	      SummaryInformation si = null;
	      try
	      {
	        si = (SummaryInformation)PropertySetFactory.create(event.getStream());
	      }
	      catch (Exception ex)
	      {
	        throw new RuntimeException("Property set stream \"" +
	                                   event.getPath() + event.getName() + "\": " + ex);
	      }

	      DocReader.this.title = si.getTitle() == null ? "" : si.getTitle(); //	  title
	    }
	  }

	/**
	 * Reads the body only while the cache is null or empty, so an empty document is read again on
	 * each call and null is returned.
	 */
	public BufferedReader getBufferedReader() throws Exception {
		if (this.bodyText == null || this.bodyText.length() == 0) {
			this.bodyText = this.getContent();
		}

		if (this.bodyText == null || this.bodyText.length() == 0) {
			return null;
		}

		return new BufferedReader(new StringReader(this.bodyText));
	}

	/**
	 * The page number is ignored, and the whole text is returned.
	 */
	public BufferedReader getBufferedReader(int pageNo) throws Exception {
		return getBufferedReader();
	}

	private String bodyText;

	
	/**
	 * Reads the whole file into one array sized by the content size; readFully throws EOFException
	 * if the stream ends sooner.
	 */
	public byte[] getBytes() throws IOException {
		InputStream fileIn = this.file.getContent().getInputStream();
		int size = (int) this.file.getContent().getSize();

		byte[] bytes = new byte[size]; // byte数组内容对应于文件内容

		new DataInputStream(fileIn).readFully(bytes, 0, size);
		fileIn.close();
		return bytes;
	}

	public FileObject getFile() {
		return file;
	}

	public void setFile(FileObject file) {
		this.file = file;
	}

  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }
}
