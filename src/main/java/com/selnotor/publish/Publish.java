/*
 * Publishes a tree of documents into a destination folder and a Lucene index. run(String, String)
 * opens or creates the index under dest/index, resolves both paths and walks the source tree,
 * sending each non-empty, unfiltered file to publishFile. For each file, publishFile records a
 * resource row in one database transaction, has the shared DocWriter zip the file and write out
 * its text, adds an index entry, and then commits or rolls back. The DocWriter, dbUtil,
 * indexWriter and sourceBaseDirectory are shared across files, so files are published one after
 * another.
 */
package com.selnotor.publish;

import com.selnotor.classification.Resource;
import com.selnotor.common.Util;
import com.selnotor.reader.DocReader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.Properties;

import net.paoding.analysis.analyzer.PaodingAnalyzer;

import org.apache.commons.vfs.FileObject;
import org.apache.commons.vfs.FileSystemException;
import org.apache.commons.vfs.FileType;
import org.apache.commons.vfs.VFS;
import org.apache.log4j.Logger;
import org.apache.lucene.document.DateTools;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.index.CorruptIndexException;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.store.LockObtainFailedException;

public class Publish {

	/**
	 * The walk skips any file whose full name contains this text after its first character.
	 */
	public static String FILTER_KEYWORD = "weifenlei";

	/**
	 * Name of the subfolder under the destination that receives the zipped documents.
	 */
	public static String DIRECTORY_DOCUMENT = "doc";

	/**
	 * Name of the subfolder under the destination that receives the ".img" files holding the
	 * extracted text.
	 */
	public static String DIRECTORY_IMAGE = "image";

	public static String DIRECTORY_INDEX = "index";

	private FileObject source;

	private FileObject dest;

	private FileObject sourceBaseDirectory;

	private DBUtil dbUtil = new DBUtil();

	private DocReader docReader = new DocReader();

	private DocWriter docWriter = new DocWriter();

	/**
	 * Set from the third command-line argument; when true, a source file is deleted after its
	 * transaction commits.
	 */
	public static boolean isDeleteSrc = false; // if delete source file

	/**
	 * Opened by run(String, String) and used by addToIndex; it stays null if opening fails, and
	 * run then stops.
	 */
	IndexWriter indexWriter = null;

	private String proptyFileName; // prop file name

	private Properties prop = new Properties();

	private static Logger log = Logger.getLogger(""); // log
	
	/**
	 * Counts files handed to publishFile, whether or not publishing them succeeded.
	 */
	private int fileCount;
	
	public static boolean isDebug = true;

	/**
	 * Expects three arguments: the source path, the destination path, and "Y" to delete published
	 * sources; fewer arguments throw ArrayIndexOutOfBoundsException.
	 */
	public static void main(String[] args) {

		long start = System.currentTimeMillis();

		Publish publish = new Publish();
		isDeleteSrc =  "Y".equals(args[2])?true:false;
		publish.run(args[0], args[1]);
		
		System.out.println("public finished total time: " +  (System.currentTimeMillis() - start) / 1000 + " second!");

	}

	/**
	 * Loads classification.properties as a resource relative to this class. A missing or
	 * unreadable file is only reported, and dbUtil is still initialised with whatever properties
	 * were loaded.
	 */
	public Publish() {
		try {
			this.proptyFileName = "./classification.properties";
			InputStream is = this.getClass().getResourceAsStream(
					this.proptyFileName);
			if (is == null)
				throw new FileNotFoundException(this.proptyFileName);
			this.prop.load(is);
			is.close();
		} catch (FileNotFoundException e) {
			debug("File Not Found : " + this.proptyFileName, e);
		} catch (IOException e) {
			debug("IOException : " + this.proptyFileName, e);
		}

		dbUtil.init(this.prop);
	}

	public void run(String srcPath, String destPath) {
		FileObject srcLocalFile = null;
		FileObject destLocalFile = null;
		PaodingAnalyzer analyzer = new PaodingAnalyzer();
		
		// A missing index folder is created and gets a fresh index (create=true); an existing
		// folder is opened for appending, so repeated runs add to the same index.
		File folder = new File(this.getIndexDirectory(destPath));
		if(!folder.exists())
		{
			new File(this.getIndexDirectory(destPath)).mkdir();
			
			try {
				indexWriter = new IndexWriter(this
						.getIndexDirectory(destPath), analyzer, true);
			} catch (CorruptIndexException e) {
				e.printStackTrace();
			} catch (LockObtainFailedException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		else
		{
			try {
				indexWriter = new IndexWriter(this
						.getIndexDirectory(destPath), analyzer, false);
			} catch (CorruptIndexException e) {
				e.printStackTrace();
			} catch (LockObtainFailedException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Without an index writer no file can be published.
		if (indexWriter == null) {
			return;
		}

		try {
			srcLocalFile = VFS.getManager().resolveFile(srcPath);
			destLocalFile = VFS.getManager().resolveFile(destPath);

			// Base for the relative paths that getDestDirectory mirrors under the destination.
			this.sourceBaseDirectory = srcLocalFile;
		} catch (FileSystemException e) {			
			e.printStackTrace();
		}

		try {
			// Errors in single files are caught inside the walk, so this normally returns. If
			// resolving failed, srcLocalFile is null and the walk only logs the resulting
			// exception.
			run(srcLocalFile, destLocalFile);
			indexWriter.optimize();
			indexWriter.close();

		} catch (FileSystemException e) {			
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
			// Rolls back a transaction that is still open, which can only happen when auto-commit
			// is off.
			try {
				if (!DBUtil.getConnection().getAutoCommit()) {
					dbUtil.rollback();
				}
			} catch (SQLException e1) {
				e1.printStackTrace();
			} catch (ClassNotFoundException e1) {
				e1.printStackTrace();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}

	    // Closes the writer also when the walk or optimize failed before the close above.
	    if (indexWriter != null) {
	      try {
	        indexWriter.close();
	      } catch (CorruptIndexException e) {
	        e.printStackTrace();	       
	      } catch (IOException e) {
	        e.printStackTrace();
	      }
	    }
	    
	    debug("total published files " + this.fileCount, null);
	}

	/**
	 * Mirrors the source's folder, taken relative to sourceBaseDirectory, under dest/directory and
	 * replaces the file name with ceduol_ plus the millisecond clock. With base /in, source
	 * /in/a/b.doc and dest /out, "doc" gives /out/doc/a/ceduol_<ms>.zip, and "image" gives the
	 * same path ending in .img. The name is only resolved; nothing is created.
	 */
	public FileObject getDestDirectory(FileObject srcFile, FileObject dest,
			String directory) throws FileSystemException {

		String relativePath = this.sourceBaseDirectory.getName()
				.getRelativeName(srcFile.getName());

		String destRelativePath = directory + "/" + relativePath;

		String destFilePath = dest.getName().toString() + "/" + destRelativePath;  
		
		String filePrefix = "ceduol_";
		
		String fileName = null;
		
		if(directory.equals(DIRECTORY_IMAGE))
		{
		  fileName = filePrefix + new Long(System.currentTimeMillis()).toString() + ".img" ; 
		}
		else
		{
		  fileName = filePrefix + new Long(System.currentTimeMillis()).toString() + ".zip" ;
		}

        destFilePath = destFilePath
                .substring(0, destFilePath.lastIndexOf("/") + 1)
                + fileName;
	
		return VFS.getManager().resolveFile(destFilePath);
	}

	public String getIndexDirectory(String destPath) {
		return destPath + "/" + DIRECTORY_INDEX;
	}	

	/**
	 * A previousResourceId of zero or less inserts a new resource row and uses its id, while a
	 * positive id reuses the given row. A failure while zipping, writing or indexing rolls back
	 * and is rethrown. An id that is still not positive rolls back without writing anything.
	 * Returns the zip target.
	 */
	public FileObject publishFile(FileObject srcFile, FileObject dest,
			long previousResourceId) throws Exception {
		// The DocWriter is shared, so the cached text and targets of the previous file are dropped
		// first.
		this.docWriter.clear();

		FileObject docFileDirectory = getDestDirectory(srcFile, dest,
				DIRECTORY_DOCUMENT);

		FileObject imageFileDirectory = getDestDirectory(srcFile, dest,
				DIRECTORY_IMAGE);

		Resource resource = new Resource(srcFile, this.dbUtil, true);
		resource.setBaseDirectory(dest);

		docWriter.setImageFileDirectory(imageFileDirectory);
		docWriter.setDocFileDirectory(docFileDirectory);
		docWriter.setSrcFile(srcFile);
		docWriter.setTitle(resource.getTitle(true));

		// Path of the zip relative to the destination, for example doc/a/ceduol_<ms>.zip, stored
		// with the resource row.
		String relativePath = dest.getName().getRelativeName(
				docFileDirectory.getName());

		dbUtil.beginTrans();
		if (previousResourceId <= 0) {
			// write to resource table
			previousResourceId = this.dbUtil.writeToResourceTable(resource,
					relativePath);
		}

		if (previousResourceId > 0) {
					
			try {
				// Zipping runs first; writeImage then reuses the cached text, which also becomes
				// the body of the index entry.
				docWriter.writeDoc();
				// add to lucene index
				this.addToIndex(docWriter.writeImage(), previousResourceId, docWriter.getContent());
			} catch (Exception e) {
				// Drops the resource row of a file whose publishing failed.
				this.dbUtil.rollback();
				throw e;
			}
					
			this.dbUtil.commit();
		} else {
			this.dbUtil.rollback();
		}
		
		// Only a published file is deleted.
		if(isDeleteSrc && previousResourceId > 0)
		{
			srcFile.delete();
		}
		
		return docFileDirectory;
	}

	/**
	 * Walks the tree depth-first, and anything that is not a plain file is treated as a folder
	 * whose children are visited. Each call has its own catch, so a failing file is logged and its
	 * siblings are still processed.
	 */
	public void run(FileObject srcLocalFile, FileObject destLocalFile) {
		try {
			if (srcLocalFile.getType() == FileType.FILE) {

				// filter
				if (srcLocalFile.getName().toString().indexOf(FILTER_KEYWORD) > 0
						|| srcLocalFile.getContent().getSize() == 0) {
					// Skipped files are neither counted nor published.
					return;
				}

				debug("processing file" + srcLocalFile.getName().toString() , null);
				
				this.fileCount += 1;
				
				// An id of 0 makes publishFile insert a new resource row.
				publishFile(srcLocalFile, destLocalFile, 0);				
			} else {
				FileObject[] children = srcLocalFile.getChildren();
				for (int i = 0; i < children.length; i++) {
					FileObject child = children[i];
					run(child, destLocalFile);
				}
			}

		} catch (Exception f) {
			debug("exception: ", f);
		}
	}

	/**
	 * Last-resort close of the index writer if it is still referenced when this object is
	 * collected.
	 */
	@Override
	protected void finalize() throws Throwable {

		super.finalize();
		if (indexWriter != null) {
			try {
				indexWriter.close();
			} catch (CorruptIndexException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private void addToIndex(FileObject imageFile, long resourceId, String content) throws IOException {
		indexWriter.addDocument(document(imageFile, resourceId, content));
	}

	/**
	 * Builds the index entry: the path of the written text file and the resource id as exact-match
	 * terms, the file's modification time at minute resolution, and the body text analyzed for
	 * search; all four fields are stored.
	 */
	public static Document document(FileObject f, long resourceId, String bodyText)
			throws java.io.FileNotFoundException, FileSystemException {
		
		File fOrigin = Util.getFile(f);
		
		Document doc = new Document();
		doc.add(new Field("path", fOrigin.getPath(), Field.Store.YES,
				Field.Index.NOT_ANALYZED));
		doc.add(new Field("pk", new Long(resourceId).toString(), Field.Store.YES,
				Field.Index.NOT_ANALYZED));
		doc.add(new Field("modified", DateTools.timeToString(fOrigin.lastModified(),
				DateTools.Resolution.MINUTE), Field.Store.YES,
				Field.Index.NOT_ANALYZED));
		doc.add(new Field("contents", bodyText, Field.Store.YES,
				Field.Index.ANALYZED));
		return doc;
	}

	public FileObject getSource() {
		return source;
	}

	public void setSource(FileObject source) {
		this.source = source;
	}

	public FileObject getDest() {
		return dest;
	}

	public void setDest(FileObject dest) {
		this.dest = dest;
	}

	/**
	 * With isDebug on, prints the message and any stack trace; otherwise both go to the log4j
	 * logger.
	 */
	public static void debug(String message, Exception e) {		
	    if(isDebug)
	    {
	      System.out.println(message);
	      if(e != null)
	      {
	          e.printStackTrace();
	      }
	    }
	    else if(log != null){
	      log.debug(message, e);
	    }
	    else
	    {
	      System.out.println(message);
	      e.printStackTrace();
	    }
  }

	
	public FileObject getSourceBaseDirectory() {
		return sourceBaseDirectory;
	}

	public void setSourceBaseDirectory(FileObject sourceBaseDirectory) {
		this.sourceBaseDirectory = sourceBaseDirectory;
	}

    public IndexWriter getIndexWriter() {
        return indexWriter;
    }

    public void setIndexWriter(IndexWriter indexWriter) {
        this.indexWriter = indexWriter;
    }	
}
