// Stand-in for the host's available group tool XML persister: writes available group tool beans in the stand-in's XML format.
package blackboard.persist.course;

import blackboard.data.course.AvailableGroupTool;
import blackboard.persist.impl.xml.GenericXmlPersister;

public class AvailableGroupToolXmlPersister extends GenericXmlPersister<AvailableGroupTool>
{
}
