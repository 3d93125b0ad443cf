// Stand-in for the host's notification rule XML loader: reads them from the stand-in's XML format.
package blackboard.ls.ews.service;

import blackboard.ls.ews.NotificationRule;
import blackboard.persist.impl.xml.GenericXmlLoader;

public class NotificationRuleXmlLoader extends GenericXmlLoader<NotificationRule>
{
}
