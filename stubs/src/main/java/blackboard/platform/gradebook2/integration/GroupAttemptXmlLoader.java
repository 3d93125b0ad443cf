// Stand-in for the host's group attempt XML loader: reads the stand-in XML format.
package blackboard.platform.gradebook2.integration;

import blackboard.persist.impl.xml.GenericXmlLoader;
import blackboard.platform.gradebook2.GroupAttempt;

public class GroupAttemptXmlLoader extends GenericXmlLoader<GroupAttempt>
{
}
