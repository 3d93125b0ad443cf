// Stand-in for the host's notification rule XML persister: writes them in the stand-in's XML format.
package blackboard.ls.ews.service;

import blackboard.ls.ews.NotificationRule;
import blackboard.persist.impl.xml.GenericXmlPersister;

public class NotificationRuleXmlPersister extends GenericXmlPersister<NotificationRule>
{
}
