// Stand-in for the host's membership criterion: the content shows to the listed groups and users.
package blackboard.data.content.avlrule;

import java.util.ArrayList;
import java.util.List;

public class ACLCriteria extends AvailabilityCriteria
{
    public ACLCriteria()
    {
        setGroupPredicates(new ArrayList<>());
        setUserPredicates(new ArrayList<>());
    }

    @SuppressWarnings("unchecked")
    public List<ACLGroupPredicate> getGroupPredicates() { return (List<ACLGroupPredicate>) _bbAttributes.getObject("GroupPredicates"); }
    public void setGroupPredicates(List<ACLGroupPredicate> value) { _bbAttributes.setObject("GroupPredicates", value); }
    @SuppressWarnings("unchecked")
    public List<ACLUserPredicate> getUserPredicates() { return (List<ACLUserPredicate>) _bbAttributes.getObject("UserPredicates"); }
    public void setUserPredicates(List<ACLUserPredicate> value) { _bbAttributes.setObject("UserPredicates", value); }
}
