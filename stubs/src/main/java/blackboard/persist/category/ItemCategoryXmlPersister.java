// Stand-in for the host's question category link XML persister: writes question category link beans in the stand-in's XML format.
package blackboard.persist.category;

import blackboard.data.category.ItemCategory;
import blackboard.persist.impl.xml.GenericXmlPersister;

public class ItemCategoryXmlPersister extends GenericXmlPersister<ItemCategory>
{
}
