package blackboard.apps.cx.module;

import blackboard.apps.cx.CxControl;
import blackboard.apps.cx.papi.CxPackageProps;
import blackboard.apps.cx.papi.PackageEntry;
import blackboard.apps.cx.util.CxUtil;
import blackboard.data.discussionboard.UserForumSettings;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.discussionboard.UserForumSettingsDbPersister;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

/**
 * User Forum Settings Import Module
 */
public class UserForumSettingsImModule extends ImModule
{

  /**
   * <p>
   * Constructor
   * </p>
   * @param cxPackageProps package properties
   * @param cxControl control info and APIs
   * @param courseId course id
   */
  public UserForumSettingsImModule(CxPackageProps cxPackageProps, CxControl cxControl, Id courseId)
  {
    super(cxPackageProps, cxControl, courseId);
  }

  /**
   * Upload the user forum settings list.
   * @param pkgEntry user forum settings list to import
   */
  @SuppressWarnings("unchecked")
  public void doImport(PackageEntry pkgEntry)
  {
    try
    {
      // The entry object is assumed to be a list of UserForumSettings; any other type fails the
      // cast and is only logged, so nothing in this entry is imported.
      List<UserForumSettings> li = (List<UserForumSettings>)pkgEntry.getObj();
      BbPersistenceManager bbPm = _cxControl.getDbPm();
      UserForumSettingsDbPersister persister = (UserForumSettingsDbPersister)bbPm.getPersister("UserForumSettingsDbPersister");
      Connection connection = _cxControl.getConnection();

      // to track whether the admin has specified as an owner of a forum settings
      List<Id> adminInForum = new ArrayList<Id>();

      // A failure on any single record leaves the loop through the outer catch, so records after
      // it are not persisted.
      for(int i = 0, iMax = li.size(); i < iMax; ++i)
      {
        UserForumSettings ufs = li.get(i);
        Id forumId = _cxControl.processDependency(ufs.getForumId());
        // Settings whose forum cannot be mapped to this course are dropped without a log entry.
        if( forumId != null && forumId.isSet())
        {
          ufs.setForumId(forumId);

          ufs.setUserId(_cxControl.processDependency(ufs.getUserId()));

          // if this forum settings user is not mapped, use system admin as the owner
          if(!ufs.getUserId().isSet())
          {
        	  // At most one administrator-owned record is kept per forum; later unmapped users in
        	  // the same forum are skipped rather than persisted again under the administrator.
        	  boolean isAdminForumSettingSaved = false;
        	  for(Id fid : adminInForum)
    	  	  {
    	  	    if(fid.equals(forumId))
    	  	    {
    	  	      isAdminForumSettingSaved = true;
    	  	      break;
    	  	    }
    	  	  }

        	  // the admin has previously been set as the owner
            if(isAdminForumSettingSaved)
            {
              continue;
            }

            // An unmapped user is replaced by the administrator, who is made MANAGER so the forum
            // keeps an owner.
            ufs.setUserId(CxUtil.lookupAdministratorId(_cxControl));
            ufs.setForumRole(UserForumSettings.ForumRole.MANAGER);

            // mark the admin has been the owner
            adminInForum.add(forumId);

            // Logged once per forum, because repeats for the same forum leave at the continue
            // above.
            _cxControl.logWarning("dboardimmodule.forumsettings.ownership.notlocated");
          }
          persister.persist(ufs, connection);
        }
      }
    }
    catch(Exception e)
    {
      _cxControl.logError(e, "userforumsettingsimmodule.persist.error");
    }
  }
}
