/*
 * Imports course groups into the course this module was built with. Each group has its strings
 * truncated, is moved to _courseId, has its set and tab ids mapped into the database container, is
 * persisted with its isWithForum flag, and has its package id registered against its new id; its
 * available tools and sign-up sheet are then saved. A failure while persisting one group is logged
 * with its title and the loop continues with the next.
 */
package blackboard.apps.cx.module;

import blackboard.apps.cx.CxControl;
import blackboard.apps.cx.papi.CxPackageProps;
import blackboard.apps.cx.papi.PackageEntry;
import blackboard.apps.cx.util.CxFieldTruncator;
import blackboard.data.course.AvailableGroupTool;
import blackboard.data.course.Group;
import blackboard.data.course.GroupSignUpSheet;
import blackboard.persist.Container;
import blackboard.persist.Id;
import blackboard.persist.course.impl.AvailableGroupToolDAO;
import blackboard.persist.course.impl.GroupDAO;
import blackboard.persist.course.impl.GroupSignUpSheetDAO;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.util.Iterator;
import java.util.List;

/**
 * Imports course groups present in the content package.
 *
 */
public class GroupImModule extends ImModule {

    /**
     * Constructor.
     * @param cxPackageProps props
     * @param cxControl cx control
     * @param courseId course id
     */
    public GroupImModule(CxPackageProps cxPackageProps, CxControl cxControl, Id courseId) {
        super(cxPackageProps, cxControl, courseId);
    }

    /**
     * Import groups that are stored in the package.
     */
    @Override
    public void doImport(PackageEntry entry) {
        try {
            List<Group> groupsForImport = (List<Group>) entry.getObj();
            GroupDAO persister = GroupDAO.get();

            Group group = null;

            Iterator<Group> itr = groupsForImport.iterator();

            while (itr.hasNext()) {

                group = itr.next();

                // Truncation and the set and tab mapping sit outside the per-group try, so an
                // exception in them stops the import of all remaining groups, not just this one.
                _cxControl.truncateStrings(group, CxFieldTruncator.Type.Group);

                // Every group takes the target course id, whatever course id it carried in the
                // package.
                group.setCourseId(_courseId);

                Id setId = group.getSetId();
                // Both null and UNSET_ID mean no set, so only a real set id is translated by
                // mapId; the tab id below follows the same rule.
                if (setId != null && !setId.equals(Id.UNSET_ID)) {
                    Container dbContainer = PersistenceServiceFactory.getInstance().getDbPersistenceManager()
                            .getContainer();

                    Id newSetId = _cxControl.getContext().mapId(setId, dbContainer);

                    group.setSetId(newSetId);
                }

                Id tabId = group.getTabId();
                if (tabId != null && !tabId.equals(Id.UNSET_ID)) {
                    Container dbContainer = PersistenceServiceFactory.getInstance().getDbPersistenceManager()
                            .getContainer();

                    Id newTabId = _cxControl.getContext().mapId(tabId, dbContainer);

                    group.setTabId(newTabId);
                }

                try {
                    // Captured before persist, since group.getId() afterwards is taken as the new
                    // id for registerReference.
                    Id oldId = group.getId();

                    persister.persist(group, group.isWithForum());

                    _cxControl.getContext().registerReference(oldId, group.getId());

                    // The tools are saved as returned, with no id remapping here; a null or empty
                    // list skips the DAO entirely.
                    List<AvailableGroupTool> availableGroupTools = group.getAvailableTools(false);
                    if (availableGroupTools != null && availableGroupTools.size() > 0) {
                        AvailableGroupToolDAO agtDao = AvailableGroupToolDAO.get();
                        Iterator<AvailableGroupTool> agtIter = availableGroupTools.iterator();

                        while (agtIter.hasNext()) {
                            agtDao.persist(agtIter.next());
                        }
                    }

                    GroupSignUpSheet wSheet = group.getSignUpSheet();
                    // A group without a sign-up sheet skips this; a sheet is truncated and its
                    // group id mapped with the same null and UNSET_ID check before it is saved.
                    if (wSheet != null) {
                        _cxControl.truncateStrings(wSheet, CxFieldTruncator.Type.GroupSignupSheet);

                        Id groupId = wSheet.getGroupId();
                        if (groupId != null && !groupId.equals(Id.UNSET_ID)) {
                            Container dbContainer = PersistenceServiceFactory.getInstance().getDbPersistenceManager()
                                    .getContainer();

                            Id newGroupId = _cxControl.getContext().mapId(groupId, dbContainer);

                            wSheet.setGroupId(newGroupId);
                        }

                        GroupSignUpSheetDAO.get().persist(wSheet);
                    }
                } catch (Exception e) {
                    if (group != null)
                        _cxControl.logError(e, "groupimmodule.persist.group.error", group.getTitle());
                    else
                        _cxControl.logError(e, "groupimmodule.persist.arecord.error");
                }
            }
        } catch (Exception e) {
            _cxControl.logError(e, "groupimmodule.persist.records.error");
        }
    }
}
