// Stand-in for the host's course assessment XML loader: reads the stand-in XML format.
package blackboard.persist.assessment;

import blackboard.data.assessment.CourseAssessment;
import blackboard.persist.impl.xml.GenericXmlLoader;

public class CourseAssessmentXmlLoader extends GenericXmlLoader<CourseAssessment>
{
}
