// Stand-in for the host's notification rule status XML loader: reads them from the stand-in's XML format.
package blackboard.ls.ews.service;

import blackboard.ls.ews.CourseMembershipRuleStatus;
import blackboard.persist.impl.xml.GenericXmlLoader;

public class CourseMembershipRuleStatusXmlLoader extends GenericXmlLoader<CourseMembershipRuleStatus>
{
}
