package blackboard.apps.cx.module;

import blackboard.apps.cx.CxControl;
import blackboard.apps.cx.papi.CxPackage;
import blackboard.apps.cx.papi.PackageEntry;
import blackboard.platform.tracking.data.TrackingEvent;

import java.util.List;

/**
 * This class is responsible for exporting tracking data out of the RDBMS
 *
 */
public class TrackingEventExModule extends ExModule
{
    /**
     * Constructor.
     *
     * @param cxPackage CxPackage
     * @param cxControl CxControl
     */
    public TrackingEventExModule(CxPackage cxPackage, CxControl cxControl)
    {
        super(cxPackage, cxControl);
    }

    /* (non-Javadoc)
     * @see blackboard.apps.cx.module.ExModule#doExport(java.lang.Object)
     */
    @SuppressWarnings("unchecked")
	public PackageEntry doExport(Object object)
    {
        PackageEntry entry = null;

        try
        {
            List<TrackingEvent> list = (List<TrackingEvent>)object;
            entry = _cxPackage.setTrackingEvents(list);
        }
        catch (Exception e)
        {
            _cxControl.logError(e, "trackingexmodule.persist.error");
        }

        return entry;
    }
}
