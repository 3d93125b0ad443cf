// Stand-in for the host's user XML persister: writes user beans in the stand-in's XML format.
package blackboard.persist.user;

import blackboard.data.user.User;
import blackboard.persist.impl.xml.GenericXmlPersister;

public class UserXmlPersister extends GenericXmlPersister<User>
{
}
