// Stand-in for the host's membership criterion group entry persister.
package blackboard.persist.content.avlrule;

import blackboard.data.content.avlrule.ACLGroupPredicate;
import blackboard.persist.impl.GenericDbPersister;

public class ACLGroupPredicateDbPersister extends GenericDbPersister<ACLGroupPredicate>
{
    public ACLGroupPredicateDbPersister()
    {
        super(ACLGroupPredicate.class);
    }
}
