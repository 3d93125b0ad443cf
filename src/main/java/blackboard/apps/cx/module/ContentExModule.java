/*
 * Writes one course content item into an export package and copies the files it needs alongside
 * it. doExport filters out items that should not be exported and rewrites the body's
 * content-system tags. It then asks the package to add the item under the parent set by
 * setCurrentParentEntry, and maps the item's database Id to a package-scoped Id. Plugin content
 * copies its whole content directory plus a sibling "_act" directory and notifies its proxy tool.
 * Other content copies its attached files, their child files and its embedded directory, falling
 * back to course private documents when a file is not on disk; copy failures are logged per file
 * and do not stop the export.
 */
package blackboard.apps.cx.module;

import blackboard.apps.cx.CxConfig;
import blackboard.apps.cx.CxControl;
import blackboard.apps.cx.CxException;
import blackboard.apps.cx.papi.CxPackage;
import blackboard.apps.cx.papi.PackageEntry;
import blackboard.apps.cx.util.CxUtil;
import blackboard.base.FormattedText;
import blackboard.data.Identifiable;
import blackboard.data.content.AbstractContentFile;
import blackboard.data.content.ChildFile;
import blackboard.data.content.Content;
import blackboard.data.content.ContentFile;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.platform.contentsystem.manager.MetadataManager;
import blackboard.platform.contentsystem.service.ContentSystemServiceExFactory;
import blackboard.platform.filesystem.LocationUtil;
import blackboard.platform.log.LogService;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.plugin.ContentHandler;
import blackboard.platform.plugin.ContentHandlerInfo;
import blackboard.platform.plugin.PlugInManagerFactory;
import blackboard.platform.proxytool.ProxyToolManagerFactory;
import blackboard.platform.proxytool.ProxyToolUtil;
import blackboard.platform.proxytool.dao.ProxyTool;
import blackboard.util.FileUtil;
import blackboard.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * <b>ContentExModule</b>
 * <p>
 * Content export module class
 *
 */
public class ContentExModule extends ExModule
{
    /**
     * Parent under which doExport adds its content; it keeps whatever setCurrentParentEntry last
     * stored, so callers set it before exporting each child.
     */
    private PackageEntry _parentEntry = null;

    /**
     * Module constructor
     * @param cxPackage CxPackage instance
     * @param cxControl CxControl instance
     */
    public ContentExModule(CxPackage cxPackage, CxControl cxControl)
    {
        super(cxPackage, cxControl);
    }

    /**
     * Sets the current parent entry that we're processing
     * @param parentEntry Parent PackageEntry object
     */
    public void setCurrentParentEntry(PackageEntry parentEntry)
    {
        _parentEntry = parentEntry;
    }


    /**
     * Extracts and persists data
     * @param object that is valid for this module type
     * @return PackageEntry container for the extracted data
     */
    public PackageEntry doExport(Object object)
    {
        PackageEntry entry = null;
        Content obj = null;

        try
        {
            // A non-Content argument throws ClassCastException here, caught below with obj still
            // null, so the generic record error is logged and null returned.
            obj = (Content)object;

            // Items from a cartridge are dropped only for an EXPORT operation; under any other
            // operation they continue.
            if (obj.getIsFromCartridge())
            {
                if (_cxControl.getCxConfig().getOperation() == CxConfig.Operation.EXPORT)
                {
                    return null;
                }
            }

            // Assignments are skipped with a warning naming the item when the gradebook area is
            // excluded from the operation.
            if (obj.getContentHandler().equals(ContentHandlerInfo.Assignment.getHandle()))
            {
                if (!_cxControl.getCxConfig().shouldInclude(CxConfig.Area.GRADEBOOK))
                {
                    _cxControl.logWarning("contentexmodule.not.exported",
                                           obj.getPersistentTitle());
                    return null;
                }
            }

            // Save the ID before it gets replaced by the serialized Id
            // So that dependencies can be registered on it
            Id idBefore = obj.getId();

            // For editor content, process any CS tags
            try
            {
                // Any failure in this metadata step is swallowed, so the item is exported with its
                // body unchanged.
                MetadataManager mDataMgr =
                    ContentSystemServiceExFactory.getInstance().getMetadataManager();

                // Only a non-empty body text is rewritten, and the rewritten text keeps the
                // original FormattedText type.
                if (StringUtil.notEmpty(obj.getBody().getText()))
                {
                    obj.setBody(new FormattedText(mDataMgr.getMetadataAttributesContent(obj.getBody().getText()),
                                                  obj.getBody().getType()));
                }
            }
            catch (Exception e)
            {}


            // Call the package to add the content
            entry = _cxPackage.addContent(_parentEntry, obj);

            // The xml Id Factory is used to generate a new Id
            // that represents this content object within the context of the
            // content package, so a dependency can be registered on it
            Id extId = _cxControl.getXmlPm().generateId(idBefore.getDataType(),
                                                        entry.getExternalIdentifier());
            // Maps the database Id to a package Id of the same data type, built from the entry's
            // external identifier, so dependent items resolve to the packaged copy.
            _cxControl.getContext().registerReference(idBefore, extId);


            // For plugins, copy all the files
            if (CxUtil.isPlugInContent(obj.getContentHandler()))
            {
                // ch is null for a handle the plugin manager returns nothing for; the directory
                // copy below still runs in that case.
                ContentHandler ch = PlugInManagerFactory.getInstance().getContentHandler(obj.getContentHandler());
                Id ptId = null;
                if (ch != null)
                {
                    ptId = ch.getProxyToolId();
                }

                // Send the proxy tool the CONTENT_EXPORT notification
                if (ch != null && ptId != null && !ptId.equals(Id.UNSET_ID))
                {
                    ProxyTool proxyTool = ProxyToolManagerFactory.getInstance().loadToolById(ptId);
                    // exact is true only for an ARCHIVE operation and goes to the proxy tool
                    // together with the package identifier.
                    boolean exact = _cxControl.getCxConfig().getOperation().equals(CxConfig.Operation.ARCHIVE);
                    // The tool is recorded in the shared state before notifying it, so it is
                    // listed even when the notification fails.
                    _cxControl.getCxState().addReferencedProxyTool(proxyTool);
                    boolean res = ProxyToolUtil.getInstance().sendContentExported(
                            proxyTool,
                            ch.getId(),
                            obj.getCourseId(),
                            obj.getId(),
                            _cxControl.getCxState().getPackageIdentifier(),
                            exact
                    );
                    // A false result only logs an error with the tool Id, item Id and title; file
                    // copying continues.
                    if (!res)
                    {
                        _cxControl.logError("proxy.content.export.failed.notification",
                                            ptId.toExternalString(),
                                            obj.getId().toExternalString(),
                                            obj.getPersistentTitle());
                    }
                }

                // Plugin content is copied as a whole directory tree rather than from its content
                // file list.
                copyAllPlugInFiles(obj, entry);
            }
            else
            {
                // Copy the content files
                copyContentFiles(obj, entry);

                // Copy any embedded files
                copyAllEmbeddedFiles(obj, entry);
            }
        }
        catch (Exception e)
        {
            // entry may already be set when a later step throws, so the caller can receive a
            // partly copied entry rather than null.
            if (obj != null)
            {
                _cxControl.logError(e, "contentexmodule.persist.error",
                                    obj.getPersistentTitle());
            }
            else
            {
                _cxControl.logError(e, "contentexmodule.persist.record.error");
            }
        }

        return entry;
    }

    /**
     * Copies a content object's files into the package for archiving
     * @param obj Content object
     * @param entry PackageEntry object
     */
    private void copyContentFiles(Content obj, PackageEntry entry)
    {
        // Copies each listed file of the item from the course content directory, trying a private
        // document when it is not on disk, and then copies its child files from the directory
        // derived from the file's name.
        List<ContentFile> files = obj.getContentFiles();
        if (files != null && files.size() > 0)
        {
            ContentFile file = null;
            File baseFile = null;
            File sourceFile = null;

            for (int i = 0; i < files.size(); i++)
            {
                file = files.get(i);

                // Don't copy files for Content System or embedded content
                if (file.getAction() == ContentFile.Action.EMBED ||
                    file.getStorageType() == AbstractContentFile.StorageType.CS)
                {
                    // Embedded files are handled by copyAllEmbeddedFiles, and content-system files
                    // are not copied here at all.
                    continue;
                }

                try
                {
                    // The base directory is the same for every file of the item; building it
                    // inside the try means a failure is logged against this file and the loop
                    // continues.
                    baseFile =
                        CxUtil.getBaseContentDir(_cxControl.getCxConfig().getCourseId(),
                                                 obj.getId());
                    sourceFile = new File(baseFile, file.getName());

                    // Include the base dir for a private doc lookup
                    File root = new File(sourceFile.getAbsolutePath());

                    // root keeps the path as first built, before findEncodedFileName returns a
                    // possibly different File, and that path is what the private document lookup
                    // uses.
                    sourceFile = FileUtil.findEncodedFileName(sourceFile);

                    if (FileUtil.exists(sourceFile))
                    {
                        // The package path is the plain file name even when the source found on
                        // disk differs.
                        entry.addFile(file.getName(), sourceFile);
                    }
                    else
                    {
                        // Not on the FS? Check for it as a private document
                        if (!addPrivateDocument(entry, obj, root))
                        {
                            // The file is neither on disk nor a private document: a warning names
                            // the file and the item, and its child files are still tried.
                            String[] args = {file.getName(), obj.getPersistentTitle()};
                            _cxControl.logWarning("contentexmodule.file.notlocated",
                                                  args);
                        }
                    }

                    // Child files need to get copied as well
                    List<ChildFile> childFiles = file.getChildFiles();
                    // Children are looked up even when the parent file itself was not found.
                    if (childFiles != null && childFiles.size() > 0)
                    {
                        ChildFile childFile = null;
                        String strChildFullName = null;

                        for (int j = 0; j < childFiles.size(); j++)
                        {
                            childFile = childFiles.get(j);

                            // Content file loader builds children always with path where
                            // file is placed into a directory according to its name
                            strChildFullName =
                                CxUtil.fileToDirName(file.getName()) +
                                File.separator + childFile.getName();
                            
                            // Example: a child "b.gif" gets the path fileToDirName(name) +
                            // separator + "b.gif", used both to find the source under baseFile and
                            // as its path in the package.
                            sourceFile = new File(baseFile, strChildFullName);

                            sourceFile = FileUtil.findEncodedFileName(sourceFile);

                            if (FileUtil.exists(sourceFile))
                            {
                                entry.addFile(strChildFullName, sourceFile);
                            }
                            else
                            {
                                String[] args = {childFile.getName(),
                                                 obj.getPersistentTitle()};
                                _cxControl.logWarning(
                                    "contentexmodule.childfile.notlocated",
                                    args);
                            }
                        }
                    }
                }
                catch (Exception e)
                {
                    // A failure here also skips the remaining child files of this file, but the
                    // loop moves on to the next content file.
                    String[] args = {file.getName(), obj.getPersistentTitle(), e.getLocalizedMessage()};
                    _cxControl.logError(e, "contentexmodule.file.copy.error",
                                        args);
                }
            }
        }
    }


    /**
     * Copies a content object's embedded files into the package for archiving
     * NOTE: base embedded directory is now also including content-specific directory
     * @param obj Content object
     * @param entry PackageEntry object
     */
    private void copyAllEmbeddedFiles(Content obj, PackageEntry entry)
    {
        // Copies the shared syllabus.xml once per entry and every regular file under the item's
        // "embedded" directory, with paths taken relative to the content directory.
        try
        {
            File sourceFile = null;
            File contentDir = CxUtil.getBaseContentDir(_cxControl.getCxConfig().getCourseId(), obj.getId());
            
            File syllabusFile = new File(contentDir, "syllabus.xml");
            
            // Copying the general syllabus.xml file residing in the main content directory
            // to be referenced by all embedded files
            if ( syllabusFile.exists ()) {
                try
                {
                    // The entry is checked first, so a syllabus already added for this entry is
                    // not added a second time.
                    if (entry.getFile (FileUtil.getRelativePathName(contentDir,
                          syllabusFile)) == null)
                        entry.addFile(FileUtil.getRelativePathName(contentDir, syllabusFile), syllabusFile);
                }
                catch ( Exception e ) {
                    String[] args = {syllabusFile.getName(),
                                     obj.getPersistentTitle(),
                                     e.getLocalizedMessage()};

                    _cxControl.logError(e,
                                        "contentexmodule.embeddedcontent.copy.error",
                                        args);                    
                }
            }
                 
            File baseDir = new File(contentDir, "embedded");
            
                                        
            String[] files = FileUtil.getDeepDirectoryListing(baseDir);
            
            // An empty or missing embedded directory falls back to private documents under
            // "content" plus the item's external Id; any failure there is only logged at debug
            // level.
            if (files == null || files.length == 0)
            {
                try
                {
                    addPrivateDocuments(entry, "content" + File.separator + obj.getId().toExternalString()
                            , baseDir);                   
                }
                catch (Exception exc)
                {
                    LogServiceFactory.getInstance().log("No private docs found", LogService.Verbosity.DEBUG);
                }
            }

            // The files != null test makes the loop do nothing when the listing returned null.
            for (int i = 0; files != null && i < files.length; i++)
            {
                try
                {
                    sourceFile = new File(files[i]);

                    // The deep listing can include directories; only existing regular files are
                    // added.
                    if (FileUtil.exists(sourceFile) &&
                        !sourceFile.isDirectory())
                    {
                        // The relative path is computed against contentDir rather than baseDir,
                        // the same root used for syllabus.xml.
                        entry.addFile(FileUtil.getRelativePathName(contentDir,
                                                                   sourceFile),
                                      sourceFile);
                    }
                }
                catch (Exception e)
                {
                    // sourceFile is null only before the first File is built, which the
                    // empty-string fallback covers.
                    String[] args = {sourceFile == null ? "" : sourceFile.getName(), obj.getPersistentTitle(),
                                     e.getLocalizedMessage()};

                    _cxControl.logError(e,
                                        "contentexmodule.embeddedcontent.copy.error",
                                        args);
                }
            }
        }
        catch (CxException cxe)
        {
            // A CxException escaping the steps above ends the whole embedded copy for this item
            // and is logged with its title.
            _cxControl.logError(cxe, "contentexmodule.retrievelist.error",
                                obj.getPersistentTitle());
        }
    }


    /**
     * Copies a content object's plugin files into the package for archiving
     * @param obj Content object
     * @param entry PackageEntry object
     */
    private void copyAllPlugInFiles(Content obj, PackageEntry entry)
    {
        try
        {
            // Every regular file under the base content directory is added under its path relative
            // to that directory, so the plugin's directory layout is kept.
            File sourceFile = null;
            File baseDir =
                CxUtil.getBaseContentDir(_cxControl.getCxConfig().getCourseId(),
                                         obj.getId());
            String[] files = FileUtil.getDeepDirectoryListing(baseDir);

            for (int i = 0; files != null && i < files.length; i++)
            {
                try
                {
                    sourceFile = new File(files[i]);

                    if (sourceFile.exists() && !sourceFile.isDirectory())
                    {
                        /// Adding a file will create any necessary dirs
                        entry.addFile(FileUtil.getRelativePathName(baseDir,
                                                                   sourceFile),
                                      sourceFile);
                    }
                }
                catch (Exception e)
                {
                    String[] args = {sourceFile == null ? "" : sourceFile.getName(), obj.getPersistentTitle(),
                                     e.getLocalizedMessage()};

                    _cxControl.logError(e,
                                        "contentexmodule.copy.plugin.error",
                                        args);
                }
            }

            /**  Now copy the _act dir
             */
            String temp = baseDir.getAbsolutePath() + "_act";
            // The sibling directory named as the base directory path plus "_act" is passed both as
            // the directory to walk and as the fixed root for package paths.
            copySubmission(temp, obj, entry, temp);

        }
        catch (CxException cxe)
        {
            _cxControl.logError(cxe,
                                "contentexmodule.plugin.retrievelist.error",
                                obj.getPersistentTitle());
        }
    }


    /**
     * Recursively adds every regular file under dir to the entry under "_act_submisssions" plus
     * its path relative to conFile. conFile stays fixed across the recursion, so nested files keep
     * their subdirectory path. A blank or null argument makes the call do nothing.
     */
    private void copySubmission(String dir, Content obj, PackageEntry entry, String conFile)
    {
        if (StringUtil.notEmpty(dir) && obj != null && entry != null && StringUtil.notEmpty(conFile))
        {
            File baseDir = new File (dir);
            // listFiles returns null when dir does not exist or is not a directory, so a plugin
            // without that directory adds nothing.
            File[] files = baseDir.listFiles();

            if (files != null && files.length > 0)
            {
                for (int i = 0; i < files.length; i++)
                {
                    try
                    {
                        if (files[i].exists() && !files[i].isDirectory())
                        {
                            entry.addFile("_act_submisssions"+File.separator + FileUtil.getRelativePathName(new File (conFile), files[i]),
                                          files[i]);
                        }
                        else if (files[i].exists() && files[i].isDirectory())
                        {
                            copySubmission(files[i].getAbsolutePath(), obj, entry, conFile);
                        }
                    }
                    catch (Exception e)
                    {
                        // Unlike the other copy loops, this one logs the error without the
                        // exception and then logs the exception's message at debug level.
                        String[] args = {files[i].getName(), obj.getPersistentTitle(),
                                     e.getLocalizedMessage()};

                        _cxControl.logError("contentexmodule.copy.plugin.error",
                                            args);

                        _cxControl.logDebug(e.getLocalizedMessage());
                    }
                }
            }
        }
    }

    /**
     * Looks up the file as a course private document by its course-relative link. When it exists,
     * the File from createTemporaryPrivateFile is added to the entry under the file's simple name
     * and true is returned; otherwise false. Persistence and I/O errors propagate to the caller,
     * where copyContentFiles logs them as a copy error.
     */
    protected boolean addPrivateDocument(PackageEntry entry, Identifiable obj,
                                         File file)
        throws PersistenceException, IOException
    {
        // Most likely a private document; create a temp file
        // from it, which we can then add successfully
        String link = LocationUtil.getRelativeLink(_cxControl.getCxConfig().getCourseId(),
                                                   file);
        if (ContentSystemServiceExFactory.getInstance().getPrivateDocumentManager().resourceExists(_cxControl.getCxConfig().getCourse(),
            link))
        {
            File sourceFile = createTemporaryPrivateFile(_cxControl.getCxConfig().getCourse(),
                link);
            entry.addFile(file.getName(), sourceFile);

            return true;
        }
        else
        {
            return false;
        }
    }
}
