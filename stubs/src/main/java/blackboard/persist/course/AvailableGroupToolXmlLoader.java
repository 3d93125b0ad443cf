// Stand-in for the host's available group tool XML loader: reads available group tool beans written by AvailableGroupToolXmlPersister.
package blackboard.persist.course;

import blackboard.data.course.AvailableGroupTool;
import blackboard.persist.impl.xml.GenericXmlLoader;

public class AvailableGroupToolXmlLoader extends GenericXmlLoader<AvailableGroupTool>
{
}
