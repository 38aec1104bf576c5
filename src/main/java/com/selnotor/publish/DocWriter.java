/*
 * Packages one source document for publishing and exposes its extracted text. writeDoc zips the
 * source into the doc target under a name built from the title. writeImage writes the text into
 * the image target. getContent fetches the text lazily through ReaderFactory and keeps it in
 * content until setSrcFile, setContent or clear resets it. Callers set the source, title and both
 * targets before calling either writer method; clear empties everything except the title.
 */
package com.selnotor.publish;

import com.selnotor.common.Util;
import com.selnotor.common.Zip;
import com.selnotor.reader.ReaderFactory;

import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

import org.apache.commons.vfs.FileObject;
import org.apache.commons.vfs.FileSystemException;
import org.apache.poi.hwpf.HWPFDocument;

public class DocWriter {

  /**
   * Source document; the end of its name picks the text reader, and its extension is reused for
   * the renamed copy that goes into the zip.
   */
  FileObject srcFile;

  String content = null; // use to store document content string

  String title = null;

  /**
   * Target of writeDoc, which is the zip file itself; it is created empty if absent and then
   * handed to Zip as a local file.
   */
  FileObject docFileDirectory;

  /**
   * Target of writeImage, which receives the extracted text.
   */
  FileObject imageFileDirectory;

  private boolean isDebug = true;

  /**
   * Requires srcFile, title and docFileDirectory to be set; a null title fails in
   * convertToFileName with a NullPointerException.
   */
  public void writeDoc() throws Exception {
	
    File oldFile = Util.getFile(this.srcFile);

    String oldPathName = oldFile.getPath();

    String oldFolder = oldFile.getParent();
    // Example: source C:\in\x.doc with title "Q3: plan" gives C:\in\Q3 plan.doc, and after the
    // backslash replacement C:/in/Q3 plan.doc.
    String newPathName = oldFolder + File.separator + convertToFileName(title)
        + "." + this.srcFile.getName().getExtension();

    newPathName = newPathName.replaceAll("[\\\\]", "/");

    // temporarily rename the source to its title so the zip entry carries it; where that name is
    // taken or the rename fails, the source is zipped under its own name
    File newFile = new File(newPathName);    
    if (newFile.exists() || !oldFile.renameTo(newFile))
      newFile = oldFile;
    
        
    if(!this.docFileDirectory.exists())
    {
      this.docFileDirectory.createFile();
    }
    this.docFileDirectory.close();
   
    Zip zip = new Zip(newFile,Util.getFile(this.docFileDirectory));
    try {
      zip.zip();        
    } finally {
      // The source gets its name back whether or not zip() succeeds.
      newFile.renameTo(new File(oldPathName));   
    }
  }

  /**
   * Removes the characters : | < > ; * ? / and the double quote, then keeps at most the first 100
   * characters, so "Q3: plan/draft?" becomes "Q3 plandraft".
   */
  private String convertToFileName(String value) {
    String fileName = value.replaceAll("[:|<|>|;|*|?|\\|/|\"]", "");   
    if(fileName.length() > 100)
    {
      fileName = fileName.substring(0,100);
    }
    return fileName;
  }

  /**
   * Writes the cached text in the platform default charset and returns the target, or returns null
   * when no text could be read. Either way the FileObject is closed, which also closes its output
   * stream.
   */
  public FileObject writeImage() throws IOException {
      debug("begin to write image: " + this.imageFileDirectory.getName());
      Writer writer = new OutputStreamWriter(this.imageFileDirectory.getContent().getOutputStream()) ;

      String str = getContent();
      if(str != null)
      {
	      for (int j = 0; j < str.length(); j++) {
	        writer.write(this.getContent().charAt(j));
	      }
	      
	      writer.flush();
	      
	      this.imageFileDirectory.close();
	      
	      return this.imageFileDirectory;
      }
      else
      {
    	  this.imageFileDirectory.close();
    	  return null;
      }
    
  }
  
  private void debug(Object message) {
    if(isDebug)
    {
      System.out.println(message);
    }
  }

  private void getFileContent() throws FileSystemException, IOException {

    HWPFDocument hd = new HWPFDocument(this.srcFile.getContent()
        .getInputStream());
  }

  public FileObject getDocFileDirectory() {
    return docFileDirectory;
  }

  public void setDocFileDirectory(FileObject docFileDirectory) {
    this.docFileDirectory = docFileDirectory;
  }

  public FileObject getImageFileDirectory() {
    return imageFileDirectory;
  }

  public void setImageFileDirectory(FileObject imageFileDirectory) {
    this.imageFileDirectory = imageFileDirectory;
  }

  public FileObject getSrcFile() {
    return srcFile;
  }

  public void setSrcFile(FileObject srcFile) {
    this.srcFile = srcFile;
    // Changing the source drops the cached text, so the next getContent reads the new file.
    this.content = null;
  }

  public String getContent() {
    // Read lazily and cached; after an exception content stays null, so the next call tries
    // again.
    if (this.content == null) {
      try {
        this.content = ReaderFactory.getReaderInstance(this.srcFile).getContent();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return this.content;
  }

  public void setContent(String content) {
    this.content = content;
  }

  public void clear() {
    this.content = null;
    this.srcFile = null;
    this.docFileDirectory = null;
    this.imageFileDirectory = null;
  }
public String getTitle() {
    return title;
}
public void setTitle(String title) {
    this.title = title;
}
}
