// Stand-in for the host's group attempt file XML persister: writes the stand-in XML format.
package blackboard.platform.gradebook2.integration;

import blackboard.persist.impl.xml.GenericXmlPersister;
import blackboard.platform.gradebook2.GroupAttemptFile;

public class GroupAttemptFileXmlPersister extends GenericXmlPersister<GroupAttemptFile>
{
}
