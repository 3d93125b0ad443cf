/*
 * Exports a course's standards and alignments by handing the Course to the package, which builds
 * and returns the entry. A failed cast or package call is logged and null is returned instead of
 * an entry.
 */
package blackboard.apps.cx.module;

import blackboard.apps.cx.CxControl;
import blackboard.apps.cx.papi.CxPackage;
import blackboard.apps.cx.papi.PackageEntry;
import blackboard.data.course.Course;

/**
 * This class exports course standards and alignments.
 *
 */
public class StandardAlignmentExModule extends ExModule
{

    /**
     * @param cxPackage
     * @param cxControl
     */
    public StandardAlignmentExModule(CxPackage cxPackage, CxControl cxControl)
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
            // The argument must be a Course; any other type ends in the catch below.
            return _cxPackage.setStandardAlignments((Course)object);
        }
        catch (Exception e)
        {
            _cxControl.logError(e, "standardalignmentexmodule.persist.error");
            return null;
        }
    }
}
