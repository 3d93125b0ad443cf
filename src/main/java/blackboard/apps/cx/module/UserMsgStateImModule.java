package blackboard.apps.cx.module;

import blackboard.apps.cx.CxControl;
import blackboard.apps.cx.papi.CxPackageProps;
import blackboard.apps.cx.papi.PackageEntry;
import blackboard.apps.cx.util.CxUtil;
import blackboard.data.discussionboard.UserMsgState;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.discussionboard.UserMsgStateDbPersister;

import java.sql.Connection;
import java.util.List;

/**
 * User Message State Import Module
 */
public class UserMsgStateImModule extends ImModule
{

  /**
   * <p>
   * Constructor
   * </p>
   * @param cxPackageProps package properties
   * @param cxControl control info and APIs
   * @param courseId course id
   */
  public UserMsgStateImModule(CxPackageProps cxPackageProps, CxControl cxControl, Id courseId)
  {
    super(cxPackageProps, cxControl, courseId);
  }

  /**
   * Upload the user message'states list.
   * @param pkgEntry user message state list to import
   */
  @SuppressWarnings("unchecked")
  public void doImport(PackageEntry pkgEntry)
  {
    try
    {
      List<UserMsgState> li = (List<UserMsgState>)pkgEntry.getObj();
      BbPersistenceManager bbPm = _cxControl.getDbPm();
      UserMsgStateDbPersister persister = (UserMsgStateDbPersister)bbPm.getPersister("UserMsgStateDbPersister");
      Connection connection = _cxControl.getConnection();

      for(int i = 0, iMax = li.size(); i < iMax; ++i)
      {
        UserMsgState ums = li.get(i);
        // The user id is remapped before the message id; an unmapped user becomes the
        // administrator and the record is still persisted.
        ums.setUserId(_cxControl.processDependency(ums.getUserId()));
        // if the user states record is not mappable, set the user id to the system
        // admin, but it's highly possible that the data can not be mapped to the
        // target course.
        if(!ums.getUserId().isSet())
        {
          ums.setUserId(CxUtil.lookupAdministratorId(_cxControl));
          // This reuses the forum settings ownership warning key, so the log cannot tell the two
          // cases apart.
          _cxControl.logWarning("dboardimmodule.forumsettings.ownership.notlocated");
        }

        Id msgId = _cxControl.processDependency(ums.getMsgMainId());
        // An unmapped message id leaves the package value unchanged and the record is persisted
        // anyway, which may not match any message in the target course.
        if( msgId != null && msgId.isSet())
        {
          ums.setMsgMainId(msgId);
        }
        // A failure on one record stops the loop through the outer catch; later records are
        // skipped.
        persister.persist(ums, connection);
      }
    }
    catch(Exception e)
    {
      _cxControl.logError(e, "usermsgstateimmodule.persist.error");
    }
  }
}
