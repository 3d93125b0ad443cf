// Stand-in for the host's membership criterion user entry persister.
package blackboard.persist.content.avlrule;

import blackboard.data.content.avlrule.ACLUserPredicate;
import blackboard.persist.impl.GenericDbPersister;

public class ACLUserPredicateDbPersister extends GenericDbPersister<ACLUserPredicate>
{
    public ACLUserPredicateDbPersister()
    {
        super(ACLUserPredicate.class);
    }
}
