/*
 * Restores which users have reviewed which content items. Each packaged status has its user and
 * content Ids mapped into the target course through processDependency, and the item is then marked
 * reviewed at the recorded date.
 */
package blackboard.apps.cx.module;

import blackboard.apps.cx.CxControl;
import blackboard.apps.cx.papi.CxPackageProps;
import blackboard.apps.cx.papi.PackageEntry;
import blackboard.data.content.ContentStatus;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.content.ContentDbPersister;

import java.util.Iterator;
import java.util.List;

/**
 * <b>ContentStatusImModule</b>
 * <p>
 * Content review status import module class
 *
 */
public class ContentStatusImModule extends ImModule
{
    /**
     * Module constructor
     * @param cxPackageProps CxPackageProps instance
     * @param cxControl CxControl instance
     */
    public ContentStatusImModule(CxPackageProps cxPackageProps,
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
            List<ContentStatus> list = (List<ContentStatus>)entry.getObj();
            BbPersistenceManager bbPm =
                _cxControl.getDbPm();
            ContentDbPersister persister =
                (ContentDbPersister)bbPm.getPersister("ContentDbPersister");
            ContentStatus obj = null;

            Id iUserId = null;
            Id iContentId = null;

            for (Iterator<ContentStatus> itr = list.iterator(); itr.hasNext();)
            {
                obj = itr.next();

                // A content status is only valid if you have a valid user and
                // content ID
                iUserId = _cxControl.processDependency(obj.getUserId());
                // A status whose user or content cannot be mapped is logged without details and
                // skipped, so it is never persisted.
                if (iUserId == null || !iUserId.isSet())
                {
                    _cxControl.logError("contentstatusimmodule.user.notlocated");

                    // Skip this step
                    continue;
                }
                else
                {
                    // The object is updated with the mapped Ids, but markReviewed below is given
                    // the mapped Ids directly.
                    obj.setUserId(iUserId);
                }

                iContentId = _cxControl.processDependency(obj.getContentId());
                if (iContentId == null || !iContentId.isSet())
                {
                    _cxControl.logError("contentstatusimmodule.content.notlocated");

                    // Skip this step
                    continue;
                }
                else
                {
                    obj.setContentId(iContentId);
                }

                try
                {
                    // A failure here is logged for this status and the loop continues; only a
                    // failure outside the loop, such as a wrong entry type, ends the whole import.
                    persister.markReviewed(iContentId, iUserId,
                        obj.getReviewedDate(), _cxControl.getConnection());
                }
                catch (Exception e)
                {
                    _cxControl.logError(e, "contentstatusimmodule.persist.error");
                }
            }
        }
        catch (Exception e)
        {
            _cxControl.logError(e, "contentstatusimmodule.persist.records.error");
        }
    }
}
