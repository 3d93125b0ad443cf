/*
 * Exports one task into the package. doExport expands metadata attribute tags in a non-empty
 * description through the content-system metadata manager and adds the task to the package. It
 * then registers the task's database id against an id generated from the entry's external
 * identifier. Errors are logged and null is returned.
 */
package blackboard.apps.cx.module;

import blackboard.apps.cx.CxControl;
import blackboard.apps.cx.papi.CxPackage;
import blackboard.apps.cx.papi.PackageEntry;
import blackboard.base.FormattedText;
import blackboard.data.task.Task;
import blackboard.persist.Id;
import blackboard.platform.contentsystem.manager.MetadataManager;
import blackboard.platform.contentsystem.service.ContentSystemServiceExFactory;
import blackboard.util.StringUtil;

/**
 * This class is responsible for exporting task information from the RDBMS
 *
 */
public class TaskExModule extends ExModule
{
    /**
     * Constructor.
     *
     * @param cxPackage CxPackage
     * @param cxControl CxControl
     */
    public TaskExModule(CxPackage cxPackage, CxControl cxControl)
    {
        super(cxPackage, cxControl);
    }

    /* (non-Javadoc)
     * @see blackboard.apps.cx.module.ExModule#doExport(java.lang.Object)
     */
    public PackageEntry doExport(Object object)
    {
        PackageEntry entry = null;
        Task obj = null;
        try
        {
            obj = (Task)object;

            try
            {
                // Metadata expansion sits in its own try, so failure there never stops the task
                // from being added.
                MetadataManager mDataMgr = ContentSystemServiceExFactory.getInstance().getMetadataManager();

                // Retrieve Metadata Attrs Content and replace att. tags in VTBE
                if(StringUtil.notEmpty(obj.getDescription().getText())) {
                    // The expanded text replaces the description with the original formatting type
                    // kept.
                    obj.setDescription(
                        new FormattedText(
                            mDataMgr.getMetadataAttributesContent(obj.getDescription().getText()),
                            obj.getDescription().getType()
                        )
                    );
                }
            }
            catch (Exception ecs)
            {
                // metadata expansion is optional; export the description as it is
            }

            // The database id is captured before addTask, so registration uses the id the task had
            // on entry.
            Id idBefore = obj.getId();

            entry = _cxPackage.addTask(obj);

            // Built from the task's data type and the entry's external identifier, the same two
            // inputs the import modules pass to generateId.
            Id aftId = _cxControl.getXmlPm().generateId(
                           idBefore.getDataType(),
                           entry.getExternalIdentifier()
                       );

            _cxControl.getContext().registerReference(
                idBefore,
                aftId
            );
        }
        catch (Exception e)
        {
            // obj is null only when the cast failed, so there is no title to log.
            if(obj != null) {
                _cxControl.logError(e, "taskexmodule.persist.error", obj.getTitle());
            }
            else {
                _cxControl.logError(e, "taskexmodule.persist.arecord.error");
            }
        }

        // entry stays null when anything fails before addTask returns.
        return entry;
    }
}
