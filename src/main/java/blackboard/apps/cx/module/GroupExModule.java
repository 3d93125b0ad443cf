/*
 * Exports course groups by casting the given object to a list and passing it to the package's
 * setGroups, returning the resulting entry.
 */
package blackboard.apps.cx.module;

import blackboard.apps.cx.CxControl;
import blackboard.apps.cx.papi.CxPackage;
import blackboard.apps.cx.papi.PackageEntry;
import blackboard.data.course.Group;

import java.util.List;

/**
 * Exports course groups.
 *
 */
public class GroupExModule extends ExModule {
    /**
     * Constructor.
     * 
     * @param cxPackage
     * @param cxControl
     */
    public GroupExModule(final CxPackage cxPackage, final CxControl cxControl) {
        super(cxPackage, cxControl);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public PackageEntry doExport(final Object obj) {
        // Stays null when the cast or setGroups throws; the error is logged and null reaches the
        // caller.
        PackageEntry entry = null;
        try {
            final List<Group> groups = (List<Group>) obj;
            entry = _cxPackage.setGroups(groups);
        } catch (final Exception e) {
            _cxControl.logError(e, "groupexmodule.persist.error");
        }
        return entry;
    }
}
