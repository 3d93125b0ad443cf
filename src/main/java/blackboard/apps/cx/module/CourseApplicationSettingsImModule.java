package blackboard.apps.cx.module;

import blackboard.apps.cx.CxConfig;
import blackboard.apps.cx.CxControl;
import blackboard.apps.cx.papi.CxPackageProps;
import blackboard.apps.cx.papi.PackageEntry;
import blackboard.apps.cx.util.CxUtil;
import blackboard.apps.cx.util.Legacy;
import blackboard.data.navigation.CourseNavigationApplication;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.navigation.CourseNavigationApplicationDbLoader;
import blackboard.persist.navigation.CourseNavigationApplicationDbPersister;
import blackboard.platform.proxytool.ProxyToolManagerFactory;
import blackboard.platform.proxytool.ProxyToolUtil;
import blackboard.platform.proxytool.dao.ProxyTool;
import blackboard.platform.proxytool.dao.ProxyToolExportVO;
import blackboard.util.ExceptionUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * This class represents the course navigation application module that's used to
 * import the CourseNavigationApplication objects from a data package into the LMS database.
 * Each object is persisted through the basic persist() method; on a restore, the imported
 * settings are merged into any existing course navigation application settings.
 * 
 */
public class CourseApplicationSettingsImModule extends ImModule {

    //hash map of all the existing course app settings
    private final Map<String, CourseNavigationApplication> _mapSettings = new HashMap<String, CourseNavigationApplication>();
    /**
     * Name of the foreign key whose violation on persist is treated as a missing application
     * rather than a hard error.
     */
    private static final String STR_FK_NAME = "COURSE_APPLICATION_FK1";


    // class constructor
    public CourseApplicationSettingsImModule (CxPackageProps cxPackageProps, CxControl cxControl, Id courseId)
    {
        super(cxPackageProps, cxControl, courseId);
    }

    
    //// ImModule interface methods ////////////////////////////////////////////

    /**
     * Used to import course navigation application settings list in package and apply to the course navigation 
     * application objects in the target system. 
     */
	@Override
    public void doImport (PackageEntry entry)
    {
        try {
            //cast the object to the particular resource type
            List<CourseNavigationApplication> list = (List<CourseNavigationApplication>)entry.getObj();
            BbPersistenceManager bbPm = _cxControl.getDbPm();
            CourseNavigationApplicationDbPersister persister = (CourseNavigationApplicationDbPersister) bbPm.getPersister("CourseNavigationApplicationDbPersister");
            CourseNavigationApplication fromPack = null, fromSys = null, obj = null;
            
            // create a hash lookup of all existing settings
            buildSettingsMap();

            // the import list of course navigation applications
            Iterator<CourseNavigationApplication> itr = list.iterator();
            
            // for each record in the list
            while(itr.hasNext())
            {
                // get the next record from the iterator
                fromPack = itr.next();
                
                // see if an existing setting exists
                fromSys = getSettingFromMap(fromPack);
                
                // if not found use the package record, else merge it (restore only)
                if (fromSys == null) {
                    obj = fromPack;
                }
                else {
                	// Outside a restore, an application that already has settings in the course is
                	// left untouched; the package record is skipped entirely.
                	if (_cxControl.getCxConfig().getOperation() != CxConfig.Operation.RESTORE) {
                		continue;
                	}
                	// On restore, the existing system record is updated in place with the package
                	// values, so its id is kept and no duplicate row is created.
                	obj = mergeSettings(fromPack, fromSys);
                }
                
                // persist the extracted record
                try {
                    // The course id must be set before persist so the record is attached to the
                    // target course, including records taken straight from the package.
                    obj.setCourseId(_courseId);
                    persister.persist(obj, _cxControl.getConnection());
                } catch(Exception e) {
                
                	//check if the is it a known warning
                	boolean bWarning = ExceptionUtil.isSqlConstraintViolation(e, STR_FK_NAME);
                	// A violation of the course application foreign key means the application is
                	// not installed here; it is only warned about when the legacy check also
                	// reports the application as unavailable, otherwise it is silently dropped.
                	if (bWarning == true) {
                		//is the extracted application still available?
                		if (Legacy.getInstance().checkApp(obj.getApplication()) == false) {
                			//warn that the application is not available
                			_cxControl.logWarning(e, "crsappsettingsimmodule.persist.crsapp.warning", obj.getApplication());
                		}
                	} else {
                		//not a DB fk violation - log error
                		_cxControl.logError(e, "crsappsettingsimmodule.persist.crsapp.error", obj.getApplication());
                	}
                }
            }
            // notify the Proxy Tools that the course has been imported
            sendCourseImportedToProxyTools(list);
        } catch(Exception e) {
            // Any failure outside a single record, such as building the settings map, aborts the
            // remaining records and the proxy tool notification.
            _cxControl.logError(e, "crsappsettingsimmodule.persist.error");
        }
    }

    //// private methods ///////////////////////////////////////////////////////
    private void sendCourseImportedToProxyTools (List<CourseNavigationApplication> list)
    {
        boolean res = false;
        
        // sanity check argument
        if (list == null) return;
        
        // determine whether this is a Restore operation
        boolean exact = (_cxControl.getCxConfig().getOperation() == CxConfig.Operation.RESTORE);
        
        // notify Proxy Tools associated with each CNA
        Iterator<CourseNavigationApplication> i = list.iterator();
        // Notification goes over the whole package list, including entries skipped or rejected
        // above, since it reads the list and not what was persisted.
        while (i.hasNext()) {
            CourseNavigationApplication cna = i.next();
            // Only enabled applications are notified; disabled ones are ignored even if a tool
            // exists for them.
            if (cna.getIsEnabled() == true) {
                String appName = cna.getApplication();
                // first try an active Proxy Tool
                ProxyTool pt = ProxyToolManagerFactory.getInstance().loadToolByApplication(appName);
                // An active proxy tool takes precedence; a known server is only consulted when no
                // active tool is registered for the application.
                if (pt != null) {
                    res = ProxyToolUtil.getInstance().sendCourseImported(pt, _courseId, _cxControl.getCxState().getPackageIdentifier(), exact);
                    if (res == false) {
                        _cxControl.logError("proxy.tool.import.failed.notification", pt.get_baseurl(), cna.getApplication());
                    }
                    continue;    // scan for next CNA
                }
                // next try a Known Tool and leverage the Proxy Tool API
                ProxyToolExportVO pte = _cxControl.getCxState().findKnownServerByApplication(appName);
                if (pte != null) {
                    // For a known server the notification is deferred, keyed by vendor and
                    // program, since no active tool record exists yet.
                    res = ProxyToolUtil.getInstance().deferSendCourseImported(pte.getVendor(), pte.getProgram(), _courseId, _cxControl.getCxState().getPackageIdentifier(), exact, null);
                    if (res == false) {
                        _cxControl.logError("proxy.tool.import.failed.defer.notification", pte.getBaseUrl(), cna.getApplication());
                    }
                    continue;    // scan for next CNA
                }
            }
        }     
    }
    
    /**
     * Loads the existing course navigation application settings of the course
     * and stores them in a map keyed by application name.
     * 
     * @throws Exception
     */
    private void buildSettingsMap() throws Exception
    {
        try
        {
            CourseNavigationApplication obj = null;
            CourseNavigationApplicationDbLoader loader = (CourseNavigationApplicationDbLoader) _cxControl.getDbPm().getLoader("CourseNavigationApplicationDbLoader");
            
            List<CourseNavigationApplication> list = loader.loadByCourseId(_courseId,  _cxControl.getConnection());
            
            // loop through the list and add it to the reconciliation map
            Iterator<CourseNavigationApplication> itr = list.iterator();
            while(itr.hasNext())
            {
                obj = itr.next();
                // Keyed by application name, so if two existing rows share a name the later one
                // wins and only it can be merged.
                _mapSettings.put(obj.getApplication(), obj);
            }
        } catch(Exception e) {
            String msg = CxUtil.getBundle().getString("crsappsettingsimmodule.reconciliation");
            // Any load failure is rethrown as a persistence error, which stops the whole import of
            // this entry.
            throw new PersistenceException(msg, e);
        }
    }

    
    /**
     * Gets the existing course application setting for the same application from the map.
     * 
     * @param obj the object to inspect.
     * @return the object from the map or null if not found
     */
    private CourseNavigationApplication getSettingFromMap(CourseNavigationApplication obj) {
        return (_mapSettings.get(obj.getApplication()));
    }
    
    /**
     * Merges the course application settings from the package into the existing system settings.
     * 
     * @param fromPack from package
     * @param fromSys from system
     * @return merged object
     */
    private CourseNavigationApplication mergeSettings(CourseNavigationApplication fromPack, CourseNavigationApplication fromSys) {

    	// The persistent label is copied, not the display label; only label, enabled, guest and
    	// observer flags are taken from the package, every other field keeps the system value.
    	fromSys.setLabel(fromPack.getPersistentLabel());
        fromSys.setIsEnabled(fromPack.getIsEnabled());
        fromSys.setAllowGuests(fromPack.getAllowGuests());
        fromSys.setAllowObservers(fromPack.getAllowObservers());

        return (fromSys);
    }

}
