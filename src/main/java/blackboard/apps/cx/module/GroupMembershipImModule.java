/*
 * Imports group memberships: the persister is fetched by name from the control's database
 * persistence manager, then each membership has its course membership and group ids rewritten
 * through the dependency mapping, is persisted on the control's connection, and has its package id
 * registered against its new id. A failure while persisting one membership is logged and the loop
 * moves on.
 */
package blackboard.apps.cx.module;

import blackboard.apps.cx.CxControl;
import blackboard.apps.cx.papi.CxPackageProps;
import blackboard.apps.cx.papi.PackageEntry;
import blackboard.data.course.GroupMembership;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.course.GroupMembershipDbPersister;

import java.util.Iterator;
import java.util.List;

/**
 * Imports group memberships present in the content package.
 *
 */
public class GroupMembershipImModule extends ImModule {

	/**
	 * Constructor.
	 * 
	 * @param cxPackageProps cx package properties
	 * @param cxControl cx control
	 * @param communityCourseId course id
	 */
	public GroupMembershipImModule(CxPackageProps cxPackageProps, CxControl cxControl, Id communityCourseId) {
		super(cxPackageProps, cxControl, communityCourseId);
	}

	/**
	 * Import group memberships that are stored in the package.
	 */
	@Override
	public void doImport(PackageEntry entry) {
		try {
			List<GroupMembership> membershipsForImport = (List<GroupMembership>) entry.getObj();
			BbPersistenceManager bbPm = _cxControl.getDbPm();
			// Looked up once by its registered name and cast; a failed lookup or cast ends the
			// whole import in the outer catch.
			GroupMembershipDbPersister persister = (GroupMembershipDbPersister) bbPm
					.getPersister("GroupMembershipDbPersister");

			GroupMembership groupMembership = null;

			Iterator<GroupMembership> itr = membershipsForImport.iterator();

			while (itr.hasNext()) {
				groupMembership = itr.next();
				// The id remapping sits outside the per-record try, so an exception here stops the
				// remaining memberships rather than skipping only this one.
				groupMembership.setCourseMembershipId(_cxControl.processDependency(groupMembership
						.getCourseMembershipId()));
				groupMembership.setGroupId(_cxControl.processDependency(groupMembership.getGroupId()));

				try {

					Id oldId = groupMembership.getId();

					persister.persist(groupMembership, _cxControl.getConnection());

					_cxControl.getContext().registerReference(oldId, groupMembership.getId());

				} catch (Exception e) {
					_cxControl.logError(e, "groupmemimmodule.persist.arecord.error");
				}
			}
		} catch (Exception e) {
			_cxControl.logError(e, "groupmemimmodule.persist.records.error");
		}
	}
}
