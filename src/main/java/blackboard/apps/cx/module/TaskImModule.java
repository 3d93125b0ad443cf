/*
 * Imports one task from a package into the database. doImport maps creator, group and updater user
 * ids through the control's dependency mapping and falls back to an administrator when no creator
 * maps. It rewrites content-system links in the description and ties ungrouped tasks to the
 * course. It then persists the task and registers the package id against the new id. Link outcomes
 * go to processCsLinkStatus; errors are logged, not thrown.
 */
package blackboard.apps.cx.module;

import blackboard.admin.cxutil.CSResultSet;
import blackboard.apps.cx.CxConfig;
import blackboard.apps.cx.CxControl;
import blackboard.apps.cx.papi.CxPackageProps;
import blackboard.apps.cx.papi.PackageEntry;
import blackboard.apps.cx.util.CxUtil;
import blackboard.base.FormattedText;
import blackboard.cms.cxutil.CSFileArchiver;
import blackboard.data.task.Task;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.task.TaskDbPersister;

/**
 * This class imports task information into the RDBMS
 *
 */
public class TaskImModule extends ImModule
{
    /**
     * Constructor.
     *
     * @param cxPackageProps CxPackageProps
     * @param cxControl CxControl
     * @param courseId Id
     */
    public TaskImModule(CxPackageProps cxPackageProps, CxControl cxControl, Id courseId)
    {
        super(cxPackageProps, cxControl, courseId);
    }

    /* (non-Javadoc)
     * @see blackboard.apps.cx.module.ImModule#doImport(blackboard.apps.cx.papi.PackageEntry)
     */
    public void doImport(PackageEntry entry)
    {
        Task task = null;
        try
        {
            task = (Task)entry.getObj();

            BbPersistenceManager bbPm = _cxControl.getDbPm();

            // The creator id is always mapped, while group and updater ids below are mapped only
            // when set.
            task.setCreatorUserId(_cxControl.processDependency(task.getCreatorUserId()));
            if(task.getGroupId().isSet()) {
                task.setGroupId(_cxControl.processDependency(task.getGroupId()));
            }
            if(task.getUpdaterUserId().isSet())
            {
                task.setUpdaterUserId(_cxControl.processDependency(task.getUpdaterUserId()));
            }

            // An unmapped creator becomes the administrator id and a warning is logged, so the
            // task still has an owner before persisting.
            if(!task.getCreatorUserId().isSet()) {
                task.setCreatorUserId(CxUtil.lookupAdministratorId(_cxControl));

                _cxControl.logWarning("taskimmodule.ownership.notlocated", task.getTitle());
            }

            // Stays null unless parsing is enabled and the description holds content-system
            // locations; it is passed to processCsLinkStatus as it is.
            CSResultSet resultSet = null;

            if(_cxControl.getCanParseVtbeForCsLinks()) {
                String vtbText = task.getDescription().getText();

                if(CSFileArchiver.containsXythosLocations(vtbText)) {
                    // The result set is created only when there are links to restore.
                    resultSet = new CSResultSet(_courseId, null, task.getTitle(),
                                                                         "cx.import.copy.link.component.name.task");

                    //Restore the CS VTBE links in CS Vtbe enabled BB
                    String newObjBody =
                        _cxControl.getContentSystemFileRestorer().parseVTBEText(
                            vtbText,
                            _cxPackageProps.getPackageDirPath(),
                            _cxControl.getCxConfig().getCSDir(),
                            CxConfig.Area.TASK.toLowerString(),
                            _cxPackageProps.getProcessedXythosIds(),
                            _cxPackageProps.getCourse(),
                            resultSet
                        );

                    task.setDescription(
                        new FormattedText(newObjBody, task.getDescription().getType())
                    );
                }
            }

            TaskDbPersister persister =
                (TaskDbPersister)bbPm.getPersister("TaskDbPersister");

            // Only tasks without a group get the importing course id; grouped tasks keep whatever
            // course id they carry.
            if(!task.getGroupId().isSet()) {
                task.setCourseId(_courseId);
            }

            //Generate the id the package used for this task
            Id idBefore = _cxControl.getXmlPm().generateId(task.getId().getDataType(), entry.getExternalIdentifier());

            // task.getId() read after this call is the id paired with idBefore in the shared
            // context.
            persister.persist(task, _cxControl.getConnection());

            _cxControl.getContext().registerReference(idBefore,
                                                      task.getId());
            processCsLinkStatus(resultSet, task.getId());
        }
        catch (Exception e)
        {
            // task is null only when reading or casting the payload failed.
            if(task != null) {
                _cxControl.logError(e, "taskimmodule.persist.error", task.getTitle());
            }
            else {
                _cxControl.logError(e, "taskimmodule.persist.arecord.error");
            }
        }
    }
}
