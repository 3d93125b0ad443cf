// Stand-in for the host's question category XML loader: reads question category beans written by CategoryXmlPersister.
package blackboard.persist.category;

import blackboard.data.category.Category;
import blackboard.persist.impl.xml.GenericXmlLoader;

public class CategoryXmlLoader extends GenericXmlLoader<Category>
{
}
