package blackboard.apps.cx.module;

import blackboard.apps.cx.CxConfig;
import blackboard.apps.cx.CxControl;
import blackboard.apps.cx.papi.CxPackage;
import blackboard.apps.cx.papi.PackageEntry;
import blackboard.apps.cx.util.CxUtil;
import blackboard.base.FormattedText;
import blackboard.persist.Id;
import blackboard.platform.blog.Blog;
import blackboard.platform.blog.BlogEntry;
import blackboard.platform.blog.impl.BlogEntryDAO;
import blackboard.platform.contentsystem.manager.MetadataManager;
import blackboard.platform.contentsystem.service.ContentSystemServiceExFactory;
import blackboard.platform.filesystem.FileSystemServiceFactory;
import blackboard.platform.filesystem.manager.BlogFileManager;
import blackboard.util.FileUtil;
import blackboard.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.List;

/**
 *  BlogExModule is the ExModule used for exporting blogs
 *
 */
public class BlogExModule extends ExModule
{
  /**
   *  Constructs a BlogExModule for the passed CxPackage and CxControl.
   *
   * @param cxPackage The package for which the BlogExModule will be used.
   * @param cxControl The CxControl being used for export
   */
  public BlogExModule(CxPackage cxPackage, CxControl cxControl)
  {
    super(cxPackage, cxControl);
  }

  /**
   * Exports the passed Blog Object, and returns the package entry created to hold the object.
   *
   * @param object The Blog being exported.
   *
   * @return The package entry used to hold the object.
   */
  public PackageEntry doExport(Object object)
  {
    PackageEntry packageEntry = null; // The package entry being returned
    Blog blog = null;
    List<BlogEntry> entries = Collections.emptyList();
    // Blog entries are user data and are exported only when archiving. Other operations export the
    // blog shell with an empty entry list.
    boolean includeUserData = _cxControl.getCxConfig().getOperation() == CxConfig.Operation.ARCHIVE;
    try
    {
      blog = (Blog) object;

      if(includeUserData)
      {
          entries = BlogEntryDAO.get().loadAllByBlogId(blog.getId());
      }

      // Fixup CS metadata attributes in blog entry and description
      try
      {
        MetadataManager mDataMgr = ContentSystemServiceExFactory.getInstance().getMetadataManager();

        if(StringUtil.notEmpty(blog.getDescription().getText()))
        {
          blog.setDescription(new FormattedText(mDataMgr.getMetadataAttributesContent(blog.getDescription().getText()), blog.getDescription().getType()));
        }

        for(BlogEntry blogEntry : entries)
        {
          if(StringUtil.notEmpty(blogEntry.getDescription().getText()))
          {
            blogEntry.setDescription(new FormattedText(mDataMgr.getMetadataAttributesContent(blogEntry.getDescription().getText()), blogEntry.getDescription().getType()));
          }
        }
        // If there are any errors do nothing
      } catch(Exception e) { }

      // The id is captured before addBlog so the database id can be mapped to the package's
      // external id. Imports resolve references through this mapping.
      Id idBefore = blog.getId();
      packageEntry = _cxPackage.addBlog(blog, entries);
      Id extId = _cxControl.getXmlPm().generateId(idBefore.getDataType(), packageEntry.getExternalIdentifier());
      _cxControl.getContext().registerReference(idBefore, extId);
    }
    catch (Exception e)
    {
      // log appropriate message
      if (blog != null)
      {
        String[] args = { blog.getTitle() };
        _cxControl.logError(e, "blogexmodule.persist.error", args); //$NON-NLS-1$
      }
      else
      {
        _cxControl.logError(e, "blogexmodule.persist.arecord.error"); //$NON-NLS-1$
      }
    }
    // copy embedded files
    copyAllEmbeddedFiles(blog, packageEntry, entries);
	return packageEntry;
  }

  /**
   * copyAllEmbeddedFiles This method will scan through all files in the blog folders and will copy each to the package.
   * @param blog
   * @param packageEntry
   * @param entries
   */
  private void copyAllEmbeddedFiles(Blog blog, PackageEntry packageEntry, List<BlogEntry> entries)
  {
    try
    {
      File sourceFile = null;

      // Get the path to the blog embedded folder
      File blogDir = CxUtil.getBaseBlogDir(_cxControl.getCxConfig().getCourseId(), blog.getId());
      File blogEmbeddedDir = new File(blogDir, "embedded");
      File courseDir = CxUtil.getBaseCourseDir(_cxControl.getCxConfig().getCourseId());

      // A missing embedded folder is still recorded in the package. Listing it afterwards is
      // expected to yield nothing to copy.
      if (!blogEmbeddedDir.exists())
      {
        // Add the folder to the package even when it does not exist
        addPrivateDocuments(packageEntry, blogEmbeddedDir);
      }
      String[] embeddedFiles = FileUtil.getDeepDirectoryListing(blogEmbeddedDir);

      // Add every regular file to the package
      for (int i = 0; i < embeddedFiles.length; i++)
      {
        try
        {
          sourceFile = new File(embeddedFiles[i]);

          // Only existing regular files are copied, since the deep listing may include
          // directories.
          if (!FileUtil.exists(sourceFile) || sourceFile.isDirectory())
          {
            continue;
          }
          // Paths are stored relative to the course directory. The importer looks them up by the
          // blog's id followed by "/embedded" or "/post".
          packageEntry.addFile(FileUtil.getRelativePathName(courseDir, sourceFile), sourceFile);
        }
        catch (Exception e)
        {
          // A failing file is logged and skipped, so one bad file does not stop the remaining
          // copies.
          String args[] = { ( sourceFile == null ? "" : sourceFile.getName() ), e.getLocalizedMessage() }; //$NON-NLS-1$
          _cxControl.logError(e, "contentexmodule.embeddedcontent.copy.error", args);  //$NON-NLS-1$
        }
      }

      // Look for any attachments in the blog entries
      for(BlogEntry blogEntry : entries)
      {
        copyEntryFiles(blogEntry, packageEntry, blogDir, courseDir);
      }


    }
    catch (Exception cxe)
    {
      _cxControl.logException(cxe);
    }
  }

  /**
   * copyEntryFiles This method will copy all the blog entry files to the package
   */
  private void copyEntryFiles(BlogEntry entry, PackageEntry packageEntry, File blogDir, File courseDir) throws Exception
  {
    BlogFileManager bMgr = (BlogFileManager)FileSystemServiceFactory.getInstance().getFileManager(Blog.DATA_TYPE);

    // Get the path to the blog entry folder
    File blogEntryDir = new File(blogDir, bMgr.getEntryPathRelativeToBlogDir(entry));
    // A plain file sitting where the entry folder should be is ignored. A missing folder is still
    // registered in the package.
    if ((blogEntryDir.exists() && !blogEntryDir.isDirectory()))
    {
      return;
    }
    else if (!blogEntryDir.exists())
    {
      // Add the folder to the package even when it does not exist
      addPrivateDocuments(packageEntry, blogEntryDir);
      return;
    }

    // Only the top level of the entry folder is copied, and subfolders are passed to addFile as
    // they are.
    File[] entryFiles = blogEntryDir.listFiles();
    for (File entryFile : entryFiles)
    {
      try
      {
        packageEntry.addFile(FileUtil.getRelativePathName(courseDir, entryFile), entryFile);
      }
      catch(IOException e)
      {
        String args[] = { entryFile.getName(), e.getLocalizedMessage() };
        _cxControl.logError(e, "contentexmodule.embeddedcontent.copy.error", args);  //$NON-NLS-1$
      }
    }
  }
}
