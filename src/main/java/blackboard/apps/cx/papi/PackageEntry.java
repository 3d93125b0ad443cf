package blackboard.apps.cx.papi;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;

import org.w3c.dom.Document;

/**
 * This interface encapsulate objects which exist in a Package as well as the files that exist
 * for those objects.
 */

public interface PackageEntry {

    /**
     * Marker value for an entry whose external identifier cannot be used.
     */
    public static final String STR_INVALID_EXT_ID = "<invalid>";

	/**
	 * Obtain the relevant content object for this entry.
	 * 
	 * @return Content object type.
	 */
	public Object getObj();

    /**
     * Obtain the external identifier for this entry.
     *
     * @return External identifier.
     */
    public String getExternalIdentifier();

	/**
	 * Add the file with given fileName (which should exist in the package) to this entry.
	 * 
	 * @param fileName
	 * @param targetDirectory
	 */
	public void addFile(String fileName, File targetDirectory) throws IOException;

	/**
	 * Stores the document as a file of the given name under this entry.
	 */
	public void addDocument(String fileName, Document doc) throws IOException;
	
	/**
	 * Obtain file for the specified file name.
	 * 
	 * @param fileName
	 * @return A fully-qualified file handle.
	 * @throws IOException
	 */
	public File getFile(String fileName) throws IOException;
	
	/**
	 * Files are returned through an iterator, and reading them can fail with IOException.
	 */
	public Iterator<File> getFiles() throws IOException;
	
	public Iterator<String> getFileNames();
}
