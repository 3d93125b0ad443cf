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
import blackboard.cms.cxutil.CSFileRestorer;
import blackboard.cms.xythos.XythosContextUtil;
import blackboard.data.ValidationException;
import blackboard.data.content.AbstractContentFile;
import blackboard.data.content.ChildFile;
import blackboard.data.content.Content;
import blackboard.data.content.ContentFile;
import blackboard.data.content.metadata.CatalogEntry;
import blackboard.data.content.metadata.Contributor;
import blackboard.data.content.metadata.Format;
import blackboard.data.content.metadata.Metadata;
import blackboard.data.navigation.CourseToc;
import blackboard.data.registry.FileRegistryEntry;
import blackboard.data.registry.Registry;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.content.ContentDbLoader;
import blackboard.persist.content.ContentDbPersister;
import blackboard.persist.content.ContentFileDbPersister;
import blackboard.persist.content.impl.ChildFileDbMap;
import blackboard.persist.content.impl.ContentDbLoaderImpl;
import blackboard.persist.content.metadata.MetadataDbPersister;
import blackboard.persist.content.metadata.impl.CatalogEntryDbMap;
import blackboard.persist.content.metadata.impl.ContributorDbMap;
import blackboard.persist.content.metadata.impl.FormatDbMap;
import blackboard.persist.impl.InsertProcedureQuery;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.navigation.CourseTocDbLoader;
import blackboard.persist.navigation.CourseTocDbPersister;
import blackboard.persist.registry.FileRegistryEntryDbLoader;
import blackboard.persist.registry.FileRegistryEntryDbPersister;
import blackboard.platform.contentsystem.data.IMetadataPickerUserPreference;
import blackboard.platform.contentsystem.data.ResourceFile;
import blackboard.platform.contentsystem.manager.MetadataManager;
import blackboard.platform.contentsystem.service.ContentSystemServiceExFactory;
import blackboard.platform.contentsystem.service.ContentSystemServiceFactory;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.plugin.ContentHandler;
import blackboard.platform.plugin.ContentHandlerInfo;
import blackboard.platform.plugin.PlugInManagerFactory;
import blackboard.platform.plugin.impl.ContentHandlerDbMap;
import blackboard.platform.proxytool.ProxyToolManagerFactory;
import blackboard.platform.proxytool.ProxyToolUtil;
import blackboard.platform.proxytool.dao.ProxyTool;
import blackboard.platform.proxytool.dao.ProxyToolExportVO;
import blackboard.util.FileUtil;
import blackboard.util.StringUtil;
import blackboard.util.ZipUtil;

import com.xythos.security.api.Context;
import com.xythos.storageServer.api.FileSystemEntry;
import com.xythos.storageServer.api.FileSystemUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Imports content entries of a package into the target course: persists each item, remaps ids, and
 * saves its metadata, files, registry entries and plugin files.
 */
public class ContentImModule extends ImModule
{
  private CourseToc _courseToc = null;
  /**
   * Caches whether each plugin handle was found; a handle is queried once per module instance
   * unless the query throws, in which case nothing is cached and it is queried again next time.
   */
  private final Map<String, Boolean> _mapPlugInHandlers = new HashMap<String, Boolean>();
  /**
   * Caches format value to format id for this module instance, so each value is looked up in the
   * database at most once.
   */
  private final Map<String, Id> _mapMetadataFormats = new HashMap<String, Id>();
  private final boolean _bProvidedExplanation = false;
  /**
   * When false, imported content is forced to not reviewable.
   */
  private boolean _allowReviewable = true;
  
  /**
   * Title of a parentless folder that stands for the package's top content area.
   */
  public static final String TOP = "--TOP--";
  
  /**
   * Pipe-delimited so an extension is matched as a whole word.
   */
  private static final String IMAGE_EXT_MASK = "|gif|jpg|jpeg|png|";

  /**
   * Constructor
   * 
   * @param cxPackageProps
   *          PackageProps
   * @param cxControl
   *          CxControl
   * @param courseId
   *          targeted course id
   */
  public ContentImModule(CxPackageProps cxPackageProps, CxControl cxControl, Id courseId)
  {
    super(cxPackageProps, cxControl, courseId);
  }

  /**
   * Sets the current course toc
   * @param courseToc
   */
  public void setCurrentCourseToc(CourseToc courseToc)
  {
    _courseToc = courseToc;
  }
  
  /**
   * Allow reviewable content.  Defaults to true.
   * @param allowReviewable
   */
  public void setAllowReviewable(boolean allowReviewable)
  {
    _allowReviewable = allowReviewable;
  }
  
  /**
   * Import a content into the target course.
   */ 
  @Override
  public void doImport(PackageEntry entry)
  {
    Content obj = null;
    boolean bIsPlugInContent = false;
    boolean isTopLevel = false;
    
    try
    {
      obj = (Content)entry.getObj();
      
      // flag the content file persister while an assignment is imported; cleared in finally.
      if (obj.getContentHandler().equals(ContentHandlerInfo.Assignment.getHandle()))
        ContextManagerFactory.getInstance().getContext().setAttribute("ContentFileDbPersister", "toggle");
      
      // _courseToc must be set through setCurrentCourseToc before doImport; otherwise the failure
      // is only logged by the catch below.
      CourseToc.Target courseTocTargetType = _courseToc.getTargetType();
      // For a CONTENT_ITEM target, parentless content replaces the TOC's content item; for other
      // targets, the "--TOP--" folder placeholder is merged into the existing TOC content area
      // instead of being created.
      if (courseTocTargetType == CourseToc.Target.CONTENT_ITEM)
      {
        if(!Id.isValid(obj.getParentId()))
          isTopLevel = true;  // will update the existing core Toc content item with this content
      }
      else
      {
        // Check to see if the package TOC content area already exists
        if ( isTopPlaceholder(obj) )
        {
          reconcileTop(obj, entry);
          // The finally block still runs on this return and clears the context attribute.
          return;
        }
      }

      // A parent id from the package is remapped to its imported id; when it does not resolve to a
      // set id, the item falls back under the TOC content and a warning is logged.
      if (!isTopLevel)
      {
        // Set the parent id if it's been imported
        if(obj.getParentId().isSet())
          obj.setParentId(_cxControl.processDependency(obj.getParentId()));
        else
          obj.setParentId(_courseToc.getContentId());
  
        // Parent has not been imported
        if (!obj.getParentId().isSet())
        {
          _cxControl.logWarning("contentimmodule.parent.notlocated", obj.getPersistentTitle());
          obj.setParentId(_courseToc.getContentId());
        }
      }
      
      // Ensure the content handler exists
      if (CxUtil.isPlugInContent(obj.getContentHandler()))
      {
        bIsPlugInContent = true;
        checkForNeededPlugIn(obj.getContentHandler());
      }
      
      // Files are moved aside and detached before the content is persisted; saveContentFiles saves
      // them afterwards, because each file needs the content's new id. Iterating the copy keeps
      // removal from changing the list being walked.
      List<ContentFile> contentFiles = new ArrayList<ContentFile>();
      List<ContentFile> existingFiles = obj.getContentFiles();
      if (existingFiles != null && existingFiles.size() > 0)
      {
        contentFiles.addAll(existingFiles);
        for (int i = 0; i < contentFiles.size(); i++ )
          obj.removeContentFile(contentFiles.get(i).getId() );
      }
      
      BbPersistenceManager bbPm = _cxControl.getDbPm();
      ContentDbPersister persister = (ContentDbPersister)bbPm.getPersister(
          "ContentDbPersister");
  
      // Set the Course ID
      obj.setCourseId(_courseId);
  
      // If reviewable is not allowed, set it off.
      if (obj.getIsReviewable() && !_allowReviewable)
        obj.setIsReviewable(false);
      
      // Re-set the body of assignments before the content is persisted.
      if ( ContentHandlerInfo.Assignment.getHandle().equalsIgnoreCase(obj.getContentHandler()) )
      {
        obj.setBody(obj.getBody());
      }
      
      if (_cxPackageProps.isBb5Package())
      {
        // Remove some bb5 content
        massageBb5Content(obj);
      }
      
      // mark content of protected packages as coming from a cartridge.
      if (_cxPackageProps.areContentsProtected())
      {
        obj.setIsFromCartridge(true);
      }
      
      _cxControl.truncateStrings(obj, CxFieldTruncator.Type.Content);
      
      // Both ids must be taken before persist, which gives obj its new id; the package id and the
      // id generated from the external identifier are then both mapped to that new id so later
      // references in either form resolve.
      Id idBefore = obj.getId();
      Id xmlIdBefore = _cxControl.getXmlPm().generateId(obj.getId().getDataType(), entry.getExternalIdentifier() );
      
      // persist the content object.
      persister.persist(obj, _cxControl.getConnection());
  
      // Update map
      _cxControl.getContext().registerReference(idBefore, obj.getId());
      _cxControl.getContext().registerReference(xmlIdBefore, obj.getId());
      
      // Associate TOC with content if this is a top level
      if (isTopLevel)
      {
        CourseTocDbPersister ctPersister = (CourseTocDbPersister)bbPm.getPersister("CourseTocDbPersister");
        CourseTocDbLoader ctLoader = (CourseTocDbLoader)bbPm.getLoader("CourseTocDbLoader");
        // The TOC is reloaded from the database rather than persisting the in-memory one, and the
        // in-memory copy is then updated too, so later parentless items fall back to this new
        // content as their parent.
        CourseToc loadedToc = ctLoader.loadById(_courseToc.getId(), _cxControl.getConnection() );
        // update the existing TOC in the target.
        loadedToc.setContentId(obj.getId());
        ctPersister.persist(loadedToc, _cxControl.getConnection());
        
        _courseToc.setContentId(obj.getId());
      }
      
      // See if it's a link
      if (obj.getRenderType() == Content.RenderType.LINK &&
          !(ContentHandlerInfo.Test.getHandle().equals(obj.getContentHandler()) || 
            ContentHandlerInfo.Survey.getHandle().equals(obj.getContentHandler())))
      {
        // add the content to the link referrers list.
        _cxControl.getCxState().registerLinkReferrer(obj.getId(), obj.getTitle());
      }
  
      // Check if metadata exists
      Metadata metadata = (Metadata)obj.getBbAttributes().getBbObject("Metadata");
      if (null != metadata)
      {
        saveMetadata(bbPm, obj, metadata);
      }
      
      // If there are files, then process them
      if (contentFiles != null && contentFiles.size() > 0 && StringUtil.notEmpty(_cxControl.getCxConfig().getCSDir()) )
      {
        boolean bModifiedContentBody = saveContentFiles(obj, contentFiles, entry);
        if (bModifiedContentBody)
        {
          // The body was modified, so re-persist it
          try
          {
            // Only the body is copied onto a freshly loaded row, so other fields keep their
            // persisted values; a failure here only warns and keeps the content as first
            // persisted.
            ContentDbLoaderImpl loader = (ContentDbLoaderImpl) bbPm.getLoader("ContentDbLoader");
            Content content = loader.loadByIdNoPp(obj.getId(), _cxControl.getConnection());
            content.setBody(obj.getBody());
            persister.persist(content, _cxControl.getConnection());
          }
          catch(Exception e)
          {
            _cxControl.logWarning(e, "contentimmodule.process.fileref", obj.getPersistentTitle());
          }
        }
      }
  
      // Plugin content: copy the plugin files and notify the proxy tool.
      if (bIsPlugInContent)
      {
        String handle = obj.getContentHandler();
        ContentHandler ch = PlugInManagerFactory.getInstance().getContentHandler(handle);
        Id ptId = null;
        if (ch != null) {
        	ptId = ch.getProxyToolId();
        }
        // Copy the plugin submissions.
        copyAllPlugInFiles(obj, entry);

        // A tool id that is null or UNSET sends the notification through the deferred path below
        // instead.
        if ( ch != null && ptId != null && !ptId.equals(Id.UNSET_ID)) {
        	
          ProxyTool proxyTool  = ProxyToolManagerFactory.getInstance().loadToolById(ptId);
          // exact is true only when the operation is RESTORE.
          boolean exact  = _cxControl.getCxConfig().getOperation().equals(CxConfig.Operation.RESTORE);
          String packageIdentifier = _cxControl.getCxState().getPackageIdentifier();
          
          // Without a package identifier no notification is sent and nothing is logged.
          if (packageIdentifier != null) {
        	  
        	  boolean res = ProxyToolUtil.getInstance().sendContentImported(proxyTool, handle, ch.getId(), obj.getCourseId(), obj.getId(), packageIdentifier, exact);
        	  if (!res) {
        		  _cxControl.logError("proxy.content.import.failed.notification", ptId.toExternalString(), obj.getId().toExternalString(), obj.getPersistentTitle());
        	  }
          }
        } else {
        	
        	// Defer the notification to a known server for this handle.
        	ProxyToolExportVO pte = _cxControl.getCxState().findKnownServerByContentHandle(handle);
        	if (pte != null) {

        		boolean exact  = _cxControl.getCxConfig().getOperation().equals(CxConfig.Operation.RESTORE);
        		String packageIdentifier = _cxControl.getCxState().getPackageIdentifier();

        		if (packageIdentifier != null) {
                    
        			boolean res = ProxyToolUtil.getInstance().deferSendContentImported(pte.getVendor(), pte.getProgram(),
        					handle, obj.getCourseId(), obj.getId(), packageIdentifier, exact, null);
              
        			if (!res) {
        				// ptId may be null on this branch, so null is passed for the tool id in
        				// the log.
        				_cxControl.logError("proxy.content.import.failed.defer.notification", ptId != null ? ptId.toExternalString() : null, obj.getId().toExternalString(), obj.getPersistentTitle());
                	}
                }
            }
        }

      }
      else
      {
          // save non-plugin embedded files as-is.
          String resourcePath = copyAllEmbeddedFiles(obj, entry);

          // check if content system links exist, and fix them.
          if ( !obj.getContentHandler().equals(ContentHandlerInfo.Assignment.getHandle()) &&
              _cxControl.getCanParseVtbeForCsLinks())
          {
            boolean bModifiedContentBody = copyAllEmbeddedCSFiles(obj, resourcePath);
            if (bModifiedContentBody)
            {	// Reload the content from the db and update the body text only.
              try {
                ContentDbLoaderImpl loader = (ContentDbLoaderImpl) bbPm.getLoader("ContentDbLoader");
                Content content = loader.loadByIdNoPp(obj.getId(), _cxControl.getConnection());
                content.setBody(obj.getBody());
                persister.persist(content, _cxControl.getConnection());
              }
              catch(Exception e) {
                _cxControl.logWarning(e, "contentimmodule.process.fileref", obj.getPersistentTitle());
              }
            }
          }
      }
    }
    catch(Exception e)
    {
      //Handle Exceptions
      if(obj != null)
      {
        _cxControl.logError(e, "contentimmodule.persistobj.error", obj.getPersistentTitle());
      }
      else
      {
        _cxControl.logError( e, "contentimmodule.persist.error" );
      }
    }
    finally
    { 
      // turn off the flag again.
      ContextManagerFactory.getInstance().getContext().removeAttribute("ContentFileDbPersister");
    }
  }

  private boolean isTopPlaceholder (Content obj)
  {
    return (obj.getIsFolder() &&
        !Id.isValid(obj.getParentId()) &&
         TOP.equals(obj.getTitle()));
  }
  
  // Applies the placeholder's view mode to the existing top content and maps the ids to it.
  private void reconcileTop(Content obj, PackageEntry entry)
  throws PersistenceException, ValidationException
  {
    // Get the content from the TOC
    ContentDbLoader loader = (ContentDbLoader)_cxControl.getDbPm().getLoader("ContentDbLoader");
    
    ContentDbPersister persister = (ContentDbPersister)_cxControl.getDbPm().getPersister(
        "ContentDbPersister");
    
    Content content = loader.loadById(_courseToc.getContentId(), _cxControl.getConnection());
    
    // Copy over the view mode
    content.setViewMode(obj.getViewMode());
    Id idBefore = obj.getId();
    Id xmlIdBefore = _cxControl.getXmlPm().generateId(obj.getId().getDataType(), entry.getExternalIdentifier() );
      
    persister.persist(content, _cxControl.getConnection());
    
    // Update map
    _cxControl.getContext().registerReference(idBefore, content.getId());
    _cxControl.getContext().registerReference(xmlIdBefore, content.getId());
  }

  /**
   * Saves metadata and catalog entries.
   * 
   * @param bbPm BbPersistenceManager used to save.
   * @param obj Content object to save metadata for.
   * @param metadata Metadata to save.
   */
  private void saveMetadata(BbPersistenceManager bbPm, Content obj, Metadata metadata)
  {
    List<CatalogEntry> entries = metadata.getCatalogEntries();
    // Catalog entries and contributors are taken off the metadata before it is persisted and
    // inserted separately once the metadata has an id; they are not put back on the metadata
    // object.
    metadata.setCatalogEntries(null);
    List<Contributor> contribs = metadata.getContributors();
    metadata.setContributors(null);
    
    try
    {
      metadata.setContentId(obj.getId());
      // update format id.
      updateMetadataFormat(bbPm, metadata);      
      MetadataDbPersister persister = (MetadataDbPersister)bbPm.getPersister("MetadataDbPersister");
      persister.persist(metadata, _cxControl.getConnection());
      
      if (null != entries && entries.size() > 0)
      {
        InsertProcedureQuery query = null;
        for(Iterator<CatalogEntry> itr = entries.iterator();itr.hasNext();)
        {
          CatalogEntry entry = itr.next();
          entry.setMetadataId(metadata.getId());
          query = new InsertProcedureQuery(CatalogEntryDbMap.MAP, entry);
          bbPm.runDbQuery(query, _cxControl.getConnection());
        }
      }
      if (null != contribs && contribs.size() > 0)
      {
        InsertProcedureQuery query = null;
        for(Iterator<Contributor> itr = contribs.iterator();itr.hasNext();)
        {
          Contributor contrib = itr.next();
          contrib.setMetadataId(metadata.getId());
          query = new InsertProcedureQuery(ContributorDbMap.MAP, contrib);
          bbPm.runDbQuery(query, _cxControl.getConnection());
        }
      }
    }
    catch(Exception e)
    {
      _cxControl.logError( e, "contentimmodule.persist.metadata.error", obj.getPersistentTitle() );
    }    
  }
  
  /**
   * Sets the format id of the given metadata, falling back to the default format.
   *  
   * @param bbPm BbPersistenceManager for saving.
   * @param obj metadata to update format for.
   * @throws PersistenceException
   */
  private void updateMetadataFormat(BbPersistenceManager bbPm, Metadata obj) throws PersistenceException
  {
    Format format = obj.getFormat();
    // see if the format is already present
    if (null != format)
    {
      Id id = _mapMetadataFormats.get(format.getValue());
      if (null != id)
      {
        obj.setFormatId( id );       
      }
      else // look up the format by its value
      {
        try 
        {
          SimpleSelectQuery query = new SimpleSelectQuery(FormatDbMap.MAP);
          query.addWhere("Value", format.getValue());
          bbPm.runDbQuery(query, _cxControl.getConnection());
          if (null != query.getResult())
            obj.setFormatId( ((Format)query.getResult()).getId() );
        } catch(Exception e) {}
      }
    }
    
    // Used when no format was given, the cache missed and the lookup found nothing or failed.
    if(!bbPm.getContainer().isValidId(obj.getFormatId()))
    {
      _cxControl.logInfo("contentimmodule.default.metadata");
      obj.setFormatId(bbPm.generateId(Format.DATA_TYPE, 242));
    }
    // cache the format we just added
    if (null != format)
      _mapMetadataFormats.put(format.getValue(), obj.getFormatId());
  }
  
  /**
   * Saves content files and registry and child files.
   * @param content
   * @param contentFiles
   * @param entry
   * @return true if body of content changed.
   */
  private boolean saveContentFiles(Content content, List<ContentFile> contentFiles, PackageEntry entry)
  {
    boolean bModifiedContentBody = false;
    
    try
    {
      BbPersistenceManager bbPm = _cxControl.getDbPm();
      
      ContentFileDbPersister persister = (ContentFileDbPersister)bbPm.getPersister(
          "ContentFileDbPersister");
      
      
      for (ContentFile contentFile : contentFiles) 
      {
        // Each file has its own try, so one failing file is logged and the loop continues.
        try
        {
          // Taken before persist, which assigns a new id; repairEmbeddedFileRef needs the old id
          // to find the references in the body.
          Id idBefore = contentFile.getId();
          contentFile.setContentId(content.getId());
          
          // If the file is a link and its name points to an image in the
          // content body, set the action to BROKEN_IMAGE so no link is
          // created on the file.
          if (_cxPackageProps.isBb5Package() && 
              contentFile.getAction() == ContentFile.Action.LINK &&
              _cxControl.getCxConfig().getFeature("Bb5LinkToBrokenImageFix"))
          {
            fixBb5CheckForBrokenImage(content, contentFile);
          }
          
          // File size is unknown, so set it
          if (contentFile.getSize() <= 0)
          {
            try{
              File file = entry.getFile(contentFile.getName());
              if (null != file)
                contentFile.setSize( file.length() );
              else
              {
                ResourceFile rFile = ContentSystemServiceFactory.getInstance().getDocumentManager().loadFile(contentFile.getName());
                contentFile.setSize(rFile.getFileSize());
              }
            } catch (Exception ioe) { // Just don't set the file size.
            }
          }
  
          // Child files are detached before the parent is persisted and saved by saveChildFiles
          // afterwards, once the parent file has its new id.
          List<ChildFile> childFiles = contentFile.getChildFiles();
          if (childFiles != null && childFiles.size() > 0)
            contentFile.setChildFiles(null);
  
          if (contentFile.getStorageType().equals(AbstractContentFile.StorageType.LOCAL))
          {
            String origName = contentFile.getName();
            contentFile.setName( decodeFromLegacy(contentFile.getName()) );
            // Copy the file to the content system
            copyLocalContentFileToCS(content, contentFile, entry);

            // perform processes related to package files            
            if ( contentFile.getAction() == ContentFile.Action.PACKAGE)
            {
              processPackageFile(content, contentFile, entry);
            }

            CxFieldTruncator.truncate( contentFile, _cxControl, CxFieldTruncator.Type.ContentFile );
            // Persists
            persister.persist(contentFile, _cxControl.getConnection());
            // Set back the original name as link name
            contentFile.setLinkName(origName);
            
            // repair content file references
            if(contentFile.getAction() == ContentFile.Action.EMBED)
            {
              repairEmbeddedFileRef(content, idBefore, contentFile.getId());
              // Set for every EMBED file, even when the body holds no reference to replace.
              bModifiedContentBody = true;
            }
            // save the registry entries.
            saveRegistry(bbPm, contentFile);
  
            // save the child files to storage and database.
            copyFile(content, contentFile, childFiles, entry);
            saveChildFiles(bbPm, contentFile, childFiles);
          }
          else if(contentFile.getStorageType().equals(AbstractContentFile.StorageType.CS))
          {
            // Copy the file to the content system.
            try
            {
              // If content system links can be parsed, copy the file.
               String newName = null;
               if(_cxControl.getCanParseVtbeForCsLinks())
                 newName = copyCSFile(contentFile, content);
               else
                 newName = contentFile.getName();
              contentFile.setName(newName);
            } 
            catch(Exception e){//catchallexceptions
            }
            // perform processes related to package files
            if ( contentFile.getAction() == ContentFile.Action.PACKAGE)
            {
              processPackageFile(content, contentFile, entry);
            }
            
            CxFieldTruncator.truncate( contentFile, _cxControl, CxFieldTruncator.Type.ContentFile );
             
            // Persists
            persister.persist(contentFile, _cxControl.getConnection());
            
            // save the registry entries.
            saveRegistry(bbPm, contentFile);
            
            MetadataManager mdMgr = ContentSystemServiceExFactory.getInstance().getMetadataManager();
            
            mdMgr.saveMetadataAndUserPreferences(
                (IMetadataPickerUserPreference) contentFile.getBbAttributes().getObject("user.preferences"),
                (List)contentFile.getBbAttributes().getObject("user.attributesvalues"),
                contentFile.getId() );
          } 
        }
        catch(Exception e)
        {
          _cxControl.logError(e, "contentimmodule.persist.afile.error");
        }
      }// end for
    }
    catch(Exception e)
    {
      _cxControl.logError(e, "contentimmodule.persist.files.error");
    }
    
    return bModifiedContentBody;
  }


  /**
   * Copies a local content file to the content system.
   * @param content
   * @param contentFile
   * @param entry
   * @throws Exception
   */
  private void copyLocalContentFileToCS(Content content, ContentFile contentFile, PackageEntry entry)  throws Exception
  {  
    // Assignment files that exist are stored as private documents;
    // everything else goes to the content system.
    
    String contentFileName = contentFile.getName();
    File sourceFile = entry.getFile(contentFileName);
    String contentFileSubFolder = getCSContentFilePath(contentFile.getContentId(), sourceFile);
    if(_cxPackageProps.isBb5Package())
    {
      contentFileSubFolder = contentFileSubFolder + "/" + contentFileName;
    }
    // Assignment files whose source exists go to the course's private document folder and keep
    // LOCAL storage; the early return skips the CS rename below.
    if (content.getContentHandler().equals(ContentHandlerInfo.Assignment.getHandle())) 
    {
      File baseFile = CxUtil.getBaseContentDir(_cxControl.getCxConfig().getCourseId(), 
          content.getId());
      File targetFile = new File(baseFile, FileUtil.encodeFileName(contentFileName));
      
      if ((sourceFile != null) && (sourceFile.exists())) {
        addPrivateDocument(sourceFile, targetFile);
        return;
      }
    }
    String csName = copyLocalFileToCS(sourceFile, contentFileSubFolder, contentFileName);
    contentFile.setName(csName);
    contentFile.setStorageType(AbstractContentFile.StorageType.CS);
  }
  
  
  private String copyLocalFileToCS(File sourceFile, String subFolderPath, String targetFileName) throws Exception
  {
    String csName = null;
    
    if (StringUtil.notEmpty(_cxControl.getCxConfig().getCSDir()))
    {
      sourceFile = FileUtil.findEncodedFileName(sourceFile);

      // If the source file exists, save the file in the content system.
      if (sourceFile != null && sourceFile.exists())
      {
        // Only the last path segment is kept, then decoded, so the content system stores the
        // decoded name.
        targetFileName = FileUtil.getFileName(targetFileName);
        // set filename in CS based on the decoded file name
        targetFileName = FileUtil.decodeFileName(targetFileName); 
        csName = _cxControl.getContentSystemFileRestorer().saveFileToContentSystem(_cxControl.getCxConfig().getCSDir(),
            subFolderPath, sourceFile, null, _cxPackageProps.getProcessedXythosIds(), _cxPackageProps.getCourse(),
            true, targetFileName);
  
      }
    }
    // Null when no CS directory is configured or the source file cannot be found.
    return csName;
  } 
  
  /**
   * Restores a content system file for the given content. Returns the name of the restored file.
   * @param obj
   * @param content
   * @return
   */
  private String copyCSFile(ContentFile obj, Content content) throws Exception {
    
    String newxythosID = null;
    if (StringUtil.notEmpty(_cxControl.getCxConfig().getCSDir()))
    {
      CSResultSet resultSet = new CSResultSet(_courseId, content.getId(), content.getTitle(),
          "cx.import.copy.link.component.name.content.item");
      newxythosID  = _cxControl.getContentSystemFileRestorer().restoreFileonCS(obj.getName(),
          _cxPackageProps.getPackageDirPath(), _cxControl.getCxConfig().getCSDir(), null, _cxPackageProps.getProcessedXythosIds(),
          _cxPackageProps.getCourse(), true, obj.getContentId(), obj.getLinkName(), resultSet);
      processCsLinkStatus(resultSet, null);
    }
    // Null when no CS directory is configured.
    return newxythosID; 
   
  }
  
  /**
   * repair the file reference in content body.
   * @param content
   * @param idBefore
   * @param idAfter
   */
  private void repairEmbeddedFileRef(Content content, Id idBefore, Id idAfter)
  {
    FormattedText ftBody = content.getBody();
    String strOldText = "@X@file_id(" + idBefore.toExternalString() + ")@X@";
    String strNewText = "@X@file_id(" + idAfter.toExternalString() + ")@X@";
    // Every occurrence of the old file id placeholder is replaced; the body's text type is kept.
    String strNewBody = StringUtil.replace(ftBody.getText(), strOldText, strNewText);
    
    content.setBody( new FormattedText(strNewBody, ftBody.getType() ) );
  }

  /**
   * save the registry entries of content file.
   * @param bbPm
   * @param obj
   * @throws blackboard.persist.PersistenceException
   */
  private void saveRegistry(BbPersistenceManager bbPm, ContentFile obj) 
        throws blackboard.persist.PersistenceException,
        blackboard.data.ValidationException
  {
    Registry reg = obj.getRegistry();  
    if (null != reg){
        Collection<FileRegistryEntry> list = reg.entries();
        // The persister is obtained only when there is at least one entry; each entry is repointed
        // to the file's new id.
        if(list.iterator().hasNext()){
            FileRegistryEntryDbPersister persister = 
               (FileRegistryEntryDbPersister)bbPm.getPersister("FileRegistryEntryDbPersister");
            for(FileRegistryEntry regEntry : list){
                // update file id.
                regEntry.setFileId(obj.getId());
                persister.persist(regEntry, _cxControl.getConnection());                
            }
        }
    }
  }

  /**
   * Save the child files of the content file object.
   * @param bbPm
   * @param obj
   * @param childFiles
   */
  private void saveChildFiles(BbPersistenceManager bbPm, ContentFile obj, List<ChildFile> childFiles) 
        throws blackboard.persist.PersistenceException
  {
    if(null != childFiles && childFiles.size() > 0)
    {
      ChildFile childFile = null;
      InsertProcedureQuery query = null;
      
      for (int j = 0; j < childFiles.size(); j++)
      {
          childFile = childFiles.get(j);
          // update parent id
          childFile.setParentId(obj.getId());
          query = new InsertProcedureQuery(ChildFileDbMap.MAP, childFile);
          bbPm.runDbQuery(query, _cxControl.getConnection());
      }
    }
  }
  
  /**
   * Checks that the parent file exists and copies its child files.
   * @param content
   * @param file
   * @param childFiles
   * @param entry
   */
  private void copyFile(Content content, ContentFile file, List<ChildFile> childFiles, PackageEntry entry)
  {
    try
    {
      File baseFile = CxUtil.getBaseContentDir(_cxControl.getCxConfig().getCourseId(), 
          content.getId());
      File sourceFile = entry.getFile(file.getLinkName());
      
      sourceFile = FileUtil.findEncodedFileName(sourceFile);
      // If file does not exists, log warning then
      if ((sourceFile == null || !sourceFile.exists()) &&
           file.getAction() != ContentFile.Action.EMBED) {
          String[] args = {file.getLinkName(), content.getPersistentTitle()};
          _cxControl.logWarning("contentimmodule.file.notlocated", args);
      }
      
      // if the file has any child files, copy them over as well
      if(childFiles != null && childFiles.size() > 0)
      {
        ChildFile childFile = null;
        String strChildFullName = null;
        String strParentFileSubFolder = getSubFolderPathName(file);
        for (int i = 0; i <= childFiles.size()-1; i++)
        {
          childFile = childFiles.get(i); 
          strChildFullName = CxUtil.fileToDirName(file.getName()) + "/" +
              childFile.getName();
  
          sourceFile = entry.getFile(strChildFullName);
          
          String targetFileName = strChildFullName;
          // Bb5 packages fall back to the bare child name when the path under the parent's folder
          // is missing.
          if (_cxPackageProps.isBb5Package() && (sourceFile==null || !sourceFile.exists()))
          {
            sourceFile = entry.getFile(childFile.getName());
            targetFileName = childFile.getName();
          }          
          // For assignments a missing child file is skipped without a warning; other content logs
          // one.
          if (content.getContentHandler().equals(ContentHandlerInfo.Assignment.getHandle())) 
          {
            File targetFile = new File(baseFile, FileUtil.encodeFileName(targetFileName) );
            
            if ((sourceFile != null) && (sourceFile.exists())) {
              addPrivateDocument(sourceFile, targetFile);
            }
            
          }
          else
          {
              if ((sourceFile != null) && (sourceFile.exists())) {
                copyLocalFileToCS(sourceFile, strParentFileSubFolder, targetFileName);
              } else {
                String[] args = {childFile.getName(), content.getPersistentTitle()};
                _cxControl.logWarning("contentimmodule.file.notlocated", args);
              }
          }
        }
      }
    }
    catch (Exception e)
    {
      String[] args = {file.getName(), content.getPersistentTitle(), e.getLocalizedMessage()};
      _cxControl.logError( e, "contentimmodule.copyfile.error", args );
    }
  }
  
  /**
   * Returns the folder of the file in the content system, relative to the content system root.
   * @param file
   * @return
   * @throws Exception
   */
  private String getSubFolderPathName(ContentFile file) throws Exception
  {
    Context ctx = null;
    try
    {
      // Get a content system context
      ctx = XythosContextUtil.getContext();
      FileSystemEntry parentEntry = CSFileRestorer.getFileSystemEntryByPath(file.getName(), ctx);
      //get folder name of the file
      String strFilePathName = FileSystemUtil.getParentFullName(parentEntry.getName());
      String csRootFolder = _cxControl.getCxConfig().getCSDir();
      // The CS root is stripped from the front, so a parent folder "/courses/C1/files" with root
      // "/courses" gives "/C1/files".
      return strFilePathName.replaceFirst(csRootFolder, "");
    }
    finally
    {
      // Runs even when the lookup throws, so the context is always released.
      XythosContextUtil.releaseContext(ctx);
    }
  }
  
  /**
   * Copies the embedded files of the entry and returns the folder of the embedded files.
   * @param content
   * @param entry
   */
  private String copyAllEmbeddedFiles(Content content, PackageEntry entry) 
  {
    File sourceFile = null;
    String sourceFileName = null;
    Iterator<String> itr = entry.getFileNames();
    String resourcePath = null;
    
    while (itr.hasNext()) 
    {
      sourceFileName = itr.next();

      // Only names starting with "embedded" or "syllabus.xml" are copied; other package files are
      // ignored here.
      if (sourceFileName.startsWith("embedded") 
          || sourceFileName.startsWith("syllabus.xml"))
      {
        try 
        {
          sourceFile = entry.getFile(sourceFileName);
          
          //Getting the resource location from the embedded file path
          if(sourceFileName.startsWith("embedded") && StringUtil.isEmpty(resourcePath))
          {
            String path = sourceFile.getAbsolutePath();
            resourcePath = path.substring(0, path.lastIndexOf(File.separator));
          }

          if ( content.getContentHandler().equals(
              ContentHandlerInfo.Assignment.getHandle()) ) 
          {
              File baseFile = CxUtil.getBaseContentDir(
                  _cxControl.getCxConfig().getCourseId(), 
                  content.getId());
              File targetFile = new File(baseFile, sourceFileName);
              // A name that resolves outside the base directory throws, and this file is logged
              // and skipped.
              checkWithinDir(baseFile, targetFile);
              
              if ((sourceFile != null) && (sourceFile.exists())) {
                addPrivateDocument(sourceFile, targetFile);
              }
              
          }
          else
          {
            // Embedded files go to the content system only when a CS directory is configured;
            // syllabus.xml and embedded files without a CS directory are copied into the local
            // content directory.
            if(sourceFileName.startsWith("embedded") && StringUtil.notEmpty(_cxControl.getCxConfig().getCSDir()))
            {
                String subFolderPath = getCSEmbeddedFilePath(content.getId(), sourceFile);
                copyLocalFileToCS(sourceFile, subFolderPath, sourceFileName);
            }
            else
            {
                File baseFile = CxUtil.getBaseContentDir(
                        _cxControl.getCxConfig().getCourseId(), 
                        content.getId());
                File targetFile = new File(baseFile, sourceFileName);
                String fileName = convertToCurrentEncoding(FileUtil.getFileName(targetFile.getAbsolutePath() ));
                File parentFile = targetFile.getParentFile();
                targetFile = new File(parentFile, fileName);
                // The check runs on the encoding-converted name, since that is the path actually
                // written.
                checkWithinDir(baseFile, targetFile);
                // make sure the parent directory exists
                targetFile.getParentFile().mkdirs();
                FileUtil.copyFile(sourceFile, targetFile);
            }
          }
        }
        catch (Exception e)
        {
          String[] args = {content.getPersistentTitle(), e.getLocalizedMessage()};
          _cxControl.logError( e, "contentimmodule.copyembeddedfile.error", args );
          
        }
      }
    }
    return resourcePath;
  }
  
  /**
   * @param contentId
   * @param fileToCopy
   */
  private String getCSEmbeddedFilePath(Id contentId, File fileToCopy) 
  {
     return CSFileRestorer.getCSEmbeddedFilePath(contentId, fileToCopy);
  }
  
  private boolean copyAllEmbeddedCSFiles(Content obj, String resourcePath) 
  {
    boolean changed = false;
    if ( StringUtil.notEmpty(_cxControl.getCxConfig().getCSDir()) && 
          _cxControl.getCanParseVtbeForCsLinks() )
    {
      String vtbText = obj.getBody().getText();
      
      // The body is parsed only when it contains content system locations; true is returned only
      // after a successful rewrite.
      if (CSFileArchiver.containsXythosLocations(vtbText)) 
      {
        CSResultSet resultSet = new CSResultSet(_courseId, obj.getId(), obj.getTitle(), "cx.import.copy.link.component.name.content.item");
        try
        {
          String newObjBody = _cxControl.getContentSystemFileRestorer().parseVTBEText(vtbText, _cxPackageProps.getPackageDirPath(), 
              _cxControl.getCxConfig().getCSDir(), null, null, _cxPackageProps.getProcessedXythosIds(), _cxPackageProps.getCourse(), obj.getId(), resourcePath, resultSet );
          obj.setBody(new FormattedText( newObjBody, obj.getBody().getType()));
          processCsLinkStatus(resultSet, null);
          changed = true;
        }
        catch (Exception e)
        {
          _cxControl.logError( e, "contentexmodule.retrievelist.error", 
              obj.getPersistentTitle() );
        }
      }
    }
    
    return changed; 
  }
  
  /**
   * @param contentId
   * @param fileToCopy
   * @return
   */
  private String getCSContentFilePath(Id contentId, File fileToCopy)
  {
    return CSFileRestorer.deriveCSSubDir(contentId, fileToCopy);
  }
    
  /**
   * Copy files associated with the plugin submission.
   */
  private void copyAllPlugInFiles(Content content, PackageEntry entry)
  {
    try
    {
      File sourceFile = null;
      String sourceFileName = null;
      Iterator<String> itr = entry.getFileNames();
      File baseFile = CxUtil.getBaseContentDir(
          _cxControl.getCxConfig().getCourseId(), content.getId());
      
      while (itr.hasNext()) 
      {
        sourceFileName = itr.next();
        
        sourceFile = entry.getFile(sourceFileName);
        
        // Entries under "_act_submisssions" are copied to a sibling "<base>_act" folder with their
        // first path segment removed, so "_act_submisssions/a/b.txt" becomes "a/b.txt" there when
        // the separator is "/".
        if (sourceFileName.startsWith("_act_submisssions"))
        {
          copySubmission(baseFile.getAbsolutePath() + "_act",
              sourceFileName.substring(sourceFileName.indexOf(File.separator) + 1), 
              sourceFile, content);
        }
        else
        {
          copySubmission(baseFile.getAbsolutePath(), sourceFileName, 
              sourceFile, content);
        }
      }
      // Deletes temporary file storage so that it does not reside on server
      File dir = new File(baseFile.getAbsolutePath() + "_act");      
      
      // Runs once after all files are copied, whether or not any "_act_submisssions" entry was
      // present.
      deleteTempSubmission(dir);
    }//end try
    catch (CxException e)
    {
      _cxControl.logDebug( e.getMessage() );
    }
    catch (IOException ioe)
    {
      _cxControl.logError( ioe, "contentimmodule.retrievelist.plugin.error",
          content.getPersistentTitle() );
    }
  }
  
  /**
   * Copies files related to a submission to a target file  
   * @param baseFile
   * @param sourceFileName
   * @param sourceFile
   * @param content
   */
  private void copySubmission(String baseFile, String sourceFileName,
      File sourceFile, Content content) 
  {
    // Failures are logged per file, so one bad submission does not stop the remaining copies.
    try
    {
      File targetFile = new File(baseFile, sourceFileName);
      String fileName = convertToCurrentEncoding(FileUtil.getFileName(targetFile.getAbsolutePath() ));
      File parentFile = targetFile.getParentFile();
      targetFile = new File(parentFile, fileName);
      checkWithinDir(new File(baseFile), targetFile);
      // make sure parent directory exists
      targetFile.getParentFile().mkdirs();
      FileUtil.copyFile(sourceFile, targetFile);
    }
    catch(Exception e)
    {
      String[] args = {content.getPersistentTitle(), e.getLocalizedMessage()};
      _cxControl.log(CxControl.LogLevel.Error, 
          "contentimmodule.copy.plugin.error", args);
      
      _cxControl.logDebug( e.getMessage() );
    }
  }
  
  
  /**
   * Expands a package file of the content.
   */
  private void processPackageFile(Content content, ContentFile contentFile, PackageEntry entry)
  {
    try{
      String packageFilename = contentFile.getLinkName(); //zip file name
      // encode filename if it encoded the first time.
      if(null != packageFilename && !packageFilename.startsWith("!"))
      {
        packageFilename = convertToCurrentEncoding(packageFilename);
      }
      
      if(contentFile.getStorageType() == AbstractContentFile.StorageType.LOCAL)
      {
        File baseFile = CxUtil.getBaseContentDir(_cxControl.getCxConfig().getCourseId(), 
            content.getId());
        File sourceFile = entry.getFile(contentFile.getLinkName());

        // loads the registry entry for file
        FileRegistryEntryDbLoader regEncode = FileRegistryEntryDbLoader.Default.getInstance();
        sourceFile = FileUtil.findEncodedFileName(sourceFile);
        FileRegistryEntry fileRegEntry = null;
        // A failed registry lookup is ignored and leads to the default unzip.
        try{
          fileRegEntry = (FileRegistryEntry)regEncode.loadByKeyAndFileId("filename-encoding", contentFile.getId()); 
        } catch(Exception e) {}
        // decompress the zip files
        File unpackDir = new File(baseFile, CxUtil.fileToDirName(packageFilename));
        // A package with a "filename-encoding" registry entry is unzipped with that encoding;
        // otherwise the default unzip is used.
        if (null != fileRegEntry && !StringUtil.isEmpty(fileRegEntry.getValue()))
        {
          // registered package.
          ZipUtil.unzip(sourceFile, unpackDir, true, fileRegEntry.getValue());
        }
        else // generate package.
          ZipUtil.unzip(sourceFile, unpackDir);
        
        // A missing folder after unzip is reported as an empty package through the warning below.
        if(!unpackDir.exists())
        {
          String msg =  CxUtil.getBundle().getString("contentimmodule.pkg.empty");
          throw new CxException( msg );
        }      
      }
      else
      {
        CSFileRestorer.convertCSPackageFile(_cxControl.getCxConfig().getCourse(), content.getId(), 
            contentFile, packageFilename);
      }
    }
    catch (Exception e)
    {
      String[] args = {contentFile.getLinkName(), content.getPersistentTitle()};
      _cxControl.logWarning(e, "contentimmodule.pkg.notexpanded", args );
    }
  }
  
  /**
   * Ensures that the given file resolves to a location inside the given directory.
   */
  private static void checkWithinDir(File dir, File file) throws IOException
  {
    // Canonical paths resolve ".." segments, so a package name like "../x" that climbs out of the
    // directory fails the check with an IOException.
    String base = dir.getCanonicalPath();
    String path = file.getCanonicalPath();
    // Comparing against the base plus a trailing separator keeps a sibling such as "/data/course2"
    // from passing as inside "/data/course"; the base directory itself is accepted.
    String prefix = base.endsWith(File.separator) ? base : base + File.separator;
    if (!path.equals(base) && !path.startsWith(prefix))
    {
      throw new IOException("File is outside of the target directory: " + file.getPath());
    }
  }
  
  /**
   * @param dir
   */
  private void deleteTempSubmission(File dir)
  {

    if(dir.exists() && dir.isDirectory())
    {
      dir.delete();
    }
  }
  
  private void checkForNeededPlugIn(String strContentHandler)
  {
    // see if we've already run this query, and not worry about adding it to the cache
    if (_mapPlugInHandlers.get(strContentHandler) != null)
      return;
      
    try
    {
      SimpleSelectQuery query = new SimpleSelectQuery(ContentHandlerDbMap.MAP);
      query.addWhere("Handle", strContentHandler);
      _cxControl.getDbPm().runDbQuery(query, _cxControl.getConnection());
      
      if (null == query.getResult())
      {
        _cxControl.logWarning("contentimmodule.plugin.required.error", strContentHandler);
        _mapPlugInHandlers.put(strContentHandler, Boolean.FALSE);
      }
      else
        _mapPlugInHandlers.put(strContentHandler, Boolean.TRUE);
    }
    catch (PersistenceException pe)
    {
      _cxControl.logWarning(pe, "contentimmodule.process.plugin.error");
    }
  }
  
  /**
   * Replaces the body of content containing assessment links.
   */
  private void massageBb5Content(Content obj)
  {
    if (CxUtil.containsBb5AsmtLink(obj.getBody().getText())) 
    {
      String strReplaceText = CxUtil.getBundle().getString("contentimmodule.asmtlink.removed");
      
      // The whole body is replaced by the bundle message, keeping the text type.
      obj.setBody(new FormattedText(strReplaceText, obj.getBody().getType()));
      _cxControl.logWarning("contentimmodule.asmtlink.error.long", obj.getPersistentTitle());
    }
  }
  
  /**
   * Change the action of the content file to BROKEN_IMAGE
   * if the file name is an image referenced as
   * <IMG src=fileName> or <V:IMAGEDATA src=fileName> in the content body.
   * @param content content body to check
   * @param file ContentFile to check
   */
  private void fixBb5CheckForBrokenImage(Content content, ContentFile file)
  {
    String body = content.getBody() == null ? null : content.getBody().getText();
    if (body == null || body.length() == 0) return;
    
    String strFileName = file.getName();
    if (strFileName == null || strFileName.length() == 0) return;
   
    // check if it's an image
    int nIndex = strFileName.lastIndexOf(".");
    // The pipes around the extension require a whole match, so "a.JPG" finds "|jpg|" while
    // "a.pngx" finds nothing.
    if (nIndex == -1 ||
        IMAGE_EXT_MASK.indexOf("|"+strFileName.substring(nIndex+1).toLowerCase()+"|") == -1) return;
    
    try
    {
      //find image reference like <IMG src=fileName> or <V:IMAGEDATA src=fileName>
      Pattern p = Pattern.compile("<(IMG|V:IMAGEDATA)[^>]*src=['\"]?" + strFileName + "['\"]?.*?>",
          Pattern.CASE_INSENSITIVE);
      
      if (p.matcher(body).find())
      {
        file.setAction(ContentFile.Action.BROKEN_IMAGE);
      }
    }
    catch (PatternSyntaxException pse) {}
    return;
  }
  
}
