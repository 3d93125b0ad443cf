package blackboard.apps.cx.papi;

import blackboard.apps.cx.CxConfig;
import blackboard.apps.cx.CxControl;
import blackboard.platform.cx.component.GenericPackageEntry;

import java.io.File;

/**
 * Base class for package reader implementations
 */
public class BasePackageReader implements PackageReader
{

  /**
   * control information
   */
  protected CxControl _cxControl = null;

  /**
   * cx configuration
   */
  protected CxConfig _cxConfig = null;

  /**
   * package source directory
   */
  protected File _packageDir = null;

  /**
   * Constructor - derived class should call this constructor.
   * @param cxControl control APIs & information
   * @param packageDir package source directory
   */
  public BasePackageReader(CxControl cxControl, File packageDir)
  {
    // The config is read from the control object, so cxControl must not be null.
    _cxControl = cxControl;
    _cxConfig = _cxControl.getCxConfig();
    _packageDir = packageDir;
  }

  /**
   * Get cx control instance.
   * @return control instance
   */
  public CxControl getCxControl()
  {
    // Every getter below returns null, which a subclass that does not override it reports as
    // nothing to read for that data type.
    return _cxControl;
  }

  /**
   * See <code>PackageReader</code> for info.
   */
  public PackageEntry getCollabSessions() throws PackageException
  {
    // A null entry means this reader has no collaboration sessions; subclasses override the
    // getters for the data they can read.
    return null;
  }

  /**
   * See <code>PackageReader</code> for info.
   */
  public PackageEntry getConferences() throws PackageException
  {
    return null;
  }

  /**
   * See <code>PackageReader</code> for info.
   */
  public PackageEntry getContentStatuses() throws PackageException
  {
    return null;
  }

  /**
   * See <code>PackageReader</code> for info.
   */
  public PackageEntry getCourse() throws PackageException
  {
    return null;
  }

  /**
   * See <code>PackageReader</code> for info.
   */
  public PackageEntry getCourseApplicationSettings() throws PackageException
  {
    return null;
  }

  /**
   * See <code>PackageReader</code> for info.
   */
  public PackageEntry getCourseMemberships() throws PackageException
  {
    return null;
  }

  /**
   * See <code>PackageReader</code> for info.
   */
  public PackageEntry getCourseUploads() throws PackageException
  {
    return null;
  }

  /**
   * See <code>PackageReader</code> for info.
   */
  public PackageEntry getCourseNavigationSettings() throws PackageException
  {
    return null;
  }

  /**
   * See <code>PackageReader</code> for info.
   */
  public PackageEntry getGradebook() throws PackageException
  {
    return null;
  }

  /**
   * See <code>PackageReader</code> for info.
   */
  public PackageEntry getCourseModulePages() throws PackageException
  {
    return null;
  }

  /**
   * See <code>PackageReader</code> for info.
   */
  public PackageEntry getGroupMemberships() throws PackageException
  {
    return null;
  }

  /**
   * See <code>PackageReader</code> for info.
   */
  public PackageEntry getGroups() throws PackageException
  {
    return null;
  }

  /**
   * See <code>PackageReader</code> for info.
   */
  public PackageEntry getNextGroupContent() throws PackageException
  {
    // For the getNext methods, null ends the iteration at once, so a caller looping until null
    // reads no items.
    return null;
  }

  /**
   * See <code>PackageReader</code> for info.
   */
  public PackageEntry getNextGroupAttempt() throws PackageException
  {
    return null;
  }

  /**
   * See <code>PackageReader</code> for info.
   */
  public PackageEntry getNextGroupAttemptFiles() throws PackageException
  {
    return null;
  }

  /**
   * See <code>PackageReader</code> for info.
   */
  public PackageEntry getGroupUploads() throws PackageException
  {
    return null;
  }

  /**
   * See <code>PackageReader</code> for info.
   */
  public PackageEntry getAvailGroupTools() throws PackageException
  {
    return null;
  }

  /**
   * See <code>PackageReader</code> for info.
   */
  public PackageEntry getNotificationRules() throws PackageException
  {
    return null;
  }

  /**
   * See <code>PackageReader</code> for info.
   */
  public PackageEntry getNotificationStatus() throws PackageException
  {
    return null;
  }

  /**
   * See <code>PackageReader</code> for info.
   */
  public PackageEntry getNextAnnouncement() throws PackageException
  {
    return null;
  }

  /**
   * See <code>PackageReader</code> for info.
   */
  public PackageEntry getNextAsiObject() throws PackageException
  {
    return null;
  }

  /**
   * See <code>PackageReader</code> for info.
   */
  public PackageEntry getNextAssessmentAttempts() throws PackageException
  {
    return null;
  }

  /**
   * See <code>PackageReader</code> for info.
   */
  public PackageEntry getNextAttemptFiles() throws PackageException
  {
    return null;
  }

  /**
   * See <code>PackageReader</code> for info.
   */
  public PackageEntry getNextAvailabilityRule() throws PackageException
  {
    return null;
  }

  /**
   * See <code>PackageReader</code> for info.
   */
  public PackageEntry getNextCalendarEntry() throws PackageException
  {
    return null;
  }

  /**
   * See <code>PackageReader</code> for info.
   */
  public PackageEntry getNextContent(PackageEntry parentToc) throws PackageException
  {
    // The parent table of contents entry is ignored here; subclasses that override this use it to
    // choose child content.
    return null;
  }

  /**
   * See <code>PackageReader</code> for info.
   */
  public PackageEntry getNextCourseAssessment() throws PackageException
  {
    return null;
  }

  /**
   * See <code>PackageReader</code> for info.
   */
  public PackageEntry getNextCourseToc() throws PackageException
  {
    return null;
  }

  /**
   * See <code>PackageReader</code> for info.
   */
  public PackageEntry getNextDiscussionBoard() throws PackageException
  {
    return null;
  }

  /**
   * See <code>PackageReader</code> for info.
   */
  public PackageEntry getNextLink() throws PackageException
  {
    return null;
  }

  /**
   * See <code>PackageReader</code> for info.
   */
  public PackageEntry getNextStaffInformation() throws PackageException
  {
    return null;
  }

  /**
   * See <code>PackageReader</code> for info.
   */
  public PackageEntry getNextTask() throws PackageException
  {
    return null;
  }

  /**
   * See <code>PackageReader</code> for info.
   */
  public PackageEntry getNextBlog() throws PackageException
  {
    return null;
  }

  /**
   * See <code>PackageReader</code> for info.
   */
  public PackageEntry getTaskProgress() throws PackageException
  {
    return null;
  }

  /**
   * See <code>PackageReader</code> for info.
   */
  public PackageEntry getTrackingEvents() throws PackageException
  {
    return null;
  }

  /**
   * See <code>PackageReader</code> for info.
   */
  public PackageEntry getUsers() throws PackageException
  {
    return null;
  }

  /**
   * See <code>PackageReader</code> for info.
   */
  public PackageEntry getAssessmentCreationSettings() throws PackageException
  {
    return null;
  }

  /**
   * See <code>PackageReader</code> for info.
   */
  public PackageEntry getUserForumSettings() throws PackageException
  {
    return null;
  }

  /**
   * See <code>PackageReader</code> for info.
   */
  public PackageEntry getUserMsgState() throws PackageException
  {
    return null;
  }

  /**
   * See <code>PackageReader</code> for info.
   */
  public PackageEntry getContentHandlers() throws PackageException
  {
    return null;
  }

  /**
   * See <code>PackageReader</code> for info.
   */
  public PackageEntry getProxyTools() throws PackageException
  {
    return null;
  }
  
  /**
   * See <code>PackageReader</code> for info.
   */
  public PackageEntry getCategories() throws PackageException
  {
    return null;
  }
  
  /**
   * See <code>PackageReader</code> for info.
   */
  public PackageEntry getItemCategories() throws PackageException
  {
    return null;
  }
  
  /**
   * See <code>PackageReader</code> for info.
   */
  public PackageEntry getSubDocAssociations() throws PackageException
  {
    return null;
  }
  
  /**
   * See <code>PackageReader</code> for info.
   */
  public PackageEntry getStandardAlignments() throws PackageException
  {
    return null;
  }

  /**
   * See <code>PackageReader</code> for info.
   */
  @Override
  public GenericPackageEntry getNextGenericPackageEntry(String resourceType) throws PackageException
  {
    // Null means there are no generic entries of any resource type.
    return null;
  }

  /**
   * Copies nothing into the target directory; the directory is left as it was.
   */
  public void getGlossaryFiles(File getToDir) throws PackageException {}

  /**
   * Copies nothing into the target directory; subclasses that hold messaging files override this.
   */
  public void getMessagingFiles(File getToDir) throws PackageException {}

  /**
   * Copies nothing into the target directory.
   */
  public void getPpgFiles(File getToDir) throws PackageException {}

  public PackageEntry getLearnRubrics() throws PackageException
  {
    return null;
  }
  
  public PackageEntry getCourseRubricAssociation() throws PackageException
  {
    return null;
  }

}
