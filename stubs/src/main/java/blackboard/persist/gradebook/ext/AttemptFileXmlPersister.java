// Stand-in for the host's attempt file XML persister: writes the stand-in XML format.
package blackboard.persist.gradebook.ext;

import blackboard.data.gradebook.impl.AttemptFile;
import blackboard.persist.impl.xml.GenericXmlPersister;

public class AttemptFileXmlPersister extends GenericXmlPersister<AttemptFile>
{
}
