/*
 * Imports a package's user list so that each user either maps to a matching account already in the
 * system or is saved as a new account. doImport goes through the users one at a time. For each one
 * it looks for a free or matching username, then adjusts the batch uid, portal role and system
 * role. It then persists the user and its registry entries, and records each package id against
 * its system id in the control context. An error on one user is logged and the loop moves on to
 * the next user.
 */
package blackboard.apps.cx.module;

import blackboard.apps.cx.CxControl;
import blackboard.apps.cx.papi.CxPackageProps;
import blackboard.apps.cx.papi.PackageEntry;
import blackboard.data.ValidationException;
import blackboard.data.registry.Registry;
import blackboard.data.registry.UserRegistryEntry;
import blackboard.data.role.PortalRole;
import blackboard.data.user.User;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.registry.UserRegistryEntryDbPersister;
import blackboard.persist.role.PortalRoleDbLoader;
import blackboard.persist.user.UserDbLoader;
import blackboard.persist.user.UserDbPersister;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * User Import Module
 */
public class UserImModule extends ImModule
{

  /**
   * <p>
   * Constructor
   * </p>
   * @param cxPackageProps package properties
   * @param cxControl control info and APIs
   * @param courseId course id
   */
  public UserImModule(CxPackageProps cxPackageProps, CxControl cxControl, Id courseId)
  {
    super(cxPackageProps, cxControl, courseId);
  }

  /**
   * Import a list of user records.
   */
  @SuppressWarnings("unchecked")
  public void doImport(PackageEntry pkgEntry)
  {
    try
    {
      // Any failure here, such as a failed cast or persister lookup, ends the whole import and is
      // caught by the outer handler at the bottom.
      List<User> li = (List<User>) pkgEntry.getObj();
      BbPersistenceManager bbPm = _cxControl.getDbPm();
      UserDbLoader loader = (UserDbLoader) bbPm.getLoader("UserDbLoader");
      UserDbPersister persister = (UserDbPersister) bbPm.getPersister("UserDbPersister");
      User userInPackage = null;
      User userInSystem = null;

      // The user is not re-created when a match is found, and the loop moves on to the next user.
      for (Iterator<User> itr = li.iterator(); itr.hasNext();)
      {
        userInPackage = itr.next();

        try
        {
          // nIndex 0 tries the bare username and later passes append 1, 2, and so on. For example,
          // if "jsmith" exists with a different email and "jsmith1" is not found, the user is
          // imported as "jsmith1".
          int nIndex = 0;
          boolean bFoundUser = false;

          String strUserName = null;
          do
          {
            strUserName = userInPackage.getUserName() + (nIndex == 0 ? "" : String.valueOf(nIndex));
            try
            {
              // A KeyNotFoundException means the name is free. A loaded user with a different
              // email means the next suffix must be tried.
              userInSystem = loader.loadByUserName(strUserName, _cxControl.getConnection());
              if (doMatch(userInSystem, userInPackage))
              {
                bFoundUser = true;
                _cxControl.getContext().registerReference(userInPackage.getId(), userInSystem.getId());
                _cxControl.logInfo("userimmodule.username.already.exists", userInPackage.getUserName());
                break;
              }
            }
            catch (KeyNotFoundException knfe)
            {
              // The conflict warning is only logged when a numeric suffix was added.
              if (!strUserName.equals(userInPackage.getUserName()))
              {
                String[] args = { userInPackage.getUserName(), strUserName };
                _cxControl.logWarning("userimmodule.username.conflict", args);
              }
              userInPackage.setUserName(strUserName);
              break;
            }
            nIndex++;
          } while (true);

          // This branch is reached only when the search stopped on a free name. It prepares and
          // saves a new account.
          if(!bFoundUser)
          {
            handleBatchUid(userInPackage);
            handlePortalRole(userInPackage);
            dealWithUserRole(userInPackage);

            // dealWithUserRole keeps OBSERVER unchanged, so such users are refused here, after the
            // role handling and before anything is persisted.
            if(userInPackage.getSystemRole() == User.SystemRole.OBSERVER)
            {
              _cxControl.logError("userimmodule.username.observer", userInPackage.getUserName());
              continue;
            }

            // The package id is kept before persisting so that, once the record is saved,
            // references from other package data can be mapped to the id it has in this system.
            Id idBefore = userInPackage.getId();
            persister.persist(userInPackage, _cxControl.getConnection());
            _cxControl.getContext().registerReference(idBefore, userInPackage.getId());

            // The registry is saved after persist because each entry is given the saved user's id.
            saveRegistry(bbPm, userInPackage);
          }
        }
        catch (Exception e)
        {
          // userInPackage holds the current element, so this branch only applies to a null entry
          // in the list.
          if (userInPackage != null)
          {
            _cxControl.logError(e, "userimmodule.perist.error", userInPackage.getUserName());
          } else
          {
            _cxControl.logError(e, "userimmodule.persist.arecord.error");
          }
        }
      }
    }
    catch (Exception e)
    {
      _cxControl.logError(e, "userimmodule.persist.records.error");
    }
  }

  /**
   * Two users count as the same when their email addresses match, ignoring case. Usernames are
   * compared by the lookup itself.
   */
  private boolean doMatch(User user1, User user2)
  {
    return user1.getEmailAddress().equalsIgnoreCase(user2.getEmailAddress());
  }

  private void dealWithUserRole(User obj)
  {
    User.SystemRole sysRole = obj.getSystemRole();

    // A missing role becomes USER without a warning, because the method returns before the change
    // check.
    if (sysRole == null)
    {
      obj.setSystemRole(User.SystemRole.USER);
      return;
    }

    // change any system role other than NONE, GUEST and OBSERVER to USER; observers are skipped
    if (sysRole == User.SystemRole.NONE || sysRole == User.SystemRole.GUEST || sysRole == User.SystemRole.OBSERVER)
    {
      ;
    }
    else
    {
      obj.setSystemRole(User.SystemRole.USER);
    }

    // A warning giving the old and new role names is logged only when the role was actually
    // changed.
    if(sysRole != obj.getSystemRole())
    {
      String[] args = { obj.getUserName(), sysRole.toFieldName(), obj.getSystemRole().toFieldName() };
      _cxControl.logWarning("userimmodule.sysrole.changed", args);
    }
  }

  /**
   * A non-empty batch uid is kept only when the loader reports that no user in this system has it.
   * In every other case, including a null or empty uid or a failed lookup, it is cleared to null.
   */
  private void handleBatchUid(User user)
  {
    String strBatchUid = user.getBatchUid();
    if (strBatchUid != null && strBatchUid.length() != 0)
    {
      try
      {
        UserDbLoader loader = (UserDbLoader) _cxControl.getDbPm().getLoader("UserDbLoader");
        loader.loadByBatchUid(strBatchUid, _cxControl.getConnection());
        _cxControl.logWarning("userimmodule.batchuid.inuse", user.getUserName());
      }
      catch(KeyNotFoundException knfe)
      {
        // the key is not in use. That is the normal situation here.
        return;
      }
      catch (Exception e)
      {
	      _cxControl.logWarning(e, "userimmodule.validate.uniqueness", user.getUserName());
      }
    }
    user.setBatchUid(null);
  }

  /**
   * The package's role is replaced with this system's role of the same id. A user without a role
   * gets the default role.
   */
  private void handlePortalRole(User user)
  {
    PortalRole newRole = null;
    PortalRoleDbLoader loader = null;
    PortalRole role = user.getPortalRole();

    try
    {
      loader = (PortalRoleDbLoader) _cxControl.getDbPm().getLoader("PortalRoleDbLoader");
      if (role != null)
      {
        newRole = loader.loadByRoleId(role.getRoleID(), _cxControl.getConnection());
        user.setPortalRole(newRole);
      } 
      else
      {
        user.setPortalRole(loader.loadDefault(_cxControl.getConnection()));
      }
    }
    catch (KeyNotFoundException k)
    {
      // When the role id is unknown here, the default role is used and a warning is logged naming
      // the role id, the user and the default role's label.
      try
      {
        if(null != loader)
          newRole = loader.loadDefault(_cxControl.getConnection());

        user.setPortalRole(newRole);

        String[] args = { role == null? "": role.getRoleID(), user.getUserName(), newRole == null? "": newRole.getPersistentLabel() };
        _cxControl.logWarning("userimmodule.primaryrole.notexist", args);
      }
      catch (Exception e)
      {
        _cxControl.logError(e, "userimmodule.load.default");
      }
    }
    catch (Exception p)
    {
      // On any other failure the user keeps the portal role it had in the package.
      String[] args = { role == null? "": role.getRoleID() };
      _cxControl.logError(p, "userimmodule.load.role", args);
    }
  }

  private void saveRegistry(BbPersistenceManager bbPm, User obj) throws PersistenceException, ValidationException
  {
    Registry reg = obj.getRegistry();
    if (reg != null && !reg.entries().isEmpty())
    {
      UserRegistryEntryDbPersister persister = (UserRegistryEntryDbPersister) bbPm.getPersister("UserRegistryEntryDbPersister");
      UserRegistryEntry regEntry = null;

      Collection<UserRegistryEntry> set = reg.entries();
      for (Iterator<UserRegistryEntry> itr = set.iterator(); itr.hasNext();)
      {
        regEntry = itr.next();
        regEntry.setUserId(obj.getId());
        persister.persist(regEntry, _cxControl.getConnection());
      }
    }
  }
}
