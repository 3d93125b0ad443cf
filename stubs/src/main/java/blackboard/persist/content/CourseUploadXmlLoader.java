// Stand-in for the host's course upload XML loader.
package blackboard.persist.content;

import blackboard.data.content.CourseUpload;
import blackboard.persist.impl.xml.GenericXmlLoader;

public class CourseUploadXmlLoader extends GenericXmlLoader<CourseUpload>
{
}
