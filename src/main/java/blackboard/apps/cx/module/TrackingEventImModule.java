/*
 * Imports a list of tracking events for the course. Each event is given the importing course id,
 * and its user, content, forum and group ids are mapped through processDependency when set; unset
 * ids stay as they are. A persist failure is logged for that event and the loop continues.
 * Failures outside the inner try stop the import under a separate message.
 */
package blackboard.apps.cx.module;

import blackboard.apps.cx.CxControl;
import blackboard.apps.cx.papi.CxPackageProps;
import blackboard.apps.cx.papi.PackageEntry;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.platform.tracking.data.TrackingEvent;
import blackboard.platform.tracking.persist.TrackingEventDbPersister;

import java.util.Iterator;
import java.util.List;

/**
 * This class imports tracking data into the RDBMS.
 *
 */
public class TrackingEventImModule extends ImModule
{
    /**
     * Constructor.
     *
     * @param cxPackageProps CxPackageProps
     * @param cxControl CxControl
     * @param courseId Id
     */
    public TrackingEventImModule(CxPackageProps cxPackageProps, CxControl cxControl, Id courseId)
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
            List<TrackingEvent> list = (List<TrackingEvent>)entry.getObj();

            BbPersistenceManager bbPm = _cxControl.getDbPm();
            TrackingEventDbPersister persister =
                (TrackingEventDbPersister)bbPm.getPersister("TrackingEventDbPersister");

            TrackingEvent obj = null;
            // Mapping runs outside the inner try, so an exception from processDependency ends the
            // whole loop rather than one event.
            for(Iterator<TrackingEvent> itr=list.iterator(); itr.hasNext(); )
            {
                obj = itr.next();

                // Every event is tied to the importing course, whatever course it carried in the
                // package.
                obj.setCourseId(_courseId);
                // Unlike task progress, a mapped id is not checked here; the event is persisted
                // with whatever processDependency returned.
                if(obj.getUserId().isSet()) {
                    obj.setUserId(_cxControl.processDependency(obj.getUserId()));
                }
                if(obj.getContentId().isSet()) {
                    obj.setContentId(_cxControl.processDependency(obj.getContentId()));
                }
                if(obj.getForumId().isSet()) {
                    obj.setForumId(_cxControl.processDependency(obj.getForumId()));
                }
                if(obj.getGroupId().isSet()) {
                    obj.setGroupId(_cxControl.processDependency(obj.getGroupId()));
                }

                try {
                    // Each event is persisted on the control's shared connection.
                    persister.persist(obj, _cxControl.getConnection());
                }
                catch (Exception e) {
                    _cxControl.logError(e, "trackingimmodule.persist.error");
                }
            }
        }
        catch (Exception e)
        {
            _cxControl.logError(e, "trackingimmodule.persist.events.error");
        }
    }
}
