// Stand-in for the host's availability rule XML persister.
package blackboard.persist.content.avlrule;

import blackboard.data.content.avlrule.AvailabilityRule;
import blackboard.persist.impl.xml.GenericXmlPersister;

public class AvailabilityRuleXmlPersister extends GenericXmlPersister<AvailabilityRule>
{
}
