// Stand-in for the host's question category link persister over the stand-in store.
package blackboard.persist.category;

import blackboard.data.category.ItemCategory;
import blackboard.persist.impl.GenericDbPersister;

public class ItemCategoryDbPersister extends GenericDbPersister<ItemCategory>
{
    public ItemCategoryDbPersister()
    {
        super(ItemCategory.class);
    }
}
