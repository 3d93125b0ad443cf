/*
 * Imports group assignments: each assignment from the entry's list has its content id and group id
 * rewritten through the control's dependency mapping, is persisted, and has its package id
 * registered against its new id. A failure on one record is logged and skipped; an error outside
 * the loop, such as the entry object not being a list, ends the import.
 */
package blackboard.apps.cx.module;

import blackboard.apps.cx.CxControl;
import blackboard.apps.cx.papi.CxPackageProps;
import blackboard.apps.cx.papi.PackageEntry;
import blackboard.persist.Id;
import blackboard.platform.coursecontent.GroupAssignment;
import blackboard.platform.coursecontent.impl.GroupAssignmentDAO;

import java.util.List;

/**
 * Imports {@link GroupAssignment}s for the package.
 */
public class GroupContentImModule extends ImModule {

    /**
     * Constructor.
     * 
     * @param cxPackageProps
     * @param cxControl
     * @param communityCourseId
     */
    public GroupContentImModule(CxPackageProps cxPackageProps, CxControl cxControl, Id communityCourseId) {
        super(cxPackageProps, cxControl, communityCourseId);
    }

    @Override
    public void doImport(PackageEntry entry) {
        try {
            List<GroupAssignment> assignments = (List<GroupAssignment>) entry.getObj();
            GroupAssignmentDAO dao = GroupAssignmentDAO.get();

            for (GroupAssignment ga : assignments) {
                resolveIdAttributes(ga);
                persistGroupAssignment(dao, ga);
            }
        } catch (Exception e) {
            _cxControl.logError(e, "groupcontentimmodule.assign.persist.record.error");
        }
    }

    private void resolveIdAttributes(GroupAssignment ga) {
        // Both ids are remapped before persist so the assignment links to the imported content
        // item and group rather than the ids carried in the package.
        ga.setContentId(_cxControl.processDependency(ga.getContentId()));
        ga.setGroupId(_cxControl.processDependency(ga.getGroupId()));
    }

    private void persistGroupAssignment(GroupAssignmentDAO dao, GroupAssignment ga) {
        try {

            // Read before persist, since ga.getId() afterwards is taken as the new id.
            Id oldId = ga.getId();
            
            dao.persist(ga);
            
            _cxControl.getContext().registerReference(oldId, ga.getId());
        } catch (Exception e) {
            _cxControl.logError(e, "groupcontentimmodule.persist.record.error");
        }
    }
}
