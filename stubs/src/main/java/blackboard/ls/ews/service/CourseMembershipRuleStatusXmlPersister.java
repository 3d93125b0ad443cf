// Stand-in for the host's notification rule status XML persister: writes them in the stand-in's XML format.
package blackboard.ls.ews.service;

import blackboard.ls.ews.CourseMembershipRuleStatus;
import blackboard.persist.impl.xml.GenericXmlPersister;

public class CourseMembershipRuleStatusXmlPersister extends GenericXmlPersister<CourseMembershipRuleStatus>
{
}
