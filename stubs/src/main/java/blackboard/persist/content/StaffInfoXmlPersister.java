// Stand-in for the host's staff information XML persister.
package blackboard.persist.content;

import blackboard.data.content.StaffInfo;
import blackboard.persist.impl.xml.GenericXmlPersister;

public class StaffInfoXmlPersister extends GenericXmlPersister<StaffInfo>
{
}
