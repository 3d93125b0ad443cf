// Stand-in for the host's user XML loader: reads user beans written by UserXmlPersister.
package blackboard.persist.user;

import blackboard.data.user.User;
import blackboard.persist.impl.xml.GenericXmlLoader;

public class UserXmlLoader extends GenericXmlLoader<User>
{
}
