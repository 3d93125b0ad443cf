// Stand-in for the host's question category XML persister: writes question category beans in the stand-in's XML format.
package blackboard.persist.category;

import blackboard.data.category.Category;
import blackboard.persist.impl.xml.GenericXmlPersister;

public class CategoryXmlPersister extends GenericXmlPersister<Category>
{
}
