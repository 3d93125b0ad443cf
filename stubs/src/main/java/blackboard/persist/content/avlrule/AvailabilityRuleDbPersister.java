// Stand-in for the host's availability rule persister.
package blackboard.persist.content.avlrule;

import blackboard.data.content.avlrule.AvailabilityRule;
import blackboard.persist.impl.GenericDbPersister;

public class AvailabilityRuleDbPersister extends GenericDbPersister<AvailabilityRule>
{
    public AvailabilityRuleDbPersister()
    {
        super(AvailabilityRule.class);
    }
}
