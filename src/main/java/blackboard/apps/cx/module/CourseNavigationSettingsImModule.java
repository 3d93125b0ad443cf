package blackboard.apps.cx.module;

import blackboard.apps.cx.CxConfig;
import blackboard.apps.cx.CxControl;
import blackboard.apps.cx.papi.CxPackageProps;
import blackboard.apps.cx.papi.PackageEntry;
import blackboard.apps.cx.util.CxUtil;
import blackboard.apps.cx.util.Legacy;
import blackboard.data.navigation.CourseNavigationItem;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.navigation.CourseNavigationItemDbLoader;
import blackboard.persist.navigation.CourseNavigationItemDbPersister;
import blackboard.util.ExceptionUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Imports course navigation settings
 */
public class CourseNavigationSettingsImModule extends ImModule
{
	/**
	 * This maps the internal handles of the course navigation items to the actual course navigation item in the database
	 */
	private final Map<String, CourseNavigationItem> _mapSettings = new HashMap<String, CourseNavigationItem>();
	
	// The foreign key to check for
	private static final String STR_FK_NAME = "COURSE_NAVIGATION_ITEM_FK2";
	
	/**
	 * Constructor 
	 * 
	 * @param cxPackageProps The package properties
	 * @param cxControl The cx control
	 * @param courseId The course Id
	 */
	public CourseNavigationSettingsImModule(CxPackageProps cxPackageProps, CxControl cxControl, Id courseId)
	{
		super(cxPackageProps, cxControl, courseId);
	}

	/**
	 * Import a course navigation settings content
	 *
	 * @param pkgEntry The package entry to import
	 */
	public void doImport(PackageEntry pkgEntry)
	{
		List<CourseNavigationItem> list = null;
		
		try
		{
			list = (List<CourseNavigationItem>) pkgEntry.getObj();

			BbPersistenceManager bbPm = _cxControl.getDbPm();
            CourseNavigationItemDbPersister persister = (CourseNavigationItemDbPersister) bbPm.getPersister("CourseNavigationItemDbPersister");
			CourseNavigationItem fromPack = null;
			CourseNavigationItem fromSys = null;
			CourseNavigationItem obj = null;

			// build settings map for course
			buildSettingsMap();					
			
			// An item missing from the course is inserted from the package as is. An existing item
			// is updated only on RESTORE, and then only its enabled flag; other operations keep
			// the course's setting.
			Iterator<CourseNavigationItem> itr = list.iterator();
			while (itr.hasNext())
			{
				fromPack = itr.next();
				fromSys = getSettingFromMap(fromPack);
				if (fromSys == null)
				{
					obj = fromPack;
				}
				else if (_cxControl.getCxConfig().getOperation() == CxConfig.Operation.RESTORE)
				{
					obj = mergeSettings(fromPack, fromSys);
				}
				else
				{
					continue;
				}

				try
				{
					obj.setCourseId(_courseId);
					persister.persist(obj, _cxControl.getConnection());
				}
				catch (Exception e)
                {
					// A violation of the named foreign key is only a warning, and is silent for
					// known legacy handles. Other failures are errors. Either way the loop moves
					// on to the next item.
					boolean bWarning = ExceptionUtil.isSqlConstraintViolation(e, STR_FK_NAME);
					if (bWarning)
					{
						// Only warn when the item is not a known legacy navigation item
						if (!Legacy.getInstance().checkNavItem(obj.getInternalHandle()))
						{
							_cxControl.logWarning(e, "crsnavimmodule.persist.warning", obj.getInternalHandle());
						}
					}
					else
					{
						_cxControl.logError(e, "crsnavimmodule.persist.error", obj.getInternalHandle());
					}
				}
			}
		}
		catch (Exception e)
		{
			// Reached when the list cast or the load of existing items fails. No item is imported
			// then.
			_cxControl.logError(e, "crsnavimmodule.persist.error.short");
		}
	}
	
	/**
	 * Build the system's course navigation item map for the course
	 * 
	 * @throws Exception
	 */
	private void buildSettingsMap() throws Exception
	{
		// Keyed by internal handle; with duplicate handles, the last one loaded wins. The map is
		// an instance field that is never cleared here, so entries persist across calls on the
		// same instance.
		try
		{
			CourseNavigationItem obj = null;
			CourseNavigationItemDbLoader loader = (CourseNavigationItemDbLoader) _cxControl.getDbPm().getLoader("CourseNavigationItemDbLoader");
			List<CourseNavigationItem> list = loader.loadByCourseId(_courseId, _cxControl.getConnection());
			Iterator<CourseNavigationItem> itr = list.iterator();
			while (itr.hasNext())
			{
				obj = itr.next();
				_mapSettings.put(obj.getInternalHandle(), obj);
			}
		}
		catch (Exception e)
		{
			String msg = CxUtil.getBundle().getString("crsnavimmodule.reconciliation");
			// Load failures are rethrown with the reconciliation message so doImport stops before
			// persisting anything.
			throw new PersistenceException(msg, e);
		}
	}
	
	/**
	 * Gets the setting for the specified obj from the map
	 * @param obj The course navigation item object
	 * @return The course navigation item object which is what is in the system
	 */
	private CourseNavigationItem getSettingFromMap(CourseNavigationItem obj)
	{
		// Items are matched by internal handle, not by id, since ids differ between courses.
		return _mapSettings.get(obj.getInternalHandle());
	}
	
	
	/**
	 * Merges the settings of from the package to the settings in the system, and returns the object to be persisted
	 * @param fromPack The package object
	 * @param fromSys The system object
	 * @return The system object with the updated setting from the package 
	 */
	private CourseNavigationItem mergeSettings(CourseNavigationItem fromPack, CourseNavigationItem fromSys)
	{
		// Just change the enabled state of the course navigation item
		fromSys.setIsEnabled(fromPack.getIsEnabled());
		return fromSys;
	}
}
