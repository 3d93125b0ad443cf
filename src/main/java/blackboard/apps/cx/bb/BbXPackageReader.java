package blackboard.apps.cx.bb;

import blackboard.apps.cx.CxControl;
import blackboard.apps.cx.bb.manifest.BbCustomHandler;
import blackboard.apps.cx.bb.manifest.BbResource;
import blackboard.apps.cx.manifest.Manifest;
import blackboard.apps.cx.manifest.ManifestReader;
import blackboard.apps.cx.manifest.Resource;
import blackboard.apps.cx.papi.BasePackageReader;
import blackboard.apps.cx.papi.FileHandler;
import blackboard.apps.cx.papi.PackageEntry;
import blackboard.apps.cx.papi.PackageException;
import blackboard.apps.cx.util.CxUtil;
import blackboard.data.content.Content;
import blackboard.data.content.StaffInfo;
import blackboard.data.content.StaffInfoFolder;
import blackboard.data.navigation.CourseToc;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.platform.contentsystem.service.ContentSystemServiceExFactory;
import blackboard.platform.cx.component.GenericPackageEntry;
import blackboard.util.FileUtil;
import blackboard.util.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Cartridge importer reader.
 */
public abstract class BbXPackageReader extends BasePackageReader
{
  // NOTE:
  // This class assumes that the resources in manifest files appear in order by type as follows:
  //   1) bbCourseTOC
  // The remaining resources can in any order as all entries of that type will be read from
  // the package before returning the next resource of a different type.

  // package reading members - manifest
  protected Manifest _manifest       = null;
  protected BbPersistenceManager _bbPm = null;

  // list of sub list of resources by type
  // note that the lists are modifiable and as resources are read the list of that type is
  // decremented, when the list is empty all resources of that type have been read
  protected Map<String, List<XResource>> _xResListByType = new HashMap<String, List<XResource>>();

  // work queue of course TOCs
  protected List<ObjAndResource> _listCourseToc = new ArrayList<ObjAndResource>();

  // work queue of staff info objects
  protected List<XResourceWithParent> _listStaffInformation = new ArrayList<XResourceWithParent>();

  // work queue of content objects, mapped to a content lookup based value, 
  // also contains the resource object so content construction order can be 
  // defined by the manifest
  protected Map<String, List<XResourceWithParent>> _contentByTocLabelMap = new HashMap<String, List<XResourceWithParent>>();
  protected Map<String, String> _tocLabelLocaleMap = new HashMap<String, String>();

  // work queue of course contents, mapped to a CourseTOC Id, this is used to resolve mapped
  // Id in TOC objects to the appropriate list of content objects
  protected Map<Id,List<XResourceWithParent>> _contentItemByTocIdMap = new HashMap<Id,List<XResourceWithParent>>();


  /**
   * Constructor.
   * 
   * @param cxControl ConversionControl instance.
   * @param packageDir The package directory
   * @exception PackageException Thrown on any error.
   */
  public BbXPackageReader(CxControl cxControl, File packageDir) throws PackageException
  {
    super(cxControl, packageDir);
    
   
    try
    {
      // maybe these should be created in the convert control so all package readers/writers
      // use the same instance
      _bbPm = _cxControl.getXmlPm();

      // NOTE: read the manifest, this throws on any error
      ManifestReader reader = ManifestReader.getInstance();
      // The manifest is read in full at construction, with Bb-specific custom handling. Any
      // failure here, including in the template mapping below, is reported as a manifest open
      // error.
      _manifest = reader.read(packageDir, new BbCustomHandler());
      // This mapping replaces the empty map set at declaration. getNextContent depends on it to
      // match TOC labels.
      _tocLabelLocaleMap = CxUtil.initDesignTemplateMapping(_cxControl);

    }
    catch (Exception e)
    {
      String message = CxUtil.getBundle().getString("bbxpackagereader.error.open.manifest");
      throw new PackageException(message, e);
    }
  }

  //// BasePackageReader implementation ////

  public PackageEntry getCollabSessions() throws PackageException
  {
    return loadWorkQueueSingleton(BbResource.Type.X_Bb_CollabSession, "bbxpackagereader.error.load.collab.session");
  }

  public PackageEntry getConferences() throws PackageException
  {
    return loadWorkQueueSingleton(BbResource.Type.X_Bb_Conference, "bbxpackagereader.error.load.conference");
  }

  public PackageEntry getContentStatuses() throws PackageException
  {
    return loadWorkQueueSingleton(BbResource.Type.X_Bb_ReviewStatus, "bbxpackagereader.error.load.content.status");
  }

  public PackageEntry getCourse() throws PackageException
  {
    return loadWorkQueueSingleton(BbResource.Type.X_Bb_CourseSetting, "bbxpackagereader.error.load.course");
  }

  public PackageEntry getCourseApplicationSettings() throws PackageException
  {
    return loadWorkQueueSingleton(BbResource.Type.X_Bb_CourseAppSetting, "bbxpackagereader.error.load.app.settings");
  }

  public PackageEntry getCourseMemberships() throws PackageException
  {
    return loadWorkQueueSingleton(BbResource.Type.X_Bb_CourseMembership, "bbxpackagereader.error.load.course.membership");
  }

  public PackageEntry getCourseUploads() throws PackageException
  {
    return loadWorkQueueSingleton(BbResource.Type.X_Bb_CourseUpload, "bbxpackagereader.error.load.course.upload");
  }

  public PackageEntry getCourseNavigationSettings() throws PackageException
  {
    return loadWorkQueueSingleton(BbResource.Type.X_Bb_CourseNavSetting, "bbxpackagereader.error.load.nav.settings");
  }

  public PackageEntry getGradebook() throws PackageException
  {
    return loadWorkQueueSingleton(BbResource.Type.X_Bb_Gradebook, "bbxpackagereader.error.load.gradebook");
  }
  
  public PackageEntry getLearnRubrics() throws PackageException
  {
    return loadWorkQueueSingleton(BbResource.Type.X_Bb_LearnRubrics, "bbxpackagereader.error.load.learnrubric");
  }
  
  public PackageEntry getCourseRubricAssociation() throws PackageException
  {
    return loadWorkQueueSingleton(BbResource.Type.X_Bb_CrsRubAssociation, 
                                  "bbxpackagereader.error.load.courserubricassociation");
  }
  
  public PackageEntry getCourseModulePages() throws PackageException
  {
    return loadWorkQueueSingleton(BbResource.Type.X_Bb_CourseModulePages,
                                  "bbxpackagereader.error.load.course.module.page");
  }
  
  public PackageEntry getGroupMemberships() throws PackageException
  {
    return loadWorkQueueSingleton(BbResource.Type.X_Bb_GroupMembership, "bbxpackagereader.error.load.group.membership");
  }

  public PackageEntry getGroups() throws PackageException
  {
    return loadWorkQueueSingleton(BbResource.Type.X_Bb_Group, "bbxpackagereader.error.load.group");
  }

  public PackageEntry getNextGroupContent() throws PackageException
  {
    return loadWorkQueueEntry(BbResource.Type.X_Bb_GroupContent, "bbxpackagereader.error.load.groupcontent");
  }

  public PackageEntry getNextGroupAttempt() throws PackageException
  {
    return loadWorkQueueEntry(BbResource.Type.X_Bb_GroupAttempt, "bbxpackagereader.error.load.groupattempt");
  }
  
  public PackageEntry getNextGroupAttemptFiles() throws PackageException
  {
    return loadWorkQueueEntry(BbResource.Type.X_Bb_GroupAttemptFiles, "bbxpackagereader.error.load.groupattemptfile");
  }  

  public PackageEntry getGroupUploads() throws PackageException
  {
    return loadWorkQueueSingleton(BbResource.Type.X_Bb_GroupUpload, "bbxpackagereader.error.load.group.upload");
  }

  public PackageEntry getAvailGroupTools() throws PackageException
  {
    return loadWorkQueueSingleton(BbResource.Type.X_Bb_AvailGroupTool, "bbxpackagereader.error.load.group.availtool");
  }  
  
  public PackageEntry getSubDocAssociations() throws PackageException
  {
    return loadWorkQueueSingleton(BbResource.Type.X_Bb_SubDocAssociation, "bbxpackagereader.error.load.subdocassociations");
  }  
  
  public PackageEntry getStandardAlignments() throws PackageException
  {
    return loadWorkQueueSingleton(BbResource.Type.X_Bb_StdsAlignments, "bbxpackagereader.error.load.standardalignments");
  }  
  
  public PackageEntry getNotificationRules() throws PackageException
  {
    return loadWorkQueueSingleton(BbResource.Type.X_Bb_NotificationRule, "bbxpackagereader.error.load.notification");
  }

  public PackageEntry getNotificationStatus() throws PackageException
  {
    return loadWorkQueueSingleton(BbResource.Type.X_Bb_NotificationStatus, "bbxpackagereader.error.load.notification.status");
  }

  public PackageEntry getNextAnnouncement() throws PackageException
  {
    return loadWorkQueueEntry(BbResource.Type.X_Bb_Announcement, "bbxpackagereader.error.load.announcement");
  }

  public PackageEntry getNextAsiObject() throws PackageException
  {
    // try each assessment resource type in turn until one yields an entry
    PackageEntry pe = loadWorkQueueEntry(BbResource.Type.X_Bb_QtiPool, "bbxpackagereader.error.load.asi.object");
    if (pe == null)
    {
      pe = loadWorkQueueEntry(BbResource.Type.X_Bb_QtiSurvey, "bbxpackagereader.error.load.asi.object");
    }
    if (pe == null)
    {
      pe = loadWorkQueueEntry(BbResource.Type.X_Bb_QtiTest, "bbxpackagereader.error.load.asi.object");
    }
    if (pe == null)
    {
      pe = loadWorkQueueEntry(BbResource.Type.X_Bb_Pool, "bbxpackagereader.error.load.asi.object");
    }
    if (pe == null)
    {
      pe = loadWorkQueueEntry(BbResource.Type.X_Bb_Survey, "bbxpackagereader.error.load.asi.object");
    }
    if (pe == null)
    {
      pe = loadWorkQueueEntry(BbResource.Type.X_Bb_Quiz, "bbxpackagereader.error.load.asi.object");
    }
    return pe;
  }

  public PackageEntry getNextAssessmentAttempts() throws PackageException
  {
    return loadWorkQueueEntry(BbResource.Type.X_Bb_QtiAttempt, "bbxpackagereader.error.load.assessment.attempt");
  }

  public PackageEntry getNextAttemptFiles() throws PackageException
  {
    return loadWorkQueueEntry(BbResource.Type.X_Bb_AttemptFiles, "bbxpackagereader.error.load.attempt");
  }
  
  public PackageEntry getNextAvailabilityRule() throws PackageException
  {
    return loadWorkQueueEntry(BbResource.Type.X_Bb_AvailabilityRule, "bbxpackagereader.error.load.avlrule");
  }

  public PackageEntry getNextCalendarEntry() throws PackageException
  {
    return loadWorkQueueEntry(BbResource.Type.X_Bb_Calendar, "bbxpackagereader.error.load.calendar");
  }

  public PackageEntry getNextContent(PackageEntry parentToc) throws PackageException, IllegalArgumentException
  {
    // Only a TOC-backed entry may have content. A null or non-TOC parent is a caller error, not an
    // empty result.
    if ((parentToc == null) || (!(parentToc.getObj() instanceof CourseToc)))
    {
      String message = CxUtil.getBundle().getString("bbxpackagereader.invalid.parent.toc");
      throw new IllegalArgumentException(message);
    }
    CourseToc courseToc = (CourseToc)parentToc.getObj();
    List<XResourceWithParent> listContent = null;
    // get the correct list of content associated with the course TOC, the
    // list needs to be EXACTLY the same list as that which will be used in
    // the TOC import process
    CourseToc.Target tocTarget = courseToc.getTargetType();
    if (tocTarget == CourseToc.Target.CONTENT_ITEM)
    {
      // need to use the mapped container values to lookup up the course toc,
      // which is the target of the content
      Id courseTocId = courseToc.getId();
      // Keys in this map are the package's own ids, not the ids already mapped into the target
      // course. Each key is mapped through the context before it is compared, so the list found
      // here is the one the TOC import will use.
      for (Id id : _contentItemByTocIdMap.keySet())
      {
        Id mappedId = _cxControl.getContext().mapId(id, _cxControl.getDbPm().getContainer());
        if (courseTocId.equals(mappedId))
        {
          listContent = _contentItemByTocIdMap.get(id);
          break;
        }
      }
    }
    else
    {
      // Labels are first matched against the design template mapping, so a localized TOC label
      // resolves to the same key its content was filed under. A label with no queued content gives
      // null, and this method then returns null.
      listContent = _contentByTocLabelMap.get(CxUtil.matchLabelAgainstTemplate(courseToc
          .getPersistentLabel(), _tocLabelLocaleMap));
    }
    if (listContent == null || listContent.isEmpty())
    {
      return null;
    }
    try
    {
      // Content is served in manifest order and each entry is removed as it is read, so each call
      // returns the next item. Once the list is empty, this TOC yields no more content.
      XResourceWithParent xRes = listContent.remove(0);

      Content obj = (Content)buildObject(xRes);
      // Content is only served here, never queued. An entry that builds to null is dropped, and
      // the caller sees null as if the list were exhausted, even when more entries remain.
      if (obj == null)
      {
        return null;
      }
      // set the parent ID, these objects do not have an assigned parent in the manifest
      if (xRes.getParentId() != null)
      {
        // The manifest gives the parent as a string, so it is turned into a Content Id through the
        // XML persistence manager. With no parent the id is UNSET_ID rather than null.
        obj.setParentId(_bbPm.generateId(Content.DATA_TYPE, xRes.getParentId()));
      }
      else
      {
        obj.setParentId(Id.UNSET_ID);
      }
      return new BbPackageEntry(_packageDir, obj, xRes.getResource());
    }
    catch (Exception e)
    {
      String message = CxUtil.getBundle().getString("bbxpackagereader.error.load.content");
      throw new PackageException(message, e);
    }
  }

  public PackageEntry getNextCourseAssessment() throws PackageException
  {
    return loadWorkQueueEntry(BbResource.Type.X_Bb_CourseAssessment, "bbxpackagereader.error.load.course.assessment");
  }

  public PackageEntry getNextCourseToc() throws PackageException
  {
    // special handling for TOCs, they are served from their own work queue of
    // already loaded objects
    if (_listCourseToc.isEmpty())
    {
      return null;
    }
    // TOCs are built before this call and queued as objects, so this method does no I/O and cannot
    // fail on load.
    ObjAndResource objAndRes = _listCourseToc.remove(0);
    return new BbPackageEntry(_packageDir, objAndRes.getObj(), objAndRes.getResource());
  }

  public PackageEntry getNextDiscussionBoard() throws PackageException
  {
    return loadWorkQueueEntry(BbResource.Type.X_Bb_DiscussionBoard, "bbxpackagereader.error.load.discussion");
  }

  public PackageEntry getNextLink() throws PackageException
  {
    return loadWorkQueueEntry(BbResource.Type.X_Bb_Link, "bbxpackagereader.error.load.link");
  }

  public PackageEntry getNextStaffInformation() throws PackageException
  {
    if (_listStaffInformation.isEmpty())
    {
      return null;
    }
    try
    {
      // Staff info follows the same pattern as content. Each call removes one entry, and the
      // parent is resolved as a StaffInfoFolder id.
      XResourceWithParent xRes = _listStaffInformation.remove(0);

      StaffInfo obj = (StaffInfo)buildObject(xRes);
      if (obj == null)
      {
        return null;
      }
      // set the parent ID, these objects do not have an assigned parent in the manifest
      if (xRes.getParentId() != null)
      {
        obj.setParentId(_bbPm.generateId(StaffInfoFolder.DATA_TYPE, xRes.getParentId()));
      }
      else
      {
        obj.setParentId(Id.UNSET_ID);
      }
      return new BbPackageEntry(_packageDir, obj, xRes.getResource());
    }
    catch (Exception e)
    {
      String message = CxUtil.getBundle().getString("bbxpackagereader.error.load.staff.info");
      throw new PackageException(message, e);
    }
  }

  public PackageEntry getNextTask() throws PackageException
  {
    return loadWorkQueueEntry(BbResource.Type.X_Bb_Task, "bbxpackagereader.error.load.task");
  }

  public PackageEntry getNextBlog() throws PackageException
  {
    return loadWorkQueueEntry(BbResource.Type.X_Bb_Blog, "bbxpackagereader.error.load.blog");
  }

  public PackageEntry getCategories() throws PackageException
  {
    return loadWorkQueueSingleton(BbResource.Type.X_Bb_Category, "bbxpackagereader.error.load.category");
  }

  public PackageEntry getItemCategories() throws PackageException
  {
    return loadWorkQueueSingleton(BbResource.Type.X_Bb_ItemCategory, "bbxpackagereader.error.load.itemcategory");
  }
  
  public PackageEntry getAssessmentCreationSettings() throws PackageException
  {
    return loadWorkQueueSingleton(BbResource.Type.X_Bb_CourseAsmtSettings, "bbxpackagereader.error.load.assessmentcreationsettings");
  }
  
  public PackageEntry getTaskProgress() throws PackageException
  {
    return loadWorkQueueSingleton(BbResource.Type.X_Bb_TaskProgress, "bbxpackagereader.error.load.task.progress");
  }

  public PackageEntry getTrackingEvents() throws PackageException
  {
    return loadWorkQueueSingleton(BbResource.Type.X_Bb_TrackingEvent, "bbxpackagereader.error.load.tracking.event");
  }

  public PackageEntry getUsers() throws PackageException
  {
    return loadWorkQueueSingleton(BbResource.Type.X_Bb_User, "bbxpackagereader.error.load.user");
  }
  
  public PackageEntry getUserMsgState() throws PackageException
  {
    return loadWorkQueueSingleton(BbResource.Type.X_Bb_UserMessageState, "bbxpackagereader.error.load.usermsgstate");
  }

  public PackageEntry getUserForumSettings() throws PackageException
  {
    return loadWorkQueueSingleton(BbResource.Type.X_Bb_UserForumSettings, "bbxpackagereader.error.load.userforumsettings");
  }
  
  public PackageEntry getContentHandlers() throws PackageException
  {
    return loadWorkQueueSingleton(BbResource.Type.X_Bb_ContentHandler, "bbxpackagereader.error.load.contenthandler");
  }
  
  public PackageEntry getProxyTools() throws PackageException
  {
    return loadWorkQueueSingleton(BbResource.Type.X_Bb_ProxyToolInstance, "bbxpackagereader.error.load.proxytoolinstance");
  }
  
  /**
   * getNextGenericPackageEntry
   * 
   * @param resourceType String
   * @return GenericPackageEntry
   * @throws PackageException
   */
  public GenericPackageEntry getNextGenericPackageEntry(String resourceType) throws PackageException
  {
    List<XResource> tmp = _xResListByType.get(resourceType);
    if (tmp == null || tmp.isEmpty())
    {
      return null;
    }
    // Generic entries are returned unbuilt. Only the resource is wrapped, and no data file is read
    // here.
    XResource xRes = tmp.remove(0);
    return new BbGenericPackageEntry(_packageDir, xRes.getResource());
  }

  /**
   * Loads objects of types that there are supposed to be only one object.  Singles are
   * not really singles but only appear in the list once.
   * 
   * @param type BbResource object type constant.
   * @param errorKey Resource bundle key for load error.
   * @return Loaded object.
   * @throws PackageException Thrown on any io or unmarshalling error.
   */
  private PackageEntry loadWorkQueueSingleton(BbResource.Type type, String errorKey)
  {
    // The singleton reads only the first queued resource of the type. It then drops the whole
    // list, so later calls return null and any extra resources of that type are never read.
    PackageEntry pe = loadWorkQueueEntry(type, errorKey);
    // remove the resource list to flag that it has been read
    _xResListByType.remove(type.toExternalString());
    return pe;
  }
  
  /**
   * Loads the next entry from the work queue of the specified type.
   * 
   * @param resType BbResource object type constant
   * @param errorKey Resource bundle key for load error.
   * @throws PackageException Thrown on any io or unmarshalling error.
   */
  private PackageEntry loadWorkQueueEntry(BbResource.Type resType, String errorKey)
  {
    return loadWorkQueueEntry(resType.toExternalString(), errorKey);
  }

  /**
   * Loads the next entry from the work queue of the specified type.
   * 
   * @param resType String object type constant
   * @param errorKey Resource bundle key for load error.
   * @throws PackageException Thrown on any io or unmarshalling error.
   */
  private PackageEntry loadWorkQueueEntry(String resType, String errorKey)
  {
    List<XResource> workQueue = _xResListByType.get(resType);
    if (workQueue != null && !workQueue.isEmpty())
    {
      try
      {
        // Taking the head of the list consumes the queue in manifest order. The resource is
        // removed before it is built, so a resource that fails to build or builds to null is not
        // retried.
        XResource xRes = workQueue.remove(0);
        Object obj = buildObject(xRes);
        if (obj == null)
        {
          return null;
        }
        return new BbPackageEntry(_packageDir, obj, xRes.getResource());
      }
      catch (Exception e)
      {
        // Any build failure, including a PackageException raised by buildObject, is wrapped again
        // with the caller's type-specific message key.
        String message = CxUtil.getBundle().getString(errorKey);
        throw new PackageException(message, e);
      }
    }
    return null;
  }

 /**
   * Examines the specified XResource, determines the BbResource type, matches any type
   * overrides, loads the referenced object file and returns it cast to a <code>Object</code>.
   * 
   * @param xRes XResource instance.
   * @return Referenced object or <code>null</code> if not found/loaded.
   * @exception PackageException Thrown on any processing error.
   */
  protected Object buildObject(XResource xRes)
    throws PackageException
  {
    Object obj = null;

    FileHandler fileHandler = null;
    InputStream inStream = null;

    // what was this resource meant to be in BB World?
    String type = xRes.getTypeOverride();
    if (type == null)
    {
      type = xRes.getResource().getType();
    }

    try
    {
      BbResource res = xRes.getResource();
      fileHandler = new FileHandler(_packageDir, res.getDataFileName());
      inStream = fileHandler.getInputStream();

      // A missing or empty stream means the XML file is invalid, missing, etc.
      // We will halt the conversion...
      if (inStream == null || inStream.available() == 0)
      {
        String message = CxUtil.getBundle().getString("bbxpackagereader.error.load.resource", res.getDataFileName());
        throw new PackageException(message);
      }

      obj = (loadObject(inStream, type));
    }
    catch (IOException ioe)
    {
      String message = CxUtil.getBundle().getString("bbxpackagereader.error.open.stream");
      throw new PackageException(message, ioe);
    }
    finally
    {
      try
      {
        if (fileHandler != null)
        {
          // The stream is always released, even when loadObject throws. A failure while releasing
          // is swallowed so it cannot hide the load result or the original exception.
          fileHandler.releaseStream();
        }
      }
      catch (Exception e)
      {
        // NOTE: intentionally ignore here to continue operation
      }
    }
    return obj;
  }

  /**
   * Abstract method to load an object from the BB cartridge xml file stream based
   * on the resource type. 
   * 
   * @param xmlStream InputStream for the XML.
   * @param type      The type override, or the resource type from the manifest file.
   * @return Loaded Object or <code>null</code> if not found/loaded.
   * @exception PackageException Thrown on any processing error.
   */
  protected abstract Object loadObject(InputStream xmlStream, String type) 
    throws PackageException;

  //// BasePackageReader overrides ////

  /**
   * @see blackboard.apps.cx.papi.PackageReader#getGlossaryFiles(File)
   */
  public void getGlossaryFiles(File getToDir) throws PackageException 
  {
    try
    {
      File glossaryDir = new File(_packageDir, "glossary");
      File glossaryFile = new File(glossaryDir,"glossary.properties");
      if ( glossaryFile.exists())
      {
        File glossaryToFile = new File(getToDir,glossaryFile.getName());
        // Create the glossary when it doesn't yet exist, otherwise merge the
        // package glossary into the existing one
        if ( !glossaryToFile.exists() )
        {
          FileUtil.copyFile(glossaryFile, glossaryToFile);
        } // end of create glossary
        else
        {
          // Both input streams are opened before the try block. If the second open fails, the
          // first stream is not closed by this code.
          FileInputStream glossaryToFis = new FileInputStream(glossaryToFile);
          FileInputStream glossaryFis = new FileInputStream(glossaryFile);
          try
          {
            Properties currentGlossary = new Properties();
            Properties packageGlossary = new Properties();
            currentGlossary.load(glossaryToFis);
            packageGlossary.load(glossaryFis);
            // On a key collision, the package glossary's value replaces the existing one. Keys
            // only in the existing glossary are kept.
            currentGlossary.putAll(packageGlossary);

            // Store the newly merged glossary into the destination file
            FileOutputStream fos = null;

            try
            {
              fos = new FileOutputStream(glossaryToFile);
              // The merged glossary is written back over the destination file only after both
              // inputs are fully loaded, so the merge reads the old contents first.
              currentGlossary.store(fos, CxUtil.getBundle().getString("bbxpackagereader.glossary.header"));
            }  
            finally
            {
              if (fos != null)
              {
                fos.close();
              }
            }
          }
          catch (IOException ioe)
          {
            String message = CxUtil.getBundle().getString("bbxpackagereader.error.merge.glossary");
            throw new PackageException(message, ioe);
          }
          finally
          {
            if (glossaryToFis != null)
            {
              glossaryToFis.close();
            }
            if (glossaryFis != null)
            {
              glossaryFis.close();
            }
          }
        } // end of merge glossary
    }
  }
  catch (IOException ioe)
  {
    String message = CxUtil.getBundle().getString("bbxpackagereader.error.get.glossary");
    throw new PackageException(message, ioe);
  }
}

  /**
   * @see blackboard.apps.cx.papi.PackageReader#getMessagingFiles(File)
   */
  public void getMessagingFiles(File getToDir) throws PackageException 
  {
    try
    {
      File messageDir = new File(_packageDir, "messaging");
      if(messageDir.exists())
        FileUtil.copyDirectory(messageDir,getToDir);
    }
    catch(IOException ioe)
    {
      String message = CxUtil.getBundle().getString("bbxpackagereader.error.get.messages");
      throw new PackageException(message, ioe);
    }
  }

  /**
   * @see blackboard.apps.cx.papi.PackageReader#getPpgFiles(File)
   */
  public void getPpgFiles(File getToDir) throws PackageException 
  {
    try
    {
      File ppgDir = new File(_packageDir, "ppg");
      if(!FileUtil.exists(ppgDir))
        return;
      // check for the type of pp content. If it is common cartridge, we just copy it                  
      String[] listing = FileUtil.getDirectoryListing(ppgDir);
      for (String path : listing)
      {
        String name = FileUtil.getFileName(path);
        // A directory entry named "cc", compared without case, copies the whole ppg directory as
        // is. Every other entry goes to the course's private resources. With several entries, the
        // copy or the private-resource import runs once per entry.
        if ( StringUtil.isEqualIgnoreCase(name, "cc") )
        {
          FileUtil.copyDirectory(ppgDir, getToDir);
        }
        else
        {
          // Any failure, not only an IOException, is reported as a ppg error.
          ContentSystemServiceExFactory.getInstance().getPrivateDocumentManager().copyToPrivateResources(_cxControl.getCxConfig().getCourse(), ppgDir.getParentFile(), new File(path));
        }
      }
    }
    catch(Exception ioe)
    {
      String message = CxUtil.getBundle().getString("bbxpackagereader.error.get.ppg");
      throw new PackageException(message, ioe);
    }
  }

  /**
   * Adds a standalone <code>Resource</code> record, a single
   * entry with no parent dependencies.
   * 
   * @param resource Resource instance to add to tracking lists.
   */
  protected void addStandaloneResource(Resource resource)
  {
    addStandaloneResource(resource, resource.getType());    
  }
  
  /**
   * Adds a standalone <code>Resource</code> record, a single
   * entry with no parent dependencies.
   * 
   * @param resource Resource instance to add to tracking lists.
   * @param overrideType String override type stored with the XResource instance.
   */
  protected void addStandaloneResource(Resource resource, String overrideType)
  {
    BbResource res = new BbResource(resource);  
    // get or create all resources record for this type
    List<XResource> tmpList = _xResListByType.get(res.getType());
    if (tmpList == null)
    {
      tmpList = new ArrayList<XResource>();
      _xResListByType.put(res.getType(), tmpList);
    }
    tmpList.add(new XResource(res, overrideType));
  }
  
  
  //// XResource ////

  protected static class XResource
  {
    private BbResource _res = null;
    private String _typeOverride = null;
    
    public XResource(BbResource res)
    {
      _res = res;      
    }
    
    public XResource(BbResource res, String typeOverride)
    {
      this(res);
      _typeOverride = typeOverride;
    }
    
    public BbResource getResource()
    {
      return _res;
    }
    
    public String getTypeOverride()
    {
      return _typeOverride;
    }
  }
  
  //// XResourceWithParent ////

  protected static class XResourceWithParent extends XResource
  {
    /**
     * The parent is kept as a raw manifest string and only turned into an Id when the entry is
     * served.
     */
    private String _strParentId = null;

    public XResourceWithParent(BbResource res, String strParentId)
    {
      super(res);
      _strParentId = strParentId;
    }

    public String getParentId()
    {
      return _strParentId;
    }
  }

  //// ObjAndResource ////

  protected static class ObjAndResource
  {
    private Object _obj = null;
    private BbResource _res = null;
 
    public ObjAndResource(Object obj, BbResource res)
    {
      _obj = obj;
      _res = res;
    }

    public Object getObj()
    {
      return _obj;
    }

    public BbResource getResource()
    {
      return _res;
    }
  }
}
