// Stand-in for the host's availability rule criterion persister.
package blackboard.persist.content.avlrule;

import blackboard.data.content.avlrule.AvailabilityCriteria;
import blackboard.persist.impl.GenericDbPersister;

public class AvailabilityCriteriaDbPersister extends GenericDbPersister<AvailabilityCriteria>
{
    public AvailabilityCriteriaDbPersister()
    {
        super(AvailabilityCriteria.class);
    }
}
