// Stand-in for the host's group upload XML persister.
package blackboard.persist.content;

import blackboard.data.content.GroupUpload;
import blackboard.persist.impl.xml.GenericXmlPersister;

public class GroupUploadXmlPersister extends GenericXmlPersister<GroupUpload>
{
}
