// Stand-in for the host's question API: a stored QTI item, loaded by id.
package blackboard.apis.assessment;

import blackboard.data.qti.asi.AsiObject;
import blackboard.data.qti.asi.item.Item;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.qti.asi.AsiObjectDbLoader;

public class QuestionWrapper
{
    private final Item _item;

    private QuestionWrapper(Item item)
    {
        _item = item;
    }

    public static QuestionWrapper loadById(Id id) throws PersistenceException
    {
        AsiObject obj = new AsiObjectDbLoader().loadById(id);
        if (!(obj.getData() instanceof Item))
        {
            throw new PersistenceException("The QTI object " + id.toExternalString() + " is not a question");
        }
        Item item = (Item) obj.getData();
        item.setAsiWrapper(obj);
        return new QuestionWrapper(item);
    }

    /** The question, with its stored object as wrapper. */
    public Item getItem()
    {
        return _item;
    }

    public void setPointValue(float value)
    {
        _item.setPointValue(value);
    }
}
