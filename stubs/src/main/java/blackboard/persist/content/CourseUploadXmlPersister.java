// Stand-in for the host's course upload XML persister.
package blackboard.persist.content;

import blackboard.data.content.CourseUpload;
import blackboard.persist.impl.xml.GenericXmlPersister;

public class CourseUploadXmlPersister extends GenericXmlPersister<CourseUpload>
{
}
