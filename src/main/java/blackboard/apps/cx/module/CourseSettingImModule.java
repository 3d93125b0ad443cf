/*
 * Imports course settings by loading the target course, merging fields from the packaged course
 * into it, copying the banner into the content system, persisting the course and saving merged
 * registry entries. How much is merged depends on the operation and on whether the course is new.
 * mergeCourses and mergeRegistry set the instance flags for the banner copy and the registry save,
 * and doImport reads those flags after the merge, so the merge must come first. setIsCourseNew
 * must be called before doImport to get the new-course level. Any failure is logged once, and a
 * banner failure is logged without stopping the persist.
 */
package blackboard.apps.cx.module;

import blackboard.admin.cxutil.CSResource;
import blackboard.admin.cxutil.CSResultSet;
import blackboard.apps.cx.CxConfig;
import blackboard.apps.cx.CxControl;
import blackboard.apps.cx.papi.CxPackageProps;
import blackboard.apps.cx.papi.PackageEntry;
import blackboard.apps.cx.util.CxFieldTruncator;
import blackboard.apps.cx.util.CxUtil;
import blackboard.cms.xythos.XythosContextUtil;
import blackboard.cms.xythos.XythosFileSystemUtil;
import blackboard.data.BbFile;
import blackboard.data.ValidationException;
import blackboard.data.course.ButtonStyle;
import blackboard.data.course.Classification;
import blackboard.data.course.Course;
import blackboard.data.registry.CourseRegistryEntry;
import blackboard.data.registry.Registry;
import blackboard.data.registry.RegistryEntry;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.course.ButtonStyleDbLoader;
import blackboard.persist.course.ClassificationDbLoader;
import blackboard.persist.course.CourseDbLoader;
import blackboard.persist.course.CourseDbPersister;
import blackboard.persist.registry.CourseRegistryEntryDbPersister;
import blackboard.platform.LicenseComponent;
import blackboard.util.FileUtil;
import blackboard.util.StringUtil;
import blackboard.util.TextFormat;

import com.xythos.security.api.Context;
import com.xythos.storageServer.api.FileSystemEntry;
import com.xythos.webui.BbWebuiURL;

import java.io.File;
import java.util.Collection;

public class CourseSettingImModule extends ImModule
{
  /**
   * Set by setIsCourseNew; for a non-restore operation it raises the merge from the smallest level
   * to the middle level.
   */
  private boolean _bIsCourseNew = false;
  /**
   * Set true by mergeRegistry for each merged non-collab entry; nothing here resets it, so it
   * stays true for later calls on this instance.
   */
  private boolean _bShouldRegistryBeSaved = false;
  /**
   * Set true by mergeCourses when the packaged banner is valid; like the registry flag it is never
   * reset here.
   */
  private boolean _bShouldBannerBeCopied = false;

  public CourseSettingImModule(CxPackageProps cxPackageProps, CxControl cxControl, Id courseId)
  {
    super(cxPackageProps, cxControl, courseId);
  }

  public void setIsCourseNew(boolean bIsCourseNew)
  {
    _bIsCourseNew = bIsCourseNew;
  }

  @Override
  public void doImport(PackageEntry entry)
  {
    try
    {
      Course courseInPackage = (Course) entry.getObj();

      BbPersistenceManager bbPm = _cxControl.getDbPm();
      CourseDbLoader loader = (CourseDbLoader) bbPm.getLoader("CourseDbLoader");
      // The system course is the object that receives the merge and is persisted; a null packaged
      // course leaves it unchanged.
      Course courseInSystem = loader.loadById(_courseId, _cxControl.getConnection(), true);

      if (courseInPackage != null)
      {
        // mergeCourses mutates and returns courseInSystem, so course is the loaded record with
        // packaged values applied.
        Course course = mergeCourses(courseInSystem, courseInPackage);
        _cxControl.truncateStrings(course, CxFieldTruncator.Type.CourseMainEntry);
        // resultSet is created only when the banner is found in the package; in the other branches
        // it stays null and the status check after the banner step records nothing.
        CSResultSet resultSet = null;
        CSResource.CSStatus status = null;
        String xythosId = null;
        String fileName = null;
        if (_bShouldBannerBeCopied)
        {
          BbFile file = course.getBannerImageFile();

          if (CxUtil.isValidBbFile(file))
          {
            try
            {
              File sourceFile = entry.getFile(file.getPath());
         
              // The banner is first looked up among the package's own files by its stored path.
              if (sourceFile != null && sourceFile.exists())
              {
                fileName = FileUtil.getFileName(sourceFile.getAbsolutePath());
                
                resultSet =  new CSResultSet(_courseId, null, CxUtil.getBundle().getString("cx.import.copy.link.component.name.banner.image"), "cx.import.copy.link.component.name.course.setting");
                
                // The file is saved into the configured content-system directory; the returned URL
                // becomes the banner reference, and an empty URL falls back to the bare file name.
                String xythosIdUrl = _cxControl.getContentSystemFileRestorer().saveFileToContentSystem(
                    _cxControl.getCxConfig().getCSDir(), "", sourceFile, null,
                    _cxPackageProps.getProcessedXythosIds(), _cxPackageProps.getCourse(), true);
                status = CSResource.CSStatus.Succeeded;
                xythosId = (new BbWebuiURL(xythosIdUrl)).getXythosId();
                if (StringUtil.notEmpty(xythosIdUrl))
                {
                  course.setBannerImageFile(new BbFile(xythosIdUrl));
                } else
                {
                  course.setBannerImageFile(new BbFile(sourceFile.getName()));
                }
              } else if (file.getPath().contains("/xid-"))
              {
                String filePath = file.getPath();
                fileName = file.getPath();
    
                String newxythosID = copyCSFile(filePath, fileName, resultSet);
                
                if(StringUtil.notEmpty(newxythosID))
                {
                  course.setBannerImageFile(new BbFile(newxythosID));
                }
                else
                {
                  course.setBannerImageFile(new BbFile(sourceFile.getName()));
                }                
              }else
              {
                // FileNotFound is recorded only if a result set exists, which is never the case on
                // this branch.
                _cxControl.logWarning("crssettingsimmodule.banner.notlocated", file.getPath());
                status = CSResource.CSStatus.FileNotFound;
              }
            } catch (Exception e)
            {
              String[] args = { file.getPath(), e.getLocalizedMessage() };
              _cxControl.logError(e, "crssettingsimmodule.banner.copy.error", args);
              status = CSResource.CSStatus.OtherException;
            }
            // A resource is added only when both a status and a result set exist, which happens on
            // the package-file branch.
            if (status != null && resultSet != null)
            {
              resultSet.addCSResource(xythosId, fileName, status);
            }
          }
        }
        CourseDbPersister persister = (CourseDbPersister) bbPm.getPersister("CourseDbPersister");

        // The course is persisted after the banner reference is replaced, so the stored banner
        // points at the copied file.
        persister.persist(course, _cxControl.getConnection());
        processCsLinkStatus(resultSet, course.getId());
        // The flag is set only by the full (restore) merge of the registry.
        if (_bShouldRegistryBeSaved)
        {
          saveRegistry(bbPm, course);
        }
      }
    } 
    catch (Exception e)
    {
      _cxControl.logError(e, "crssettingsimmodule.persist.error");
    }
  }

  /**
   * Picks nested merge levels. A restore merges all fields, a new course merges the middle and
   * smallest levels, and any other import merges only the smallest. For example, copying into an
   * existing non-new course changes only the button style, navigation look and banner. The system
   * course is updated in place and returned.
   */
  private Course mergeCourses(Course courseInSystem, Course courseInPackage) throws PersistenceException
  {
    boolean bMergeLittle = false;
    boolean bMergeMiddle = false;
    boolean bMergeAll = false;
    if (_cxControl.getCxConfig().getOperation() == CxConfig.Operation.RESTORE)
    {
      bMergeAll = true;
      bMergeMiddle = true;
      bMergeLittle = true;
    } else if (_bIsCourseNew)
    {
      bMergeMiddle = true;
      bMergeLittle = true;
    } else
    {
      bMergeLittle = true;
    }

    BbPersistenceManager bbPm = _cxControl.getDbPm();

    if (bMergeLittle)
    {
      // The button style is matched by name and shape, keeping the course's current style if no
      // match is found.
      courseInSystem.setButtonStyleId(resolveButtonStyleId(bbPm, courseInPackage.getButtonStyle(),
          courseInSystem.getButtonStyleId()));
      courseInSystem.setNavStyle(courseInPackage.getNavStyle());
      courseInSystem.setIsNavCollapsible(courseInPackage.getIsNavCollapsible());

      String strColor = courseInPackage.getNavColorFg();
      // Empty or null colors keep the existing ones instead of clearing them.
      if (strColor != null && strColor.length() != 0)
      {
        courseInSystem.setNavColorFg(strColor);
      }
      strColor = courseInPackage.getNavColorBg();
      if (strColor != null && strColor.length() != 0)
      {
        courseInSystem.setNavColorBg(strColor);
      }
      BbFile banner = courseInPackage.getBannerImageFile();
      // Only a valid banner is taken, and taking it is what triggers the copy in doImport.
      if (CxUtil.isValidBbFile(banner))
      {
        courseInSystem.setBannerImageFile(banner);
        _bShouldBannerBeCopied = true;
      }
    }
    if (bMergeMiddle)
    {
      courseInSystem.setTitle(courseInPackage.getTitle());
      courseInSystem.setDescription(courseInPackage.getDescription());
      // A missing service level in the packaged attributes keeps the system course's type.
      Course.ServiceLevel serviceLevelInPackage = (Course.ServiceLevel) courseInPackage.getBbAttributes().getBbEnum("ServiceLevelType");
      if (null != serviceLevelInPackage) {
        courseInSystem.setServiceLevelType(serviceLevelInPackage);
      }
      if(courseInPackage.getLocale() != null && courseInPackage.getLocale().length()>0){
        courseInSystem.setLocale(courseInPackage.getLocale());  
      }
      courseInSystem.setIsLocaleEnforced(courseInPackage.getIsLocaleEnforced());
      // The CreateOrg feature only affects warnings: they show that the merged service level does
      // not match the kind requested, and the course is not changed.
      boolean bCreateOrg =  _cxControl.getCxConfig().getFeature("CreateOrg");
      if (bCreateOrg)
      {  
        if ( courseInSystem.getServiceLevelType() != Course.ServiceLevel.COMMUNITY)
        {
          _cxControl.logWarning("crssettingsimmodule.org.not.created");
        }
      } else if (courseInSystem.getServiceLevelType() == Course.ServiceLevel.COMMUNITY) {
        _cxControl.logWarning("crssettingsimmodule.course.not.created");
      }
    }


    if (bMergeAll)
    {
      // The packaged batch uid is used only when no other course already holds it.
      courseInSystem.setBatchUid(resolveBatchUid(bbPm, courseInPackage.getBatchUid(), 
          courseInSystem.getBatchUid()));
      courseInSystem.setIsAvailable(courseInPackage.getIsAvailable());
      courseInSystem.setAllowGuests(courseInPackage.getAllowGuests());
      courseInSystem.setAllowObservers(courseInPackage.getAllowObservers());
      
      courseInSystem.setDurationType(courseInPackage.getDurationType());
      courseInSystem.setStartDate(courseInPackage.getStartDate());
      courseInSystem.setEndDate(courseInPackage.getEndDate());
      courseInSystem.setNumDaysOfUse(courseInPackage.getNumDaysOfUse());

      courseInSystem.setEnrollmentType(courseInPackage.getEnrollmentType());
      courseInSystem.setEnrollmentStartDate(courseInPackage.getEnrollmentStartDate());
      courseInSystem.setEnrollmentEndDate(courseInPackage.getEnrollmentEndDate());
      courseInSystem.setFee(courseInPackage.getFee());
      courseInSystem.setEnrollmentAccessCode(courseInPackage.getEnrollmentAccessCode());

      courseInSystem.setClassificationId(resolveClassificationId(bbPm, courseInPackage.getClassification(), courseInSystem.getClassificationId()));
      courseInSystem.setPaceType(courseInPackage.getPaceType());
      courseInSystem.setShowInCatalog(courseInPackage.getShowInCatalog());
      courseInSystem.setIsLockedOut(courseInPackage.getIsLockedOut());
      courseInSystem.setHasDescriptionPage(courseInPackage.getHasDescriptionPage());
      courseInSystem.setInstitutionName(courseInPackage.getInstitutionName());

      courseInSystem.setAbsoluteLimit(courseInPackage.getAbsoluteLimit());
      courseInSystem.setSoftLimit(courseInPackage.getSoftLimit());
      courseInSystem.setUploadLimit(courseInPackage.getUploadLimit());
      // The registry is merged only at the full level; mergeRegistry also sets the flag that
      // triggers saveRegistry.
      courseInSystem.setRegistry(mergeRegistry(courseInSystem.getRegistry(), courseInPackage.getRegistry()));
    }
    return courseInSystem;
  }

  /**
   * A null packaged registry returns the system registry unchanged, which may be null. Keys
   * beginning with "collab_" are skipped, an existing key has its value overwritten, and a new key
   * adds the packaged entry. For example, package {collab_a, x=2} against system {x=1} gives x=2
   * and sets the save flag.
   */
  private Registry mergeRegistry(Registry regInSystem, Registry regInPackage)
  {
    if (regInPackage != null)
    {
      if (regInSystem == null)
      {
        regInSystem = new Registry();
      }

      Collection<RegistryEntry> set = regInPackage.entries();
      if (set.iterator().hasNext())
      {
        RegistryEntry existingRegEntry = null;
        for (RegistryEntry regEntry : set)
        {
          //ignore the Collaboration registry entries
          if (regEntry.getKey().startsWith("collab_"))
          {
            continue;
          }

          if ((existingRegEntry = regInSystem.getEntry(regEntry.getKey())) == null)
          {
            regInSystem.addEntry(regEntry);
          } else
          {
            existingRegEntry.setValue(regEntry.getValue());
          }
          _bShouldRegistryBeSaved = true;
        }
      }
    }
    return regInSystem;
  }

  /**
   * Persists every entry in the course's registry, not only the merged ones, if it passes
   * checkShouldSaveRegistry. Each entry gets the course id before it is stored.
   */
  private void saveRegistry(BbPersistenceManager bbPm, Course obj)
      throws PersistenceException, ValidationException
  {
    Registry reg = obj.getRegistry();
    if (reg != null)
    {
      Collection<CourseRegistryEntry> set = reg.entries();
      if (!set.isEmpty())
      {
        CourseRegistryEntryDbPersister persister = (CourseRegistryEntryDbPersister) bbPm
            .getPersister("CourseRegistryEntryDbPersister");

        for (CourseRegistryEntry regEntry : set)
        {
          if (checkShouldSaveRegistry(regEntry))
          {
            regEntry.setCourseId(obj.getId());
            persister.persist(regEntry, _cxControl.getConnection());
          }
        }
      }
    }
  }

  /**
   * "bbcms_target_location" is never saved, and every other key except "home_directory" is. The
   * home directory is kept only when the content system is licensed and its path resolves to an
   * editable entry that permits permissions; a failed lookup counts as no value.
   */
  private boolean checkShouldSaveRegistry(CourseRegistryEntry regEntry)
  {
    boolean shouldSave = true;
   
    String key = regEntry.getKey();
    if(StringUtil.isEqual(key, "home_directory")) 
    {
      if(LicenseComponent.ENTERPRISE_CONTENT_SYSTEM.isAvailable()) 
      { 
        Context ctx = null;
        try
        { 
          ctx = XythosContextUtil.getContext();
          FileSystemEntry entry = XythosFileSystemUtil.findEditableFileSystemEntry(regEntry.getValue(), ctx);
          if(entry != null) 
          {
            shouldSave = ctx.isEntryPermissionable(entry);
          }
          else
          {
            shouldSave = false; // if no entry, that means there is no homedir value
          }
        }
        catch (Exception e)
        {
          shouldSave = false; // if it throws an exception getting the homedir entry, that means there is no homedir value
        }
        finally 
        {
          // The context is released whether the lookup succeeds or throws.
          XythosContextUtil.releaseContext(ctx);
        }   
      }
      else // no content system available, so there is no home dir value to keep
      {
        shouldSave = false;
      }      
    }
    else if(StringUtil.isEqual(key, "bbcms_target_location"))
    {
      shouldSave = false;
    }    
    
    return shouldSave;    
  }
  
  /**
   * Builds a batch uid of the form parent title, colon, title, and looks up the classification
   * with it. A value without a colon is prefixed with "ROOT:", so "Biology" becomes
   * "ROOT:Biology", while "Science" with child "Biology" stays "Science:Biology". When no valid id
   * is found, the course's current id is used if set, otherwise a fixed id generated for the
   * Classification type.
   */
  private Id resolveClassificationId(BbPersistenceManager bbPm, Classification classif, Id defaultId) throws PersistenceException
  {
    Id id = null;
    if (classif != null)
    {
      String[] strs =
      { classif.getParent() == null ?
          null :
          classif.getParent().getPersistentTitle(), classif.getPersistentTitle() };
      String strBatchUid = TextFormat.join(strs, ":");

      if (strBatchUid != null && strBatchUid.length() > 0)
      {
        if (strBatchUid.indexOf(":") == -1)
        {
          strBatchUid = "ROOT:" + strBatchUid;
        }
        ClassificationDbLoader cLoader = (ClassificationDbLoader) bbPm
            .getLoader("ClassificationDbLoader");

        try
        {
          classif = cLoader.loadByBatchUid(strBatchUid, _cxControl.getConnection());
          id = classif.getId();
        } catch (KeyNotFoundException knfe)
        {
          _cxControl.logInfo("crssettingsimmodule.classification.notlocated", strBatchUid);
        }
      }
    }

    if (!bbPm.getContainer().isValidId(id))
    {
      _cxControl.logInfo("crssettingsimmodule.default.classification");
      if (defaultId.isSet())
      {
        id = defaultId;
      } else
      {
        id = bbPm.generateId(Classification.DATA_TYPE, 113);
      }
    }

    return id;
  }

  /**
   * Looks up the button style by name and shape. If none is found, the current id is used when
   * set, otherwise a fixed id generated for the ButtonStyle type.
   */
  private Id resolveButtonStyleId(BbPersistenceManager bbPm, ButtonStyle bStyle, Id defaultId) throws PersistenceException
  {
    Id id = null;
    if (bStyle != null)
    {
      ButtonStyleDbLoader bLoader = (ButtonStyleDbLoader) bbPm
          .getLoader("ButtonStyleDbLoader");

      try
      {
        bStyle = bLoader.loadByNameAndShape(bStyle.getName(), bStyle.getShape(), _cxControl.getConnection());
        id = bStyle.getId();
      } catch (KeyNotFoundException knfe)
      {
        _cxControl.logInfo("crssettingsimmodule.btnstyle.notlocated", bStyle.getName());
      }
    }

    if (!bbPm.getContainer().isValidId(id))
    {
      _cxControl.logInfo("crssettingsimmodule.default.btnstyle");
      if (defaultId.isSet())
      {
        id = defaultId;
      } else
      {
        id = bbPm.generateId(ButtonStyle.DATA_TYPE, 1);
      }
    }

    return id;
  }

  /**
   * An empty packaged uid, or one equal to the current uid, keeps the current uid. Otherwise the
   * packaged uid is used only when loading a course by it throws KeyNotFoundException. For
   * example, "C-101" against current "C-100" is taken if no course has "C-101". If a course is
   * found, or any other error occurs, the current uid is kept with a warning.
   */
  private String resolveBatchUid(BbPersistenceManager bbPm, String strBatchUid, String defaultBatchUid)
  {
    if (strBatchUid == null || strBatchUid.length() == 0 || strBatchUid.equals(defaultBatchUid))
    {
      return defaultBatchUid;
    }

    try
    {
      CourseDbLoader loader = (CourseDbLoader) bbPm.getLoader("CourseDbLoader");
      loader.loadByBatchUid(strBatchUid, _cxControl.getConnection());
      _cxControl.logWarning("crssettingsimmodule.batchuid.exists");
    } catch (KeyNotFoundException knfe)
    {
      return strBatchUid;
    } catch (Exception e)
    {
      _cxControl.logWarning(e, "crssettingsimmodule.validate.uniqueness");
    }
    return defaultBatchUid;
  }

  /**
   * Without a configured content-system directory nothing is restored and null is returned, which
   * sends the caller to its file-name fallback.
   */
  private String copyCSFile(String oldXythosID, String fileName, CSResultSet resultSet) throws Exception
  {
    String newxythosID = null;

    if (StringUtil.notEmpty(_cxControl.getCxConfig().getCSDir()))
    {
      newxythosID = _cxControl.getContentSystemFileRestorer().restoreFileonCS(
          oldXythosID, _cxPackageProps.getPackageDirPath(),
          _cxControl.getCxConfig().getCSDir(), null,
          _cxPackageProps.getProcessedXythosIds(), _cxPackageProps.getCourse(), true, null, fileName, resultSet);
    }

    return newxythosID;
  }
}
