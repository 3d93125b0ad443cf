package blackboard.apps.cx.module;

import blackboard.apps.cx.CxControl;
import blackboard.apps.cx.papi.CxPackage;
import blackboard.apps.cx.papi.PackageEntry;
import blackboard.data.task.TaskProgress;

import java.util.List;

/**
 * This class is responsible for exporting task status and user association information 
 * from the RDBMS
 *
 */
public class TaskProgressExModule extends ExModule
{
    /**
     * Constructor.
     *
     * @param cxPackage CxPackage
     * @param cxControl CXControl
     */
    public TaskProgressExModule(CxPackage cxPackage, CxControl cxControl)
    {
        super(cxPackage, cxControl);
    }

    /* (non-Javadoc)
     * @see blackboard.apps.cx.module.ExModule#doExport(java.lang.Object)
     */
    @SuppressWarnings("unchecked")
	public PackageEntry doExport(Object object)
    {
        PackageEntry entry = null;
        try
        {
            List<TaskProgress> list = (List<TaskProgress>)object;
            entry = _cxPackage.setTaskProgress(list);
        }
        catch (Exception e)
        {
            _cxControl.logError(e, "taskprogressexmodule.persist.error");
        }

        return entry;
    }
}
