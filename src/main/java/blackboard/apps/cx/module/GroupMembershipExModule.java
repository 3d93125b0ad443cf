/*
 * Exports group memberships by casting the object to a list and handing it to the package's
 * setGroupMemberships; the entry is returned, or null after a logged error if the cast or call
 * throws.
 */
package blackboard.apps.cx.module;

import blackboard.apps.cx.CxControl;
import blackboard.apps.cx.papi.CxPackage;
import blackboard.apps.cx.papi.PackageEntry;
import blackboard.data.course.GroupMembership;

import java.util.List;

/**
 * Exports group memberships.
 *
 */
public class GroupMembershipExModule extends ExModule {

    /**
     * Constructor.
     * @param cxPackage
     * @param cxControl
     */
    public GroupMembershipExModule(final CxPackage cxPackage, final CxControl cxControl) {
        super(cxPackage, cxControl);
    }

    @Override
    public PackageEntry doExport(final Object obj) {
        // Starts null so any failure below returns null.
        PackageEntry entry = null;
        try {
            final List<GroupMembership> memberships = (List<GroupMembership>) obj;
            entry = _cxPackage.setGroupMemberships(memberships);
        } catch (final Exception e) {
            _cxControl.logError(e, "groupmemexmodule.persist.error");
        }
        return entry;
    }
}
