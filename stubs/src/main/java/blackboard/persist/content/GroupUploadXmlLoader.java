// Stand-in for the host's group upload XML loader.
package blackboard.persist.content;

import blackboard.data.content.GroupUpload;
import blackboard.persist.impl.xml.GenericXmlLoader;

public class GroupUploadXmlLoader extends GenericXmlLoader<GroupUpload>
{
}
