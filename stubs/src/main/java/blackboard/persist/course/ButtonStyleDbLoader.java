// Stand-in for the host's button style loader over the stand-in store.
package blackboard.persist.course;

import blackboard.data.course.ButtonStyle;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.GenericDbLoader;

import java.sql.Connection;
import java.util.Objects;

public class ButtonStyleDbLoader extends GenericDbLoader<ButtonStyle>
{
    public ButtonStyleDbLoader()
    {
        super(ButtonStyle.class);
    }

    public ButtonStyle loadByNameAndShape(String name, String shape, Connection con) throws KeyNotFoundException, PersistenceException
    {
        return loadOne(b -> Objects.equals(b.getName(), name) && Objects.equals(b.getShape(), shape), con, name + "/" + shape);
    }
}
