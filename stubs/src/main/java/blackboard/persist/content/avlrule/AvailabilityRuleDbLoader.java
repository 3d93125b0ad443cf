// Stand-in for the host's availability rule loader: a course's rules are those of its content; a heavy load
// brings each rule's criteria (by RuleId) with their group and user entries (by CriteriaId).
package blackboard.persist.content.avlrule;

import blackboard.data.content.Content;
import blackboard.data.content.avlrule.ACLCriteria;
import blackboard.data.content.avlrule.ACLGroupPredicate;
import blackboard.data.content.avlrule.ACLUserPredicate;
import blackboard.data.content.avlrule.AvailabilityCriteria;
import blackboard.data.content.avlrule.AvailabilityRule;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.content.CourseObjects;
import blackboard.persist.impl.DbStore;
import blackboard.persist.impl.GenericDbLoader;
import blackboard.persist.impl.mapping.DbObjectMap;

import java.sql.Connection;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

public class AvailabilityRuleDbLoader extends GenericDbLoader<AvailabilityRule>
{
    public AvailabilityRuleDbLoader()
    {
        super(AvailabilityRule.class);
    }

    public List<AvailabilityRule> loadByCourseId(Id courseId, boolean heavy, Connection con) throws PersistenceException
    {
        Set<Id> contents = CourseObjects.idsOf(Content.class, courseId, con);
        List<AvailabilityRule> rules = loadWhere(rule -> contents.contains(rule.getContentId()), con);
        if (heavy)
        {
            List<AvailabilityCriteria> criteria = DbStore.loadAll(new DbObjectMap(AvailabilityCriteria.class), con);
            List<ACLGroupPredicate> groups = DbStore.loadAll(new DbObjectMap(ACLGroupPredicate.class), con);
            List<ACLUserPredicate> users = DbStore.loadAll(new DbObjectMap(ACLUserPredicate.class), con);
            for (AvailabilityCriteria crit : criteria)
            {
                if (crit instanceof ACLCriteria)
                {
                    ACLCriteria acl = (ACLCriteria) crit;
                    acl.setGroupPredicates(groups.stream().filter(p -> p.getCriteriaId().equals(crit.getId())).collect(Collectors.toList()));
                    acl.setUserPredicates(users.stream().filter(p -> p.getCriteriaId().equals(crit.getId())).collect(Collectors.toList()));
                }
            }
            for (AvailabilityRule rule : rules)
            {
                rule.setAvailabilityCriteria(criteria.stream().filter(c -> c.getRuleId().equals(rule.getId())).collect(Collectors.toList()));
            }
        }
        return rules;
    }
}
