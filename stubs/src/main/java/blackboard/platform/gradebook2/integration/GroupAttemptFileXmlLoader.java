// Stand-in for the host's group attempt file XML loader: reads the stand-in XML format.
package blackboard.platform.gradebook2.integration;

import blackboard.persist.impl.xml.GenericXmlLoader;
import blackboard.platform.gradebook2.GroupAttemptFile;

public class GroupAttemptFileXmlLoader extends GenericXmlLoader<GroupAttemptFile>
{
}
