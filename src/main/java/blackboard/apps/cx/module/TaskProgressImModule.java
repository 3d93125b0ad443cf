/*
 * Imports a list of task progress records, each tying a user to a task. Each record's task and
 * user ids are mapped through processDependency. If either maps to an unset id, a CxException
 * carrying a bundle message is thrown and caught inside the loop, so that record is logged and
 * skipped while the rest continue. Failures before the loop, such as a wrong payload type, are
 * logged under a separate key.
 */
package blackboard.apps.cx.module;

import blackboard.apps.cx.CxControl;
import blackboard.apps.cx.CxException;
import blackboard.apps.cx.papi.CxPackageProps;
import blackboard.apps.cx.papi.PackageEntry;
import blackboard.apps.cx.util.CxUtil;
import blackboard.data.task.TaskProgress;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.task.TaskProgressDbPersister;

import java.util.Iterator;
import java.util.List;

/**
 * This class imports task status and user association information into the RDBMS
 *
 */
public class TaskProgressImModule extends ImModule
{
    /**
     * Constructor.
     *
     * @param cxPackageProps CxPackageProps
     * @param cxControl CxControl
     * @param courseId Id
     */
    public TaskProgressImModule(CxPackageProps cxPackageProps, CxControl cxControl, Id courseId)
    {
        super(cxPackageProps, cxControl, courseId);
    }

    /* (non-Javadoc)
     * @see blackboard.apps.cx.module.ImModule#doImport(blackboard.apps.cx.papi.PackageEntry)
     */
    @SuppressWarnings("unchecked")
	public void doImport(PackageEntry entry)
    {
        try
        {
            // An empty list persists nothing and logs nothing.
            List<TaskProgress> list = (List<TaskProgress>)entry.getObj();

            BbPersistenceManager bbPm = _cxControl.getDbPm();
            TaskProgressDbPersister persister =
                (TaskProgressDbPersister)bbPm.getPersister("TaskProgressDbPersister");

            TaskProgress obj = null;
            for(Iterator<TaskProgress> itr=list.iterator(); itr.hasNext(); )
            {
                obj = itr.next();
                try
                {
                    // The task id is checked before the user id is mapped, so a record whose task
                    // and user are both unmapped reports only the task error.
                    obj.setTaskId(_cxControl.processDependency(obj.getTaskId()));
                    if(!obj.getTaskId().isSet()) {
                        throw new CxException(CxUtil.getBundle().getString("taskprogressimmodule.map.taskid"));
                    }
                    obj.setUserId(_cxControl.processDependency(obj.getUserId()));
                    if(!obj.getUserId().isSet()) {
                        throw new CxException(CxUtil.getBundle().getString("taskprogressimmodule.map.userid"));
                    }

                    // Reached only when both ids mapped to set values.
                    persister.persist(obj, _cxControl.getConnection());
                }
                catch (Exception e)
                {
                    _cxControl.logError(e, "taskprogressimmodule.taskstatus.notrestored");
                }
            }
        }
        catch (Exception e)
        {
            _cxControl.logError(e, "taskprogressimmodule.persist.error");
        }
    }
}
