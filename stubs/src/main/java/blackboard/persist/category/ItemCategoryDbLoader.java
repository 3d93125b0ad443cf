// Stand-in for the host's question category link loader over the stand-in store.
package blackboard.persist.category;

import blackboard.data.category.ItemCategory;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.GenericDbLoader;

import java.util.List;

public class ItemCategoryDbLoader extends GenericDbLoader<ItemCategory>
{
    public ItemCategoryDbLoader()
    {
        super(ItemCategory.class);
    }

    public List<ItemCategory> loadByQuestionId(Id questionId) throws PersistenceException
    {
        return loadWhere("QuestionId", questionId, null);
    }
}
