/*
 * Exports group assignments only when the configuration includes the group area; otherwise a
 * warning is logged and null is returned without touching the package. When included, the object
 * is cast to a list and added through addGroupContent, whose entry is returned.
 */
package blackboard.apps.cx.module;

import blackboard.apps.cx.CxConfig;
import blackboard.apps.cx.CxControl;
import blackboard.apps.cx.papi.CxPackage;
import blackboard.apps.cx.papi.PackageEntry;
import blackboard.platform.coursecontent.GroupAssignment;

import java.util.List;

/**
 * Exports {@link GroupAssignment}s for the package.
 */
public class GroupContentExModule extends ExModule {

    /**
     * Constructor.
     * 
     * @param cxPackage
     * @param cxControl
     */
    public GroupContentExModule(CxPackage cxPackage, CxControl cxControl) {
        super(cxPackage, cxControl);
    }

    @Override
    public PackageEntry doExport(Object obj) {

        PackageEntry entry = null;
        List<GroupAssignment> groupAssignments = null;

        try {
            if (!_cxControl.getCxConfig().shouldInclude(CxConfig.Area.GROUP)) {
                _cxControl.logWarning("groupcontentexmodule.not.exported");
                return null;
            }
            
            groupAssignments = (List<GroupAssignment>) obj;

            entry = _cxPackage.addGroupContent(groupAssignments);
        } catch (Exception e) {
            _cxControl.logError(e, "groupcontentexmodule.persist.error");
        }

        // Null here means either the area was excluded or the cast or addGroupContent threw and
        // was logged.
        return entry;
    }
}
