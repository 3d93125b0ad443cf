// Stand-in for the host's question category persister over the stand-in store.
package blackboard.persist.category;

import blackboard.data.category.Category;
import blackboard.persist.impl.GenericDbPersister;

public class CategoryDbPersister extends GenericDbPersister<Category>
{
    public CategoryDbPersister()
    {
        super(Category.class);
    }
}
