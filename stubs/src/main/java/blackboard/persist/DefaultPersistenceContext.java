// Stand-in for the host's persistence context: keeps each registered pair both ways.
package blackboard.persist;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class DefaultPersistenceContext implements PersistenceContext
{
    private final Map<Id, List<Id>> _partners = new HashMap<>();

    @Override
    public synchronized void registerReference(Id a, Id b)
    {
        _partners.computeIfAbsent(a, k -> new ArrayList<>()).add(0, b);
        _partners.computeIfAbsent(b, k -> new ArrayList<>()).add(0, a);
    }

    @Override
    public synchronized Id mapId(Id id, Container container)
    {
        for (Id partner : _partners.getOrDefault(id, List.of()))
        {
            if (Objects.equals(partner.getContainer(), container))
            {
                return partner;
            }
        }
        return Id.UNSET_ID;
    }
}
