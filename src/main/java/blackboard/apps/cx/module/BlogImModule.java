package blackboard.apps.cx.module;

import blackboard.admin.cxutil.CSResultSet;
import blackboard.apps.cx.CxConfig;
import blackboard.apps.cx.CxControl;
import blackboard.apps.cx.CxException;
import blackboard.apps.cx.papi.CxPackageProps;
import blackboard.apps.cx.papi.PackageEntry;
import blackboard.apps.cx.util.CxFieldTruncator;
import blackboard.apps.cx.util.CxUtil;
import blackboard.base.FormattedText;
import blackboard.cms.cxutil.CSFileArchiver;
import blackboard.persist.Id;
import blackboard.platform.blog.Blog;
import blackboard.platform.blog.BlogEntry;
import blackboard.platform.blog.BlogEntryComment;
import blackboard.platform.blog.BlogEntryFile;
import blackboard.platform.blog.BlogGradeManagerFactory;
import blackboard.platform.blog.CXBlog;
import blackboard.platform.blog.CXBlogEntry;
import blackboard.platform.blog.impl.BlogDAO;
import blackboard.platform.blog.impl.BlogEntryCommentDAO;
import blackboard.platform.blog.impl.BlogEntryDAO;
import blackboard.platform.blog.impl.BlogEntryFileDAO;
import blackboard.platform.blog.impl.BlogEntryUserStatusDAO;
import blackboard.platform.gradebook2.impl.GradableItemDAO;
import blackboard.util.FileUtil;
import blackboard.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 *  BlogImModule is used for importing Blog objects from a package. It
 * takes a PackageEntry (containing the Blog object) and uses the CxControl to
 * persist the object into the database with an xid and new database id.
 *
 */
public class BlogImModule extends ImModule
{
  /**
   * Constructs a BlogImModule for the passed in CxControl
   *
   * @param cxPackageProps the properties of the package being imported
   * @param cxControl the CxControl being used to restore the course
   * @param courseId the course to which the records are being imported
   */
  public BlogImModule(CxPackageProps cxPackageProps, CxControl cxControl, Id courseId)
  {
    super(cxPackageProps, cxControl, courseId);
  }

  /**
   * Imports the blog object in the PackageEntry.
   *
   * @param packageEntry the entry into the package to import.
   */
  public void doImport(PackageEntry packageEntry)
  {
    // The blog is held outside the try so the error message can name it when a later step fails.
    Blog blog = null;
    try
    {
      CXBlog cxBlog = (CXBlog) packageEntry.getObj();
      blog = cxBlog.getBlog();
      blog.setCourseId(_courseId);

      CxConfig.Area area = blog.getIsJournal() ? CxConfig.Area.JOURNAL : CxConfig.Area.BLOG;

      // Group and group-attempt ids are remapped only when set. Blogs without a group keep their
      // unset ids.
      if(blog.getGroupId() != null && blog.getGroupId().isSet())
      {
        blog.setGroupId(_cxControl.processDependency(blog.getGroupId()));
      }

      if(blog.getGroupAttemptId() != null && blog.getGroupAttemptId().isSet())
      {
        blog.setGroupAttemptId(_cxControl.processDependency(blog.getGroupAttemptId()));
      }

      // Parse out links that correspond to the CS
      CSResultSet blogCsResultSet = null;
      Map<Id, CSResultSet> blogEntryCsResultMap = new HashMap<Id, CSResultSet>();

      // Content-system links in the blog and entry descriptions are rewritten before persisting.
      // Each entry's result set is keyed by its old id, because the new id exists only after
      // persist.
      if(_cxControl.getCanParseVtbeForCsLinks())
      {
        Map<String, String> idMap = _cxPackageProps.getProcessedXythosIds();
        String vtbText = blog.getDescription().getText();

        // check for xythos URLs
        if(CSFileArchiver.containsXythosLocations(vtbText))
        {
          blogCsResultSet = new CSResultSet(_courseId, null, blog.getTitle(), "cx.import.copy.link.component.name.blog");
          String newObjBody = _cxControl.getContentSystemFileRestorer()
              .parseVTBEText(vtbText, _cxPackageProps.getPackageDirPath(), _cxControl.getCxConfig().getCSDir(), area.toLowerString(),
                  idMap, _cxPackageProps.getCourse(), blogCsResultSet);
          blog.setDescription(new FormattedText(newObjBody, blog.getDescription().getType()));
        }

        for(CXBlogEntry cxEntry : cxBlog.getEntries())
        {
          BlogEntry blogEntry = cxEntry.getEntry();

          String entryText = blogEntry.getDescription().getText();

          // check for xythos URLs
          if(CSFileArchiver.containsXythosLocations(entryText))
          {
            CSResultSet blogEntryCsResultSet = new CSResultSet(_courseId, null, blogEntry.getTitle(), "cx.import.copy.link.component.name.blog.entry");
            String newObjBody = _cxControl.getContentSystemFileRestorer()
                .parseVTBEText(entryText, _cxPackageProps.getPackageDirPath(), _cxControl.getCxConfig().getCSDir(), area.toLowerString(),
                    idMap, _cxPackageProps.getCourse(), blogEntryCsResultSet);
            blogEntry.setDescription(new FormattedText(newObjBody, blogEntry.getDescription().getType()));
            blogEntryCsResultMap.put(blogEntry.getId(), blogEntryCsResultSet);
          }
        }
      }

      // Truncate string fields to their allowed lengths
      _cxControl.truncateStrings(blog, CxFieldTruncator.Type.Blog);

      // Persist the object to the database and add references to the context
      Id originalBlogId = blog.getId();
      Id idBefore = _cxControl.getXmlPm().generateId(blog.getId().getDataType(), packageEntry.getExternalIdentifier());
      BlogDAO.get().persist(blog);
      String gradeHandle = blog.getGradeHandle();
      // If the package's grade handle matches no gradable item in this course, the handle is
      // cleared and grade information is saved again using the package's points. Float.parseFloat
      // throws on a null or non-numeric value, which aborts the rest of this import.
      if (StringUtil.notEmpty(gradeHandle) && null == GradableItemDAO.get().getGradableItemByCourseIdAndLinkRefId(_courseId, gradeHandle))
      {
        blog.setGradeHandle(null);
        BlogGradeManagerFactory.getInstance().saveBlogGradeInformation(blog, Float.parseFloat(cxBlog.getPoints()));
      }
      _cxControl.getContext().registerReference(idBefore, blog.getId());

      // This runs after persist because link status is recorded against the blog's new id.
      processCsLinkStatus(blogCsResultSet, blog.getId());
      // Entries must be persisted before the file copy, since the copy needs the old-to-new entry
      // id mapping filled here.
      persistEntries(cxBlog, blogEntryCsResultMap);

      // Imported entries are marked read so they do not show as new activity in the target course.
      if (!cxBlog.getEntries().isEmpty())
      {
        markAllEntriesAsRead(blog);
      }
      copyAllBlogAndEntriesFiles(cxBlog, packageEntry, originalBlogId);
    }
    catch(Exception e)
    {
      // log appropriate message
      if(blog != null)
      {
        String[] args = { blog.getTitle() };
        _cxControl.logError(e, "blogimmodule.persist.error", args); //$NON-NLS-1$
      }
      else
      {
        _cxControl.logError(e, "blogimmodule.persist.arecord.error"); //$NON-NLS-1$
      }
    }
  }

  private void markAllEntriesAsRead(Blog blog)
  {
    try
    {
      BlogEntryUserStatusDAO.get().markAllAsRead(blog.getId(), blog.getCourseId());
    }
    catch(Exception e)
    {
      _cxControl.logException(e);
    }
  }

  /**
   * Persists the entries of the blog, with their attachments and comments, and records
   * the mapping from the old entry ids to the new ones.
   */
  private void persistEntries(CXBlog cxBlog, Map<Id, CSResultSet> blogEntryCsResultMap)
  {
    Blog blog = cxBlog.getBlog();
    BlogEntryDAO entryDAO = BlogEntryDAO.get();

    for (CXBlogEntry cxBlogEntry : cxBlog.getEntries())
    {
      BlogEntry entry = cxBlogEntry.getEntry();

      if(entry.getCreatorCourseUserId() != null && entry.getCreatorCourseUserId().isSet())
      {
        entry.setCreatorCourseUserId(_cxControl.processDependency(entry.getCreatorCourseUserId()));
      }

      // Set the new parent
      entry.setBlogId(blog.getId());

      // Truncate string fields to their allowed lengths
      _cxControl.truncateStrings(entry, CxFieldTruncator.Type.BlogEntry);

      Id previousId = entry.getId();
      // Persist the entry to the database
      entryDAO.persist(entry);

      // Attachments
      if (cxBlogEntry.hasAttachments())
      {
        persistAttachments(cxBlogEntry, entry.getId());
      }
      // Comments
      if (cxBlogEntry.hasComments())
      {
        persistComments(cxBlogEntry, entry.getId());
      }
      CSResultSet resultSet = blogEntryCsResultMap.get(previousId);
      if(resultSet != null)
      {
        processCsLinkStatus(resultSet, entry.getId());
      }

      // External-string ids are recorded here. The file copy takes the old id from the package
      // path and looks up the new folder name with it.
      cxBlog.getEntryIdMapping().put(previousId.getExternalString(), entry.getId().getExternalString());
    }
  }
  /**
   * Persist the comments that correspond to a particular BlogEntry.
   *
   * @param blogEntry entry with comments to persist.
   * @param entryId Id of the BlogEntry for which we are persisting the
   *    comments.
   */
  private void persistComments(CXBlogEntry blogEntry, Id entryId)
  {
    BlogEntryCommentDAO commentDAO = BlogEntryCommentDAO.get();
    for(Iterator<BlogEntryComment> cItr = blogEntry.getComments().iterator(); cItr.hasNext();)
    {
      BlogEntryComment comment = cItr.next();

      // Comments and attachments point at the new entry id, which is passed in after the entry was
      // persisted.
      comment.setBlogEntryId(entryId);

      if(comment.getCreatorCourseUserId() != null && comment.getCreatorCourseUserId().isSet())
      {
        comment.setCreatorCourseUserId(_cxControl.processDependency(comment.getCreatorCourseUserId()));
      }
      commentDAO.persist(comment);
    }
  }

  private void persistAttachments(CXBlogEntry blogEntry, Id newEntryId)
  {
    BlogEntryFileDAO fileDAO = BlogEntryFileDAO.get();
    for(BlogEntryFile file : blogEntry.getAttachments())
    {
      file.setBlogEntryId(newEntryId);
      fileDAO.persist(file);
    }
  }

  /**
   * This method will try to copy all private files of the blog from the package: the files in
   * the embedded directory of the blog and the files of its entries.
   *
   * @param cxBlog
   * @param packageEntry
   * @param oldId
   */
  private void copyAllBlogAndEntriesFiles(CXBlog cxBlog, PackageEntry packageEntry, Id oldId)
  {
    File sourceFile = null;
    File targetFile = null;
    String sourceFileName = null;
    Iterator<String> itr = packageEntry.getFileNames();
    File baseBlogDir;
    try
    {
      baseBlogDir = CxUtil.getBaseBlogDir(_cxControl.getCxConfig().getCourseId(), cxBlog.getBlog().getId());
    }
    catch (CxException e)
    {
      // Failing to resolve the blog's directory aborts all file copies for the blog. The file name
      // is still null at this point.
      String [] args = {cxBlog.getBlog().getTitle() + " file:" + sourceFileName, e.getLocalizedMessage()}; //$NON-NLS-1$
      _cxControl.logError(e, "contentimmodule.copyembeddedfile.error", args); //$NON-NLS-1$
      return;
    }
    while(itr.hasNext())
    {
      sourceFileName = itr.next();
      sourceFileName = sourceFileName.replace('\\', '/');
      // The test uses "> 0", not ">= 0", so a path that begins with the old id is never matched. A
      // match requires some prefix before the id.
      if(sourceFileName.indexOf(oldId.toExternalString() + "/" + "embedded") > 0)
      {
        try
        {
          sourceFile = packageEntry.getFile(sourceFileName);
          // Everything from "embedded" onward is kept. For example, "x/123/embedded/a/b.png"
          // becomes "embedded/a/b.png" under the new blog directory.
          sourceFileName = sourceFileName.substring(sourceFileName.indexOf("embedded"));
          targetFile = new File(baseBlogDir, sourceFileName);
          String fileName = FileUtil.getFileName(targetFile.getAbsolutePath());
          fileName = convertToCurrentEncoding(fileName);
          File parentFile = targetFile.getParentFile();
          targetFile = new File(parentFile, fileName);
          checkInsideDir(baseBlogDir, targetFile);
          addPrivateDocument(sourceFile, targetFile);
        }
        catch(Exception e)
        {
          String [] args = {cxBlog.getBlog().getTitle() + " file:" + sourceFileName, e.getLocalizedMessage()}; //$NON-NLS-1$
          _cxControl.logError(e, "contentimmodule.copyembeddedfile.error", args); //$NON-NLS-1$
        }
      }
      // Now we need to restore the entry files if any
      else if(sourceFileName.indexOf(oldId.toExternalString() + "/post") > 0)
      {
        try
        {
          // The 5 skips "post/". For "x/123/post/77/f.txt" this leaves "77/f.txt". Entry id 77 is
          // mapped to its new id and the file goes to "post/<newId>/f.txt".
          String originalEntryIdStr = sourceFileName.substring(sourceFileName.indexOf("post/") + 5);
          int nextSeparatorIndex = originalEntryIdStr.indexOf("/");
          if(nextSeparatorIndex < 0)
          {
            continue;
          }

          String filename = originalEntryIdStr.substring(nextSeparatorIndex);
          // A name of just "/" means there is no file name after the entry id, so the path is
          // skipped.
          if(filename.length() < 2)
          {
            continue;
          }

          filename = filename.substring(1);

          filename = convertToCurrentEncoding(filename);

          originalEntryIdStr = originalEntryIdStr.substring(0, nextSeparatorIndex);

          String newEntryId = (String)cxBlog.getEntryIdMapping().get(originalEntryIdStr);

          // Files whose entry was not imported are skipped silently.
          if(newEntryId == null)
          {
            continue;
          }

          sourceFile = packageEntry.getFile(sourceFileName);

          String relativeNewPath = "post/" + newEntryId + "/" + filename;

          targetFile = new File(baseBlogDir, relativeNewPath);
          // The target is checked against the blog directory after canonicalization, so names
          // containing ".." cannot write elsewhere. A failed check is logged like a copy error.
          checkInsideDir(baseBlogDir, targetFile);

          addPrivateDocument(sourceFile, targetFile);
        }
        catch(Exception e)
        {
          String [] args = {cxBlog.getBlog().getTitle() + " entry file:" + sourceFileName, e.getLocalizedMessage()}; //$NON-NLS-1$
          _cxControl.logError(e, "contentimmodule.copyembeddedfile.error", args); //$NON-NLS-1$
        }
      }
    }
  }

  /**
   * Ensures that the given file lies within the given base directory.
   */
  private static void checkInsideDir(File baseDir, File file) throws IOException
  {
    String basePath = baseDir.getCanonicalPath();
    String filePath = file.getCanonicalPath();
    // The separator is appended so that a sibling directory whose name starts with the base name
    // does not pass the prefix test.
    if (!filePath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator))
    {
      throw new IOException("File is outside the blog directory: " + file.getPath()); //$NON-NLS-1$
    }
  }
}
