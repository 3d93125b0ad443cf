// Stand-in for the host's outcome definition loader: the older view of a course's grade columns, made from the
// gradable items in the stand-in store (same key, outcome definition data type).
package blackboard.persist.gradebook.impl;

import blackboard.base.BbEnum;
import blackboard.data.gradebook.impl.OutcomeDefinition;
import blackboard.persist.Id;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.platform.gradebook2.GradableItem;
import blackboard.platform.gradebook2.impl.GradableItemDAO;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

public class OutcomeDefinitionDbLoader implements Loader
{
    public static final class Order extends BbEnum
    {
        private Order(String name) { super(name); }

        /** By column position. */
        public static final Order DEFAULT = new Order("DEFAULT");
    }

    public List<OutcomeDefinition> loadByCourseId(Id courseId, Order order, Connection con) throws PersistenceException
    {
        List<OutcomeDefinition> result = new ArrayList<>();
        for (GradableItem item : GradableItemDAO.get().getGradableItemByCourse(courseId))
        {
            OutcomeDefinition definition = new OutcomeDefinition();
            definition.getBbAttributes().getValues().putAll(item.getBbAttributes().getValues());
            definition.setId(Id.generateId(OutcomeDefinition.DATA_TYPE, item.getId().getPk1()));
            result.add(definition);
        }
        return result;
    }
}
