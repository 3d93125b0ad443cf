// Stand-in for the host's question category link XML loader: reads question category link beans written by ItemCategoryXmlPersister.
package blackboard.persist.category;

import blackboard.data.category.ItemCategory;
import blackboard.persist.impl.xml.GenericXmlLoader;

public class ItemCategoryXmlLoader extends GenericXmlLoader<ItemCategory>
{
}
