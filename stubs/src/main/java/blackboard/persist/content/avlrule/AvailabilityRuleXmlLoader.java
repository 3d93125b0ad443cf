// Stand-in for the host's availability rule XML loader.
package blackboard.persist.content.avlrule;

import blackboard.data.content.avlrule.AvailabilityRule;
import blackboard.persist.impl.xml.GenericXmlLoader;

public class AvailabilityRuleXmlLoader extends GenericXmlLoader<AvailabilityRule>
{
}
