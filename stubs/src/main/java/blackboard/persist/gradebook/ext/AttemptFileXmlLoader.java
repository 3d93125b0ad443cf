// Stand-in for the host's attempt file XML loader: reads the stand-in XML format.
package blackboard.persist.gradebook.ext;

import blackboard.data.gradebook.impl.AttemptFile;
import blackboard.persist.impl.xml.GenericXmlLoader;

public class AttemptFileXmlLoader extends GenericXmlLoader<AttemptFile>
{
}
