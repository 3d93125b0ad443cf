package blackboard.apps.cx.module;

import blackboard.apps.cx.CxControl;
import blackboard.apps.cx.papi.CxPackage;
import blackboard.apps.cx.papi.PackageEntry;

import java.util.List;

/**
 * <b>ContentHandlerExModule</b>
 * <p>
 * Content Handlers Export Module class
 *
 */
public class ContentHandlerExModule extends ExModule
{
    /**
     * Module constructor
     * @param cxPackage CxPackage instance
     * @param cxControl CxControl instance
     */
    public ContentHandlerExModule(CxPackage cxPackage, CxControl cxControl)
    {
        super(cxPackage, cxControl);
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
            // The whole handler list is handed to the package, and no per-item entry is made.
            _cxPackage.setContentHandlers((List)object);
        }
        catch (Exception e)
        {
            _cxControl.logError(e, "contenthandlerexmodule.persist.error");
        }

        // Always null, because handlers are not stored as a package entry.
        return entry;
    }
}
