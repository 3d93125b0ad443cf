package blackboard.apps.cx.papi;

import blackboard.util.FileUtil;
import blackboard.util.StringUtil;
import blackboard.xml.XmlUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.w3c.dom.Document;

/**
 * Resolves a file under a base path, creating it when absent, and keeps the last stream opened so
 * it can be closed later.
 */
public class FileHandler
{
   private File         _basePath = null;
   private String       _name = null;
   private String       _path = null;
   
   // Streams to be handled
   private InputStream  _iStream = null;
   private OutputStream _oStream = null;
   
   /**
    * Constructor
    * 
    * @param basePath  File object representing the base path 
    *                  for file lookup / construction
    * @param name      Name of the file
    */
   public FileHandler(File basePath, String name)
   {
      // An empty relative path makes the full name equal to the bare file name.
      this(basePath, name, "");
   }

   /**
    * Constructor
    * 
    * @param basePath   File object representing the base path 
    *                   for file lookup / construction
    * @param name       Name of the file
    * @param relPath    Relative path of the file to the base path  
    */
   public FileHandler(File basePath, String name, String relPath)
   {
      _basePath = basePath;
      // Names are normalised only when non-empty; null or empty values are kept as they are.
      _name = StringUtil.notEmpty(name) 
                 ? FileUtil.formatPath(name) : name;
      _path = StringUtil.notEmpty(relPath) 
                 ? FileUtil.formatPath(relPath) : relPath;
   }
   
   /**
    * ALWAYS attempt to release streams on object garbage collection
    * when possible.
    */
   @Override
   protected void finalize()
   {
      // Closing failures are swallowed because finalize cannot report them.
      try
      {
         releaseStream();
      } catch (IOException ioe) {}
   }
   
   /**
    * Only returns the name of the file
    * 
    * @return String representing the name of the file
    */
   public String getFileName()
   {
      return _name;
   }
   
   /**
    * Constructs the full name of the file including
    * the relative path to the base path for this file.
    * NOTE: The full filename does NOT include the base path!
    * 
    * @return name of the file relative to the base path for the file
    */
   public String getFullFileName()
   {
      // Example: path "a/b" and name "c.xml" give "a/b" + separator + "c.xml"; the base path is
      // never included.
      if (StringUtil.isEmpty(_path))
      {
          return _name;
      }
      return _path + File.separator + _name;
   }
   
   /**
    * Gets a file object to the specific file requested.
    * 
    * @return File object to this handlers associated file
    */
   public File getFile()
      throws IOException
   {
      // Getting a file may create it as an empty file on disk, so even a read lookup can leave a
      // new file behind.
      return validateFileExists();
   }
   
   /**
    * Gets an Inputstream to the specific file requested.
    * 
    * @return InputStream to the read file
    */
   public InputStream getInputStream()
      throws IOException
   {
      // A second call replaces the stored stream without closing the earlier one.
      _iStream = new BufferedInputStream(new FileInputStream(getFile()));
      return _iStream;
   }
   
   /**
    * Gets an OutputStream to the specific file requested.
    * 
    * @return OutputStream to the written file
    */
   public OutputStream getOutputStream()
      throws IOException
   {
      // Opening for output truncates the file, including one just created empty by getFile.
      _oStream = new BufferedOutputStream(new FileOutputStream(getFile()));
      return _oStream;
   }
   
   /**
    * Closes the InputStream and / or OutputStream associated with
    * this file.
    * 
    * @exception IOException
    */
   public void releaseStream()
      throws IOException
   {
      // Each call closes the input stream first, then the output stream, whichever are held.
      if (_iStream != null)
      {
         _iStream.close();
         _iStream = null;
      }
      if (_oStream != null)
      {
         _oStream.close();
         _oStream = null;
      }
   }
   
   /**
    * Copies a Document into the file associated with this handler.
    * 
    * @param doc  The XML Document to copy into this file
    */
   public void copyDocumentInto(Document doc)
      throws IOException
   {
      // The target is created first if missing, so the document always has a file to be written
      // to.
      XmlUtil.createFileFromDoc(getFile().getAbsolutePath(), doc);
   }

   /**
    * Copies a file (reads in file passed in and writes the file
    * associated with this handler.)
    * 
    * @param srcFile  File to copy into the file associated with this handler.
    */
   public void copyFileInto(File srcFile)
      throws IOException
   {
      FileUtil.copyFile(srcFile, getFile());
   }
   
   /**
    * Validates if the file for this handler exists, if not 
    * create a new file with or without an encoded name.
    * 
    * @return File object for this handler
    * @exception IOException
    */
   private File validateFileExists()
      throws IOException
   {
      // Resolution order: the exact name, then an encoded variant in the same folder, then a new
      // empty file.
      File handlerFile = new File(_basePath, getFullFileName());
      
      if (handlerFile.exists())
      {
         return handlerFile;
      }
      
      // Perhaps the file name is encoded? Check for encoded file.
      File fileParent = handlerFile.getParentFile();
      // An encoded match is returned as found, without a further existence check.
      String encodedName = FileUtil.findEncodedFileName(fileParent, handlerFile.getName());
      if (encodedName != null)
      {
         return new File(fileParent, encodedName);
      }
      
      // The file they are looking for is not an encoded file and
      // is also not found...
      encodedName = handlerFile.getName();
      // The plain name is passed through getSafeFile, so the created file's name can differ from
      // the one requested.
      File encodedFile = FileUtil.getSafeFile(new File(fileParent, encodedName));
      // Missing parent folders are created so that nested relative paths work.
      encodedFile.getParentFile().mkdirs();
      FileUtil.createNewFile(encodedFile, true);
      return encodedFile;
   }

}
