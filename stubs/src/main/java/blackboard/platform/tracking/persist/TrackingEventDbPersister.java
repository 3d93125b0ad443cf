// Stand-in for the host's tracking event persister: stores them in the stand-in store.
package blackboard.platform.tracking.persist;

import blackboard.platform.tracking.data.TrackingEvent;
import blackboard.persist.impl.GenericDbPersister;

public class TrackingEventDbPersister extends GenericDbPersister<TrackingEvent>
{
    public TrackingEventDbPersister()
    {
        super(TrackingEvent.class);
    }
}
