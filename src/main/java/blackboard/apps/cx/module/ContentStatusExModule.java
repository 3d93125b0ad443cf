package blackboard.apps.cx.module;

import blackboard.apps.cx.CxControl;
import blackboard.apps.cx.papi.CxPackage;
import blackboard.apps.cx.papi.PackageEntry;
import blackboard.data.content.ContentStatus;

import java.util.List;

/**
 * <b>ContentStatusExModule</b>
 * <p>
 * Content item status export module class
 *
 */
public class ContentStatusExModule extends ExModule
{
    /**
     * Module constructor
     * @param cxPackage CxPackage instance
     * @param cxControl CxControl instance
     */
    public ContentStatusExModule(CxPackage cxPackage, CxControl cxControl)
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
            List<ContentStatus> list = (List<ContentStatus>)object;
            // The list is passed to the package whole; the entry is null if this call throws.
            entry = _cxPackage.setContentStatuses(list);
        }
        catch (Exception e)
        {
            // A failure here is logged and the export returns null.
            _cxControl.logError(e, "contentstatusexmodule.persist.error");
        }

        return entry;
    }
}
