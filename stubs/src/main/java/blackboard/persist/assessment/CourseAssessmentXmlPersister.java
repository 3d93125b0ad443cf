// Stand-in for the host's course assessment XML persister: writes the stand-in XML format.
package blackboard.persist.assessment;

import blackboard.data.assessment.CourseAssessment;
import blackboard.persist.impl.xml.GenericXmlPersister;

public class CourseAssessmentXmlPersister extends GenericXmlPersister<CourseAssessment>
{
}
