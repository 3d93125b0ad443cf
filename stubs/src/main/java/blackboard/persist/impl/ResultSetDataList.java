// Stand-in for the host's list backed by an open result set. The stand-in's loaders read all rows
// at once, so the list holds them already and close() has nothing left to release.
package blackboard.persist.impl;

import blackboard.persist.DataList;

import java.util.ArrayList;
import java.util.Collection;

public class ResultSetDataList<T> extends ArrayList<T> implements DataList<T>
{
    public ResultSetDataList(Collection<? extends T> rows)
    {
        super(rows);
    }

    public void close()
    {
    }
}
