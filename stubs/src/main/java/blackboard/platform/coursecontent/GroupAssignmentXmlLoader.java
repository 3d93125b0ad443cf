// Stand-in for the host's group assignment XML loader.
package blackboard.platform.coursecontent;

import blackboard.persist.impl.xml.GenericXmlLoader;

public class GroupAssignmentXmlLoader extends GenericXmlLoader<GroupAssignment>
{
}
