// Stand-in for the host's group assignment XML persister.
package blackboard.platform.coursecontent;

import blackboard.persist.impl.xml.GenericXmlPersister;

public class GroupAssignmentXmlPersister extends GenericXmlPersister<GroupAssignment>
{
}
