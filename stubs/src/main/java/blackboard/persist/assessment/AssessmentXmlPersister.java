// Stand-in for the host's QTI assessment XML persister: writes an assessment tree in the stand-in XML format.
package blackboard.persist.assessment;

import blackboard.data.qti.asi.assessment.Assessment;
import blackboard.persist.impl.xml.GenericXmlPersister;

public class AssessmentXmlPersister extends GenericXmlPersister<Assessment>
{
}
