/*
 * Imports group attempts from a package entry: doImport casts the entry's object to a list and
 * hands it to persistGroupAttempts, which for each attempt first rewrites its ids through the
 * control's dependency mapping and then persists it and registers its package id against its
 * stored id. Remapping comes before persisting so the stored record refers to the imported
 * assignment and gradable item.
 */
package blackboard.apps.cx.module;

import blackboard.apps.cx.CxControl;
import blackboard.apps.cx.papi.CxPackageProps;
import blackboard.apps.cx.papi.PackageEntry;
import blackboard.persist.Id;
import blackboard.platform.gradebook2.GroupAttempt;
import blackboard.platform.gradebook2.impl.GradableItemDAO;
import blackboard.platform.gradebook2.impl.GroupAttemptDAO;

import java.util.List;

/**
 * Imports all group attempts present in the content package.
 *
 */
public class GroupAttemptImModule extends ImModule {

    /**
     * Constructor.
     * @param cxPackageProps cx package properties
     * @param cxControl cx control
     * @param communityCourseId course id
     */
    public GroupAttemptImModule(CxPackageProps cxPackageProps, CxControl cxControl, Id communityCourseId) {
        super(cxPackageProps, cxControl, communityCourseId);
    }

    /**
     * Import group attempts.
     */
    @Override
    public void doImport(PackageEntry entry) {
        try {
            List<GroupAttempt> attemptsForImport = (List<GroupAttempt>) entry.getObj();
            
            persistGroupAttempts(attemptsForImport);
        } catch (Exception e) {
            _cxControl.logError(e, "groupattemptimmodule.assign.persist.record.error");
        }
    }
    
    /**
     * Persists the list of group attempts.
     * @param attempts
     */
    public void persistGroupAttempts(List<GroupAttempt> attempts) {
        GroupAttemptDAO dao = GroupAttemptDAO.get();
        
        for( GroupAttempt ga : attempts ) {
            resolveIdAttributes(ga);
            // A failure on one attempt is logged inside persistGroupAttempt and the loop goes on
            // with the rest.
            persistGroupAttempt(dao, ga);
        }
    }

    private void resolveIdAttributes(GroupAttempt ga) {
        ga.setGroupAssignmentId(_cxControl.processDependency(ga.getGroupAssignmentId()));

        // A valid gradable item id from the package is mapped directly; otherwise it is looked up
        // from the group assignment id, which is why that id is remapped first.
        if (Id.isValid(ga.getGradableItemId())) {
            ga.setGradableItemId(_cxControl.processDependency(ga.getGradableItemId()));
        } else if (Id.isValid(ga.getGroupAssignmentId())) {
            ga.setGradableItemId(
                    GradableItemDAO.get().getIdFromGroupAssignmentId(ga.getGroupAssignmentId()));
        }
    }

    private void persistGroupAttempt(GroupAttemptDAO dao, GroupAttempt ga) {
        try {
        	
            // The package id is captured before persist because ga.getId() is read again
            // afterwards as the new id to pair with it.
            Id oldId = ga.getId();
            
            dao.persist(ga);
            
            _cxControl.getContext().registerReference(oldId, ga.getId());
        } catch (final Exception e) {
            _cxControl.logError(e, "groupattemptimmodule.persist.record.error");
        }
    }
}
