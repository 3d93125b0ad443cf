/*
 * Exports the associations between alignable documents and sub-documents for a course by handing
 * the Course to the package, which returns the entry. A failed cast or package call is logged and
 * null is returned, so callers must allow a missing entry.
 */
package blackboard.apps.cx.module;

import blackboard.apps.cx.CxControl;
import blackboard.apps.cx.papi.CxPackage;
import blackboard.apps.cx.papi.PackageEntry;
import blackboard.data.course.Course;

/**
 * Exports Alignable Document - Alignable SubDocument Associations for a given course.
 *
 */
public class StandardSubDocumentAssociationExModule extends ExModule
{
    /**
     * Constructor.
     * @param cxPackage
     * @param cxControl
     */
    public StandardSubDocumentAssociationExModule(CxPackage cxPackage, CxControl cxControl)
    {
        super(cxPackage, cxControl);
    }

    /* (non-Javadoc)
     * @see blackboard.apps.cx.module.ExModule#doExport(java.lang.Object)
     */
    public PackageEntry doExport(Object object)
    {
        try
        {
            // The argument must be a Course; any other type raises ClassCastException and is
            // logged.
            return _cxPackage.setSubDocAssociations((Course)object);
        }
        catch (Exception e)
        {
            _cxControl.logError(e, "subdocassociationexmodule.persist.error");
            return null;
        }
    }
}
