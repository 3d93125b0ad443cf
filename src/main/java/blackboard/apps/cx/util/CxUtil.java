/*
 * Static helpers for content exchange runs, which archive, restore, import or export a course.
 * They decide from CxConfig areas whether course tocs and links are included, look up titles and
 * ids through loaders from CxControl's persistence manager on its connection, and build course
 * file-system paths under the course root from the file system service. They also delete a
 * course's tocs, rewrite a row's created date through a private query class, and convert filenames
 * to and from encoded forms. Two private static fields cache the file system service and the
 * administrator user id; both are filled on first successful use and shared by all callers.
 */
package blackboard.apps.cx.util;

import blackboard.apps.cx.CxConfig;
import blackboard.apps.cx.CxControl;
import blackboard.apps.cx.CxException;
import blackboard.cms.cxutil.CSFileRestorer;
import blackboard.data.BbFile;
import blackboard.data.BbObject;
import blackboard.data.Identifiable;
import blackboard.data.ValidationException;
import blackboard.data.announcement.Announcement;
import blackboard.data.content.Content;
import blackboard.data.content.Link;
import blackboard.data.content.StaffInfo;
import blackboard.data.content.StaffInfoFolder;
import blackboard.data.content.metadata.Metadata;
import blackboard.data.course.Course;
import blackboard.data.discussionboard.Conference;
import blackboard.data.gradebook.impl.AttemptFile;
import blackboard.data.navigation.ApplicationLabel;
import blackboard.data.navigation.CourseToc;
import blackboard.data.navigation.DesignTemplateCourseToc;
import blackboard.data.user.User;
import blackboard.db.DbUtil;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.announcement.AnnouncementDbLoader;
import blackboard.persist.content.ContentDbLoader;
import blackboard.persist.content.ContentDbPersister;
import blackboard.persist.content.StaffInfoDbLoader;
import blackboard.persist.content.StaffInfoDbPersister;
import blackboard.persist.content.metadata.MetadataDbLoader;
import blackboard.persist.discussionboard.ConferenceDbLoader;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.impl.ModificationQuery;
import blackboard.persist.impl.Query;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.navigation.ApplicationLabelDbLoader;
import blackboard.persist.navigation.CourseTocDbLoader;
import blackboard.persist.navigation.CourseTocDbPersister;
import blackboard.persist.navigation.DesignTemplateCourseTocDbLoader;
import blackboard.persist.user.UserDbLoader;
import blackboard.platform.LicenseComponent;
import blackboard.platform.LicenseManagerFactory;
import blackboard.platform.filesystem.FileSystemException;
import blackboard.platform.filesystem.FileSystemService;
import blackboard.platform.filesystem.FileSystemServiceFactory;
import blackboard.platform.filesystem.manager.CourseFileManager;
import blackboard.platform.filesystem.manager.GradebookFileManager;
import blackboard.platform.gradebook2.AttemptFileType;
import blackboard.platform.gradebook2.GradableItem;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.intl.LocalizationUtil;
import blackboard.platform.log.LogServiceFactory;
import blackboard.util.FileUtil;
import blackboard.util.StringUtil;
import blackboard.util.TextFormat;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.binary.Hex;

/**
 * All members are static, so the class is used without an instance; the two private static fields
 * keep their cached values across every caller and CxControl.
 */
public class CxUtil
{

   /**
    * Returns true if the bbFile object references a valid file.
    */
   public static final boolean isValidBbFile(BbFile bbFile)
   {
      // A null file, a null path or an empty path all give false; only a path of length one or
      // more counts as valid.
      return ((bbFile != null) && (bbFile.getPath() != null) 
                               && (bbFile.getPath().length() > 0));
   }

   /**
    * Returns true if the specified coursetoc should be exported.
    */
   public static final boolean shouldIncludeCourseToc(CxControl cxControl, CourseToc obj)
   {
      //  See if coursetoc should definitely be exported
      if (cxControl.getCxConfig().shouldInclude(CxConfig.Area.COURSETOC, obj.getLabel(), true) ||
          cxControl.getCxConfig().shouldInclude(CxConfig.Area.COURSETOC, obj.getPersistentLabel(), true) ||
          cxControl.getCxConfig().shouldInclude(CxConfig.Area.COURSETOC, obj.getId().toExternalString(), true) ||
          (!cxControl.getCxConfig().shouldInclude(CxConfig.Area.ALL) &&
           cxControl.getCxConfig().shouldInclude(CxConfig.Area.COURSETOC, obj.getId().toExternalString())))
      {
         // Any explicit match on label, persistent label or external id string wins here
         // regardless of target type; the last test applies only when the ALL area is not selected
         // and then uses the two-argument form of shouldInclude.
         return true;           
      }
      
      //  Determine if the object type is part of the supported set of tocs
      CourseToc.Target targetType = obj.getTargetType();
      
      // Navigation-style targets (application, divider, link, module, subheader, URL) are governed
      // by the COURSESETTING area rather than an area of their own.
      if ((targetType == CourseToc.Target.APPLICATION) ||
          (targetType == CourseToc.Target.DIVIDER) ||
          (targetType == CourseToc.Target.LINK) ||
          (targetType == CourseToc.Target.MODULE) ||
          (targetType == CourseToc.Target.SUBHEADER) ||
          (targetType == CourseToc.Target.URL))
      {
         return cxControl.getCxConfig().shouldInclude(CxConfig.Area.COURSESETTING);
      }
      else if ((targetType == CourseToc.Target.CONTENT) ||
          (targetType == CourseToc.Target.CONTENT_ITEM))
      {
         // Content folder and content item targets follow the CONTENT area, so selecting only
         // COURSETOC without an explicit match does not export them through this branch.
         return cxControl.getCxConfig().shouldInclude(CxConfig.Area.CONTENT);
      }
      else if (targetType == CourseToc.Target.STAFF_INFO)
      {
         // Staff information tocs follow the STAFFINFORMATION area.
         return cxControl.getCxConfig().shouldInclude(CxConfig.Area.STAFFINFORMATION);
      }
      else
      {   
         // Any other target type is logged with its field name and persistent label, in that order
         // as message arguments, and excluded instead of raising an error.
         String[] args = { targetType.toFieldName(), obj.getPersistentLabel() };
         cxControl.logWarning("cxutil.invalid.toc", args);
         return false;
      }
   }

   /**
    * Returns true if the specified link object should be exported, based on
    * the type of object that refers to it.
    */
   public static final boolean shouldIncludeLink(CxControl cxControl, Link obj)
   {
      // The link is judged by the area of the object that refers to it: announcement links need
      // ANNOUNCEMENT, content links need CONTENT or COURSETOC, toc links need COURSESETTING.
      Link.ReferrerType refType = obj.getReferrerType();

      if (refType == Link.ReferrerType.ANNOUNCEMENT)
      {
         return cxControl.getCxConfig().shouldInclude(CxConfig.Area.ANNOUNCEMENT);
      }
      else if (refType == Link.ReferrerType.CONTENT)
      {
         // Delegates to isContentBeingIncluded, so a content link is exported under the same rule
         // that treats content as included.
         return isContentBeingIncluded(cxControl);
      }
      else if (refType == Link.ReferrerType.COURSE_TOC)
      {
         return cxControl.getCxConfig().shouldInclude(CxConfig.Area.COURSESETTING);
      }
      else
      {
         // An unknown referrer type is logged by field name and the link is excluded.
         cxControl.logWarning("cxutil.invalid.link.referrer", refType.toFieldName());
         return false;
      }
   }


   /**
    * Content counts as included when either CONTENT or COURSETOC is selected, so selecting only
    * COURSETOC still returns true.
    */
   public static final boolean isContentBeingIncluded(CxControl cxControl)
   {
      return (cxControl.getCxConfig().shouldInclude(CxConfig.Area.CONTENT) ||
              cxControl.getCxConfig().shouldInclude(CxConfig.Area.COURSETOC));
   }


   /**
    * Folders keep their own title; other entries build one from the SirTitle, given name and
    * family name joined by single spaces, e.g. "Dr", "A", "B" gives "Dr A B".
    */
   public static final String getStaffInfoTitle(StaffInfo obj)
   {
      if (obj.getIsFolder())
         return obj.getTitle();
      String[] strs = { obj.getSirTitle(), obj.getGivenName(), obj.getFamilyName() };
      return TextFormat.join(strs, " ");        
   }


   /**
    * Returns the link's own title when it is non-empty, or unchanged (possibly empty) when the
    * referrer id is not a valid id; otherwise it loads the referring announcement, content item or
    * toc on the control's connection and returns its title, or for a toc its label.
    */
   public static final String getLinkTitle(CxControl cxControl, Link link)
   {
      //  Return immediately if the link has a title
      if (StringUtil.notEmpty(link.getTitle()) || (cxControl.getDbPm().isValidId(link.getReferrerId()) == false))
         return link.getTitle();
      //  Otherwise attempt to retrieve the title based on the type of link it is
      try
      {
         // Each branch fetches the matching loader by name from the persistence manager and casts
         // it; the loaded object must exist or the loader's exception reaches the catch below.
         if (link.getReferrerType() == Link.ReferrerType.ANNOUNCEMENT)
         {
            AnnouncementDbLoader loader = (AnnouncementDbLoader)cxControl.getDbPm().getLoader("AnnouncementDbLoader");
            Announcement ann = loader.loadById(link.getReferrerId(), cxControl.getConnection());
            return ann.getTitle();
         }
         else if (link.getReferrerType() == Link.ReferrerType.CONTENT)
         {
            ContentDbLoader loader = (ContentDbLoader)cxControl.getDbPm().getLoader("ContentDbLoader");
            Content content = loader.loadById(link.getReferrerId(), cxControl.getConnection());
            return content.getTitle();
         }
         else if (link.getReferrerType() == Link.ReferrerType.COURSE_TOC)
         {
            CourseTocDbLoader loader = (CourseTocDbLoader)cxControl.getDbPm().getLoader("CourseTocDbLoader");
            CourseToc toc = loader.loadById(link.getReferrerId(), cxControl.getConnection());
            return toc.getLabel();
         }
         // Only referrer types other than the three handled above arrive here; this unchecked
         // exception is not caught by the PersistenceException handler, so it reaches the caller.
         throw new RuntimeException( "Unexpected referrer type encountered" );
      }
      catch (PersistenceException pe)
      {
         // A failed lookup is logged at info level together with the exception, and the link gets
         // an empty title so the caller can continue.
         cxControl.logInfo("cxutil.error.link.title.lookup");
         cxControl.logException(pe);
         return "";
      }
   }


   /**
    * Returns true if the content handler is set and is not one of the
    * built-in "resource/x-bb-" handlers.
    */
   public static final boolean isPlugInContent(String strContentHandler)
   {
      // Null and empty handlers return false; the prefix test is case-sensitive, e.g.
      // "resource/x-bb-document" gives false and "resource/x-custom" gives true.
      if ((strContentHandler != null) && (strContentHandler.length() > 0)
            && !strContentHandler.startsWith("resource/x-bb-"))
      {
         return true;
      }
      return false;
   }


   /**
    * Returns true if the text contains a Bb5 assessment link marker.
    */
   public static final boolean containsBb5AsmtLink(String str)
   {
      // The marker may appear anywhere in the text; str must not be null, since calling indexOf on
      // null throws a NullPointerException.
      if (str.indexOf("<!-- @X@start(") != -1)
      {
         return true;
      }
      return false;
   }


   /**
    * Collects the ids of the given objects into a list.
    */
   public static final List<Id> buildIdList(List<? extends Identifiable> list)
   {
      // One id is added per element in iteration order, duplicates included; an empty list gives
      // an empty result.
      List<Id> idList = new ArrayList<Id>();
      Iterator<? extends Identifiable> i = list.iterator();
      while (i.hasNext())
      {
         idList.add(i.next().getId());
      }
      return idList;
   }


   /**
    * Returns the package directory name for the given file.
    */
   public static final String fileToDirName(String strFileName)
   {
      // The name comes entirely from CSFileRestorer.getPackageDirName, so this class applies no
      // naming rule of its own.
      return CSFileRestorer.getPackageDirName(strFileName);
   }


   /**
    * Directory and file names used inside course and package layouts; getBasePpgFileDir uses
    * STR_PPG_DIR below.
    */
   public static final String STR_PPG_DIR = "ppg";
   /**
    * Surrounding the name with platform separators, e.g. "/ppg/" on Unix, lets a substring search
    * match only a whole path segment, not a longer name that contains "ppg".
    */
   public static final String STR_PPG_DIR_SEARCH = File.separator + STR_PPG_DIR + File.separator;
   public static final String STR_EMBEDDED_DIR = "embedded";
   public static final String STR_GLOSSARY_DIR = "glossary";
   public static final String STR_SYLLABUS_FILE = "syllabus.xml";
   public static final String STR_GLOSSARY_FILE = "glossary.properties";
   public static final String STR_MESSAGING_DIR = "messaging";
   public static final String STR_SUBMISSION_DIR = "_act" + "_" + "submisssions"; 
   public static final String STR_SUFFIX_SUBMISSION = "_act";


   /**
    * Null until getFileSystemService first succeeds, then reused by every later call.
    */
   private static FileSystemService	_service = null;
   /**
    * Null until lookupAdministratorId first loads the user; afterwards the cached id is returned
    * without a query, whichever CxControl or connection is passed.
    */
   private static Id _adminUserId = null;

   /**
    * Returns the FileSystemService, retrieving it on first use.
    */
   public static FileSystemService getFileSystemService( ) throws CxException
   {
      // Any exception from the factory is wrapped in a CxException with a localized message;
      // because the cache is then still null, the next call tries again.
      try
      {
         if (_service == null)
            _service = FileSystemServiceFactory.getInstance();
      } 
      catch (Exception e)
      {
         String str = getBundle().getString("cxutil.unable.retrieve.file.service");
         throw new CxException(str, e);
      }
      return _service;
   }


   /**
    * Gets the log directory configured via FileSystemServiceFactory. 
    *
    * @return File object for the log directory
    */
   public static final File getBaseLogDir() throws CxException
   {
      try
      {
         // Log directories sit under the service's logs directory; a FileSystemException from
         // reading it is wrapped, while a CxException from getFileSystemService passes through
         // unchanged.
         FileSystemService service = getFileSystemService();
         return new File(service.getLogsDirectory(), "content-exchange");
      }
      catch (FileSystemException fse) 
      {
         String str = getBundle().getString("cxutil.unable.retrieve.log.dir");
         throw new CxException(str, fse);
      }
   }
 

   /**
    * Gets the log directory for move course content. 
    *
    * @return File object for the move course content
    */
   public static final File getMoveLogDir() throws CxException
   {
      try
      {
         FileSystemService service = getFileSystemService();
         // Same pattern as getBaseLogDir with the "move-course-content" subdirectory; both use the
         // same error message key.
         return new File(service.getLogsDirectory(), "move-course-content");
      }
      catch (FileSystemException fse)
      {
         String str = getBundle().getString("cxutil.unable.retrieve.log.dir");
         throw new CxException(str, fse);
      }
   }
 


   /**
    * Gets the base course directory.
    * @return  A File reference with the course directory path.
    *
    */
   public static final File getBaseCourseDir( String strCourseId ) throws CxException
   {
      try
      {
         // Unlike the log directory methods, this goes to the factory directly instead of the
         // cached service; the file manager registered for Course.DATA_TYPE is cast to
         // CourseFileManager.
         CourseFileManager fMgr = (CourseFileManager)FileSystemServiceFactory.getInstance().getFileManager(Course.DATA_TYPE);
         return fMgr.getRootDirectory(strCourseId);
      }
      catch (FileSystemException fse)
      {
         String str = getBundle().getString("cxutil.unable.retrieve.course.dir");
         throw new CxException(str, fse);
      }
   }


   // Returns the web root directory of the course
   public static final String getWebCourseDir( String strCourseId ) throws CxException
   {
      try
      {
         // Catches any Exception, including a failed cast, and wraps it; getWebCollabArchiveDir
         // appends to the returned string without adding a separator of its own.
         CourseFileManager fMgr = (CourseFileManager)FileSystemServiceFactory.getInstance().getFileManager(Course.DATA_TYPE);
         return fMgr.getWebRootDirectory(strCourseId);
      }
      catch (Exception fse)
      {
         String str = getBundle().getString("cxutil.unable.retrieve.course.dir");
         throw new CxException(str, fse);
      }
   }


   /**
    * The getBase*Dir helpers that start from getBaseCourseDir only compute paths and create
    * nothing on disk, e.g. content id X gives the course root plus "content/X".
    */
   public static final File getBaseContentDir( String strCourseId, Id contentId ) throws CxException
   {
   	File courseDir = getBaseCourseDir(strCourseId);
      return new File(courseDir, "content" + File.separator + contentId.toExternalString()); 
   }

   
   /**
    * Discussion messages are placed under "db" plus the message id's external string.
    */
   public static final File getBaseMessageDir( String strCourseId, Id messageId ) throws CxException
   {
      File courseDir = getBaseCourseDir(strCourseId);
      return new File(courseDir, "db" + File.separator + messageId.toExternalString()); 
   }

   
   /**
    * Blog files are placed under "blog" plus the blog id's external string.
    */
   public static final File getBaseBlogDir( String strCourseId, Id blogId ) throws CxException
   {
      File courseDir = getBaseCourseDir(strCourseId);
      return new File(courseDir, "blog" + File.separator + blogId.toExternalString()); 
   }

   
   /**
    * Staff information files are placed under "staffinformation" plus the entry id's external
    * string.
    */
   public static final File getBaseStaffInfoDir( String strCourseId, Id staffInfoId ) throws CxException
   {
      File courseDir = getBaseCourseDir(strCourseId);
      return new File(courseDir, "staffinformation" + File.separator + staffInfoId.toExternalString()); 
   }

   
   /**
    * One "assessment" directory per course, with no id level.
    */
   public static final File getBaseAssessmentDir( String strCourseId ) throws CxException
   {
      File courseDir = getBaseCourseDir(strCourseId);
      return new File(courseDir, "assessment"); 
   }

      
   /**
    * One directory per course named by STR_PPG_DIR.
    */
   public static final File getBasePpgFileDir( String strCourseId ) throws CxException
   {
      File courseDir = getBaseCourseDir(strCourseId);
      return new File(courseDir, STR_PPG_DIR); 
   }

      
   /**
    * Course uploads go under "uploads" plus the file id.
    */
   public static File getBaseCourseUploadDir( String strCourseId, Id fileId ) throws CxException
   {
      File courseDir = getBaseCourseDir(strCourseId);
      return new File(courseDir, "uploads" + File.separator + fileId.toExternalString()); 
   }

         
   /**
    * Group uploads add a group level, giving "groups", the group id, then the file id.
    */
   public static File getBaseGroupUploadDir( String strCourseId, Id groupId, Id fileId ) throws CxException
   {
      File courseDir = getBaseCourseDir(strCourseId);
      return new File(courseDir, "groups" + File.separator + groupId.toExternalString() + File.separator + fileId.toExternalString()); 
   }

   
   /**
    * Maps instructor comments to "c", instructor notes to "n" and student files to "s", giving the
    * course root plus "attempt", the attempt id and that letter; any other type raises a
    * CxException naming it.
    */
   public static File getBaseAttemptFileDir( String strCourseId, Id attemptId, AttemptFile.FileType fileType) throws CxException
   {
      File courseDir = getBaseCourseDir(strCourseId);
      String fileTypeDirName = null;
      
      if (fileType == AttemptFile.FileType.INSTRUCTOR_COMMENTS)
         fileTypeDirName = "c";
      else if (fileType == AttemptFile.FileType.INSTRUCTOR_NOTES)
         fileTypeDirName = "n";
      else if (fileType == AttemptFile.FileType.STUDENT)
         fileTypeDirName = "s";
      else
      {
         String str = getBundle().getString("cxutil.unknown.file.type", fileType.toFieldName());
         throw new CxException(str);
      }
      return new File(courseDir, "attempt" + File.separator + attemptId.toExternalString() + File.separator + fileTypeDirName); 
   }

   
   public static File getBaseGroupAttemptFileDir( String strCourseId, Id attemptId, AttemptFileType fileType) throws CxException
   {
       // Converts the AttemptFileType value to the AttemptFile.FileType that getAttemptDirectory
       // is called with; here the directory comes from the gradebook file manager rather than the
       // course-root layout used by getBaseAttemptFileDir.
       AttemptFile.FileType oldFileType = null;

       if (fileType == AttemptFileType.INSTRUCTOR_COMMENTS) 
       {
           oldFileType = AttemptFile.FileType.INSTRUCTOR_COMMENTS;
       }
       else if (fileType == AttemptFileType.INSTRUCTOR_NOTES) 
       {
           oldFileType = AttemptFile.FileType.INSTRUCTOR_NOTES;
       }
       else if (fileType == AttemptFileType.STUDENT)
       {
           oldFileType = AttemptFile.FileType.STUDENT;
       }
       else
       {
           String str = getBundle().getString("cxutil.unknown.file.type", fileType.name());
           throw new CxException(str);
       }
        
       try
       {
           GradebookFileManager gMgr = (GradebookFileManager)FileSystemServiceFactory.getInstance().getFileManager(GradableItem.DATA_TYPE);
           return gMgr.getAttemptDirectory(strCourseId, attemptId, oldFileType);
       }
       catch (FileSystemException e)
       {
           // The FileSystemException is logged and rethrown wrapped with an empty message, so the
           // cause carries the detail.
           LogServiceFactory.getInstance().logError("", e);
           throw new CxException("", e);
       }
   }

   
   /**
    * Archives are placed under "collab" and then "archives" below the course root.
    */
   public static final File getBaseCollabArchiveDir( String strCourseId ) throws CxException
   {
      File courseDir = getBaseCourseDir(strCourseId);
      return new File(courseDir, "collab" + File.separator + "archives"); 
   }

   
   /**
    * Web form of the collab archive path, built as a string from the course web root with forward
    * slashes and a trailing slash.
    */
   public static final String getWebCollabArchiveDir( String strCourseId ) throws CxException
   {
      String strWebDir = getWebCourseDir(strCourseId);
      return strWebDir + "collab/archives/"; 
   }

   
   /**
    * Homepage files of a course member go under "uploads", then "homepage", then the course
    * membership id.
    */
   public static File getBaseUserHomepageDir( String strCourseId, Id courseMembershipId ) throws CxException
   {
      File courseDir = getBaseCourseDir(strCourseId);
      return new File(courseDir, "uploads" + File.separator + "homepage" + File.separator + 
      								courseMembershipId.toExternalString()); 
   }


   public static final File getBaseMessagingDir( String strCourseId ) throws CxException
   {
      try
      {
	      // The messaging directory comes from the course file manager rather than a fixed
	      // subpath; failures are wrapped with the messaging-specific message key.
	      CourseFileManager cMgr = (CourseFileManager)FileSystemServiceFactory.getInstance().getFileManager(Course.DATA_TYPE);
	      return cMgr.getMessagingDirectory(strCourseId);
      }
      catch (FileSystemException fse) 
      {
         String str = getBundle().getString("cxutil.unable.retrieve.message.dir");
         throw new CxException(str, fse);
      }
   }


   public static final File getBaseGlossaryDir( String strCourseId ) throws CxException
   {
      // Returns the course root itself, with no glossary subdirectory.
      return getBaseCourseDir(strCourseId);
   }
   
   public static final File getPageBannerDirectory(Course course, Id id) throws CxException
   {
      try
      {
	      CourseFileManager cMgr = (CourseFileManager)FileSystemServiceFactory.getInstance().getFileManager(Course.DATA_TYPE);
	      // Only the course's Id is taken from the Course object; failures are wrapped with the
	      // page banner message key.
	      return cMgr.getPageBannerDirectory(course.getId(), id);
      }
      catch (FileSystemException fse) 
      {
         String str = getBundle().getString("cxutil.unable.retrieve.pagebanner.dir");
         throw new CxException(str, fse);
      }
   } 




   /**
    * Loads the user named "administrator" only while no id is cached; a loader exception
    * propagates and leaves the cache empty, so the next call retries.
    */
   public static final Id lookupAdministratorId(CxControl cxControl)
         throws KeyNotFoundException, PersistenceException
   {
      //  Retrieve the administrator user instance if necessary
      if (_adminUserId == null)
      {
         UserDbLoader loader = (UserDbLoader)cxControl.getDbPm().getLoader("UserDbLoader");
         User user = loader.loadByUserName("administrator", cxControl.getConnection());
         _adminUserId = user.getId();
      }      
      return _adminUserId;
   }


   /**
    * Returns the course's staff information top folder id; when none exists and bCreateIfNotFound
    * is true, it persists a new folder with a null title and unset parent and returns that
    * folder's id, otherwise it rethrows the KeyNotFoundException.
    */
   public static final Id getStaffInfoTopFolderId(CxControl cxControl, Id courseId, boolean bCreateIfNotFound)
         throws KeyNotFoundException, PersistenceException
   {
      try
      {
         StaffInfoDbLoader loader = (StaffInfoDbLoader)cxControl.getDbPm().getLoader("StaffInfoDbLoader");
         return loader.lookupTopFolderId(courseId, cxControl.getConnection());  
      }
      catch (KeyNotFoundException knfe)
      {
         //  Only create a new top folder if requested
         if (!bCreateIfNotFound)
            throw knfe;
            
         //  Create a new folder and return its Id  
         StaffInfoFolder folder = new StaffInfoFolder();
         folder.setCourseId(courseId);
         folder.setTitle(null);
         folder.setParentId(Id.UNSET_ID);
         
         //  Add the folder to the database
         try
         {
            // A ValidationException from persisting is rethrown as a PersistenceException, so
            // callers only deal with the checked types this method declares.
            StaffInfoDbPersister siPersister = (StaffInfoDbPersister)cxControl.getDbPm().getPersister("StaffInfoDbPersister");
            siPersister.persist(folder, cxControl.getConnection());
            return folder.getId();
         }
         catch (ValidationException ve)
         {
            //  Report validation failures as persistence errors
            throw new PersistenceException(ve);
         }
      }
   }


   /**
    * Loads the conference by course id and returns only its id; loader exceptions propagate
    * unchanged.
    */
   public static final Id lookupCourseConferenceId(CxControl cxControl, Id courseId)
         throws KeyNotFoundException, PersistenceException
   {
      ConferenceDbLoader loader = (ConferenceDbLoader)cxControl.getDbPm().getLoader("ConferenceDbLoader");
      Conference conf = loader.loadByCourseId(courseId, cxControl.getConnection());
      return conf.getId();
   }


   /**
    * Same as lookupCourseConferenceId but keyed by group id.
    */
   public static final Id lookupGroupConferenceId(CxControl cxControl, Id groupId)
         throws KeyNotFoundException, PersistenceException
   {
      ConferenceDbLoader loader = (ConferenceDbLoader)cxControl.getDbPm().getLoader("ConferenceDbLoader");
      Conference conf = loader.loadByGroupId(groupId, cxControl.getConnection());
      return conf.getId();
   }
   
   
   /*
    * Builds a mapping from English (en_US) label text to the label keys of the default
    * design template course tocs and the application labels, plus a few extra aliases.
    * 
    * Note: if this method fails for any reason, whatever mapping was built so far is returned.
    */
   public static Map<String, String> initDesignTemplateMapping(CxControl cxControl)
   {
      // Keys are en_US display text and values are label keys, so matchLabelAgainstTemplate can
      // turn a label written as English text back into its key.
      Map<String, String> tocToDefaults = new HashMap<String, String>();
      
      try
      {
         DesignTemplateCourseTocDbLoader loader = (DesignTemplateCourseTocDbLoader)cxControl.getDbPm().getLoader("DesignTemplateCourseTocDbLoader");
         // The organization template is used instead of the course template only when the
         // CreateOrg feature is enabled in the configuration.
         String templateUid = "COURSE_DEFAULT";
         if (cxControl.getCxConfig().getFeature("CreateOrg"))
            templateUid = "ORGANIZATION_DEFAULT";
         List<DesignTemplateCourseToc> dList = loader.loadByTemplateUid(templateUid, cxControl.getConnection());
         BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("design_template_item", "en_US");
         Iterator<DesignTemplateCourseToc> dItr = dList.iterator();
         while (dItr.hasNext())
         {
            DesignTemplateCourseToc dToc = dItr.next();
            String strLabel = dToc.getLabel();
            // Translates the stored label key to its English text, e.g. a key whose text is
            // "External Links" becomes the map key "External Links".
            String key = bundle.getStringWithDefault(strLabel);
            if (key.equals("External Links"))
            {
               tocToDefaults.put("Resources", strLabel);
               tocToDefaults.put("Web Sites", strLabel);
            }
            // Design template entries are put unconditionally, so a later template toc with the
            // same English text replaces an earlier one.
            tocToDefaults.put(key, strLabel);
         }
         // Application labels are added after the template tocs, using the "application_label"
         // bundle for the English text.
         ApplicationLabelDbLoader labelLoader = (ApplicationLabelDbLoader)cxControl.getDbPm().getLoader("ApplicationLabelDbLoader");
         List<ApplicationLabel> aList = labelLoader.loadAll(cxControl.getConnection());
         bundle = BundleManagerFactory.getInstance().getBundle("application_label", "en_US");
         Iterator<ApplicationLabel> aItr = aList.iterator();
         while (aItr.hasNext())
         {
            ApplicationLabel label = aItr.next();
            String strLabel = label.getLabel();
            String key = bundle.getStringWithDefault(strLabel);
            // The two "Tools" aliases are put unconditionally and can replace template entries
            // with the same text.
            if (key.equals("Tools"))
            {
               tocToDefaults.put("Student Tools", strLabel);
               tocToDefaults.put("User Tools", strLabel);
            }
            // Other application labels are added only when the text is not already present, so
            // template tocs win on conflicts.
            if (!tocToDefaults.containsKey(key))
               tocToDefaults.put(key, strLabel);
         }
         // These two fixed aliases are added last and replace any earlier entries for the same
         // text, but are skipped if an earlier step failed.
         tocToDefaults.put("Bibliography", "content.Bibliography.label");
         tocToDefaults.put("Lectures", "content.Lectures.label");
      }
      catch (Exception exc) { }
      return tocToDefaults;
   }


   /**
    * The match is exact and case-sensitive, e.g. "Web Sites" returns the External Links toc's
    * label key; any text not in the map is returned unchanged.
    */
   public static String matchLabelAgainstTemplate(String strLabel, Map<String, String> tocDefaults)
   {
      if (tocDefaults.containsKey(strLabel))
         return tocDefaults.get(strLabel);
      return strLabel;
   }


   /**
    * Builds a map from content id to that content's metadata for one toc; an empty result list
    * gives an empty map.
    */
   public static final Map<Id, Metadata> lookupMetadataByTocId(CxControl cxControl, Id tocId)
         throws KeyNotFoundException, PersistenceException
   {
      Map<Id, Metadata> map = new HashMap<Id, Metadata>();
      
      MetadataDbLoader loader = (MetadataDbLoader)cxControl.getDbPm().getLoader("MetadataDbLoader");
      List<Metadata> mList = loader.loadByTocId(tocId, cxControl.getConnection(), true);
      if (mList.size() > 0)
      {
         Iterator<Metadata> itr = mList.iterator();
         while (itr.hasNext())
         {
            Metadata metadata = itr.next();
            // If two metadata records share a content id, the later one in the list replaces the
            // earlier.
            map.put(metadata.getContentId(), metadata);
         }
      }
      return map;
   }


   public static final void removeAllCourseTocs(CxControl cxControl, Id courseId)
         throws KeyNotFoundException, PersistenceException
   {
      // Set when any toc targets staff information, so the whole staff tree is deleted once after
      // the loop instead of once per toc.
      boolean bMustDeleteStaffInfo = false;
      BbPersistenceManager bbPm = cxControl.getDbPm();
      
      CourseTocDbLoader tocLoader = (CourseTocDbLoader)bbPm.getLoader("CourseTocDbLoader");
      CourseTocDbPersister tocPersister = (CourseTocDbPersister)bbPm.getPersister("CourseTocDbPersister"); 
      ContentDbPersister conPersister = (ContentDbPersister)bbPm.getPersister("ContentDbPersister");
      // The toc list is loaded before anything is deleted, because it supplies the content ids
      // removed in the loop.
      List<CourseToc> tocList = tocLoader.loadByCourseId(courseId, cxControl.getConnection());
      Iterator<CourseToc> itr = tocList.iterator(); 
      while (itr.hasNext())
      {
         CourseToc toc = itr.next();
         CourseToc.Target target = toc.getTargetType();
         // Content and content item tocs have their content deleted by id; tocs of other target
         // types lose only their toc row at the end.
         if ((target == CourseToc.Target.CONTENT) || (target == CourseToc.Target.CONTENT_ITEM))
            conPersister.deleteById(toc.getContentId(), cxControl.getConnection());
         else if (target == CourseToc.Target.STAFF_INFO)
            bMustDeleteStaffInfo = true;
      }
            
      //  Remove all staff information if any of it was a part of the coursetocs being removed
      if (bMustDeleteStaffInfo)
      {
         StaffInfoDbPersister siPersister = (StaffInfoDbPersister)bbPm.getPersister("StaffInfoDbPersister");
         try
         {
            // Passing false means a missing top folder raises KeyNotFoundException, which the
            // catch below treats as nothing to delete.
            Id topFolderId = getStaffInfoTopFolderId(cxControl, courseId, false);
            siPersister.deleteById(topFolderId, cxControl.getConnection());
         }
         catch (KeyNotFoundException knfe)
         {
            //  Catch the case where there is no top folder as there's nothing to do then
         }
      }
      // Toc rows are removed last, after the content and staff information they point to.
      tocPersister.deleteByCourseId(courseId, cxControl.getConnection());
   }


   /**
    *  Updates the dtcreated column for the DbObjectMap object.
    */
   public static final void setCreatedDate(CxControl cxControl, DbObjectMap map, BbObject obj) 
         throws PersistenceException
   {
      // The update runs through the persistence manager on the control's connection, the same
      // connection the loaders in this class use.
      Query query = new CxUtil.CreatedDateUpdateQuery(map, obj);
      cxControl.getDbPm().runDbQuery(query, cxControl.getConnection());
   }


   /**
    *  This class updates the dtcreated column of the mapped table with the object's created date.
    *  <table summary="Table listing the columns updated">
    *   	<tr><th scope="col">Column</th><th scope="col">Value</th></tr>
    *   	<tr><td>dtcreated</td><td>Created date of the object</td></tr>
    *  </table>
    *
    */
   private static class CreatedDateUpdateQuery extends ModificationQuery
   {
      /**
       * The map supplies the table name; the object supplies the created date and the primary key
       * value.
       */
      DbObjectMap _map  = null;
      BbObject    _obj  = null;


      /**
       * Stores both references; the SQL is built only when prepareStatement runs.
       */
      public CreatedDateUpdateQuery(DbObjectMap map, BbObject obj)
      {
         _map 	= map;
         _obj = obj;
      }

      /**
       * Only the table name is concatenated into the SQL; date and id are bound as parameters 1
       * and 2 in placeholder order, e.g. table T gives "UPDATE T SET dtcreated = ? WHERE pk1 = ?".
       */
      protected Statement prepareStatement(Connection con) throws SQLException
      {
         StringBuilder strBuf = new StringBuilder();
         strBuf.append("UPDATE ");
         strBuf.append(_map.getTableName());
         strBuf.append(" SET dtcreated = ? WHERE pk1 = ?");
   
         PreparedStatement stmt = con.prepareStatement(strBuf.toString());
         DbUtil.setCalendar(stmt, 1, _obj.getCreatedDate());
         Bb5Util.setId(stmt, 2, _obj.getId()); 
         return stmt;
      }      
   }        


   /**
    * Base64-decodes a filename.
    *
    * Filenames that don't contain "_" are returned as is; otherwise
    * '%' is replaced with '/' before decoding.
    *
    * @param fileName     the filename to be decoded
    * @return             the decoded filename
    */
   public static String convertBase64ML( String fileName )
      throws UnsupportedEncodingException
   {
      // Null and empty names are returned unchanged.
      if ( fileName == null || fileName.length() == 0 )
      {
         return fileName;
      }

      //
      // if we can't find the keyword "_", it is a normal filename
      // we'll keep the filename as is.
      //

      if ( fileName.indexOf( "_" ) == -1 )
      {
         return fileName;
      }

      // Each '%' becomes '/', a character of the standard Base64 alphabet, before the whole string
      // is decoded.
      fileName = fileName.replace('%', '/');


      Base64 b64Codec = new Base64();
      // The UTF-8 bytes of the name are decoded, and the result is turned into a String with the
      // platform default charset, since no charset is given.
      return new String(b64Codec.decode(fileName.getBytes("UTF-8")));
   }


   /**
    *  Hex-encodes the name part of the file (keeping path and extension)
    *  and prefixes it with '@'.
    */
   public static String convert6StyleFilename( String fileName )      
   {
      // Null and empty names are returned unchanged.
      if ( fileName == null || fileName.length() == 0 )
      {
         return fileName;
      }

      
      String ext = "";    
      String actualPath = "";     
      // The path is everything before the first occurrence of the name part within the full
      // string.
      String actualFileName = FileUtil.getFileName(fileName);
      int pos = fileName.indexOf(actualFileName);
      actualPath = fileName.substring(0, pos);
      // The extension runs from the last dot and keeps the dot; a name without a dot gets no
      // extension, and a name starting with its only dot, such as ".cfg", leaves an empty name to
      // encode and gives "@.cfg".
      int idx = actualFileName.lastIndexOf(".");
      if (idx >= 0)
      {
         ext = actualFileName.substring(idx);
         actualFileName = actualFileName.substring(0, idx);
      }

      try
      {
         Hex hexCodec = new Hex();
         // Characters outside ISO-8859-1 become replacement bytes before hex encoding, e.g.
         // "dir/report.pdf" gives "dir/@7265706f7274.pdf".
         String encName = new String(hexCodec.encode(actualFileName.getBytes("ISO-8859-1")), "US-ASCII");         
         // String.valueOf('@').trim() is just "@", the prefix placed before the hex name.
         return actualPath + String.valueOf('@').trim() + encName + ext;
      }
      catch (Exception exc)
      {
         // Any encoding failure is logged at debug level and the input name is returned unchanged.
         LogServiceFactory.getInstance().logDebug("convert6StyleFilename", exc);
         return fileName;
      }
   }





   public static String getOperationName(CxConfig.Operation op)
   {
      // Delegates with a null locale.
      return getOperationName(op, null);
   }
 
   
   /**
    * Any operation other than ARCHIVE, RESTORE or IMPORT, including null, gets the export name.
    */
   public static String getOperationName(CxConfig.Operation op, String locale )
   {
      if ( op == CxConfig.Operation.ARCHIVE )
      {
         return LocalizationUtil.getEmbeddedBundleString("copy|cx.op.archive", locale);
      }
      else if ( op == CxConfig.Operation.RESTORE )
      {
         return LocalizationUtil.getEmbeddedBundleString("copy|cx.op.restore", locale);
      }
      else if ( op == CxConfig.Operation.IMPORT )
      {
         return LocalizationUtil.getEmbeddedBundleString("copy|cx.op.import", locale);
      }
      else
      {
         return LocalizationUtil.getEmbeddedBundleString("copy|cx.op.export", locale);
      }
   }
   
   
   public static boolean isAdaptiveReleaseLicensed( )
   {
      // True only when the enterprise platform is licensed and the standalone portal is not.
      if (LicenseManagerFactory.getInstance().isLicensed(LicenseComponent.ENTERPRISE_PLATFORM) &&
            (LicenseManagerFactory.getInstance().isLicensed(LicenseComponent.STANDALONE_PORTAL) == false))
      {
         return true;
      }
      return false;
   }
   
   
   public static final BbResourceBundle getBundle()
   {
      // Each call asks the factory for the "content_exchange" bundle; the error messages in this
      // class read their text from it.
      return BundleManagerFactory.getInstance().getBundle("content_exchange");
   }

    
}
