// Stand-in for the host's staff information XML loader.
package blackboard.persist.content;

import blackboard.data.content.StaffInfo;
import blackboard.persist.impl.xml.GenericXmlLoader;

public class StaffInfoXmlLoader extends GenericXmlLoader<StaffInfo>
{
}
