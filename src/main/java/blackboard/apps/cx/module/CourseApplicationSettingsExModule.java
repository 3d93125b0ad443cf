/*
 * Writes the course's navigation application settings into the export package and then tells the
 * proxy tool behind each enabled application that the course was exported.
 */
package blackboard.apps.cx.module;

import blackboard.apps.cx.CxConfig;
import blackboard.apps.cx.CxControl;
import blackboard.apps.cx.papi.CxPackage;
import blackboard.apps.cx.papi.PackageEntry;
import blackboard.data.navigation.CourseNavigationApplication;
import blackboard.persist.Id;
import blackboard.platform.proxytool.ProxyToolManagerFactory;
import blackboard.platform.proxytool.ProxyToolUtil;
import blackboard.platform.proxytool.dao.ProxyTool;

import java.util.Iterator;
import java.util.List;

/**
 * <b>CourseApplicationSettingsExModule</b>
 * <p>
 * Application launch settings export module class
 *
 */
public class CourseApplicationSettingsExModule extends ExModule
{
    /**
     * Course Id passed unchanged to every proxy tool notification.
     */
    private final Id _course_id;
    
    /**
     * Module constructor
     * @param cxPackage CxPackage instance
     * @param cxControl CxControl instance
     */
    public CourseApplicationSettingsExModule(CxPackage cxPackage,
                                             CxControl cxControl, Id course_id)
    {
        super(cxPackage, cxControl);
        
        _course_id = course_id;
    }

    /**
     * Extracts and persists data
     * @param object that is valid for this module type
     * @return PackageEntry container for the extracted data
     */
    public PackageEntry doExport(Object object)
    {
        PackageEntry entry = null;

        try
        {
            List<CourseNavigationApplication> list =
                (List<CourseNavigationApplication>)object;
            // entry is assigned before notifications run, so a failure while notifying still
            // returns it.
            entry = _cxPackage.setCourseApplicationSettings(list);
            
            sendCourseExportedToProxyTools(list);
        }
        catch (Exception e)
        {
            _cxControl.logError(e, "crsappsettingsexmodule.persist.error");
        }

        return entry;
    }
    
    /**
     * Skips disabled applications and those with no proxy tool; each tool found is recorded in the
     * shared state before it is notified.
     */
    private void sendCourseExportedToProxyTools(List<CourseNavigationApplication> list)
    {
        if (list == null)
        {
            return;
        }
        
        // exact is true only for an ARCHIVE operation.
        boolean exact = _cxControl.getCxConfig().getOperation() == CxConfig.Operation.ARCHIVE;
        for(Iterator<CourseNavigationApplication> i = list.iterator() ; i.hasNext() ; )
        {
            CourseNavigationApplication cna = i.next();
            if (cna.getIsEnabled())
            {
                ProxyTool pt = ProxyToolManagerFactory.getInstance().
                        loadToolByApplication(cna.getApplication());
                if (pt != null)
                {
                    _cxControl.getCxState().addReferencedProxyTool(pt);
                    boolean res = ProxyToolUtil.getInstance().sendCourseExported(
                            pt,
                            _course_id,
                            _cxControl.getCxState().getPackageIdentifier(),
                            exact
                    );
                    if (!res)
                    {
                        // A failed notification logs the tool's base URL and the application, then
                        // continues with the next application.
                        _cxControl.logError("proxy.tool.export.failed.notification",
                                              pt.get_baseurl(),
                                              cna.getApplication());
                    }
                }
            }
        }
    }
}
