// Stand-in for the host's QTI assessment XML loader: reads an assessment tree in the stand-in XML format.
package blackboard.persist.assessment;

import blackboard.data.qti.asi.assessment.Assessment;
import blackboard.persist.impl.xml.GenericXmlLoader;

public class AssessmentXmlLoader extends GenericXmlLoader<Assessment>
{
}
