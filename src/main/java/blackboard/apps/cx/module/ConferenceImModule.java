/*
 * Maps each exported discussion board conference to the matching conference that already exists in
 * the target course or group; it creates no conferences. Course-level conferences resolve to the
 * course's conference through CxUtil. Group-level ones resolve by first mapping the group Id
 * through processDependency and then loading that group's conference. Each old Id is registered
 * against the found Id in the shared context, so later modules can rewrite references to it.
 */
package blackboard.apps.cx.module;

import blackboard.apps.cx.CxConfig;
import blackboard.apps.cx.CxControl;
import blackboard.apps.cx.papi.CxPackageProps;
import blackboard.apps.cx.papi.PackageEntry;
import blackboard.apps.cx.util.CxUtil;
import blackboard.data.discussionboard.Conference;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.discussionboard.ConferenceDbLoader;

import java.util.Iterator;
import java.util.List;

/**
 * <b>ConferenceImModule</b>
 * <p>
 * Conference import module class
 *
 */
public class ConferenceImModule extends ImModule
{
    /**
     * Module constructor
     * @param cxPackageProps CxPackageProps instance
     * @param cxControl CxControl instance
     */
    public ConferenceImModule(CxPackageProps cxPackageProps,
                              CxControl cxControl, Id courseId)
    {
        super(cxPackageProps, cxControl, courseId);
    }

    /**
     * Persists data
     * @param entry PackageEntry instance
     */
    public void doImport(PackageEntry entry)
    {
        try
        {
            // The entry's object must be a list of Conference; a wrong type or a null list fails
            // here, is logged by the outer catch, and nothing is imported.
            List<Conference> list = (List<Conference>)entry.getObj();
            BbPersistenceManager bbPm =
                _cxControl.getDbPm();
            ConferenceDbLoader loader =
                (ConferenceDbLoader)bbPm.getLoader("ConferenceDbLoader");
            Conference obj = null;
            for (Iterator<Conference> itr = list.iterator(); itr.hasNext();)
            {
                obj = itr.next();

                try
                {
                    // newConfId stays null when the group maps to nothing, and that value is still
                    // passed to registerReference below.
                    Id newConfId = null;

                    // Conferences can be tied to courses and groups
                    // In the course scenario, the groupId will not be set
                    if (obj.getGroupId().isSet())
                    {
                        // A group level conference
                        if (_cxControl.getCxConfig().shouldInclude(CxConfig.Area.GROUP))
                        {
                            // processDependency yields the group's Id in the target; a lookup
                            // happens only for a non-null, set result.
                            Id newGroupId =
                                _cxControl.processDependency(obj.getGroupId());
                            if (newGroupId != null && newGroupId.isSet())
                            {
                                Conference conf =
                                    loader.loadByGroupId(newGroupId,
                                              _cxControl.getConnection());
                                // Any exception from the lookup or from reading its Id is caught
                                // below for this conference alone.
                                newConfId = conf.getId() ;
                            }
                        }
                        else
                        {
                            // A group conference, but not validating groups
                            continue;
                        }
                    }
                    else
                    { // A course level conference; lookup the ID
                        // Course conferences are found from the target course Id, not from
                        // anything on the exported object.
                        newConfId = CxUtil.lookupCourseConferenceId(_cxControl, _courseId);

                    }

                    _cxControl.getContext().registerReference(obj.getId(),
                        newConfId);
                }
                catch (Exception e)
                {
                    // The per-conference catch logs the title and moves on, so one failure does
                    // not stop the rest of the list.
                    _cxControl.logError(e, "conferenceimmodule.perist.error",
                                        obj.getTitle());
                }
            }
        }
        catch (Exception e)
        {
            _cxControl.logError(e, "conferenceimmodule.perist.record.error");
        }
    }
}
