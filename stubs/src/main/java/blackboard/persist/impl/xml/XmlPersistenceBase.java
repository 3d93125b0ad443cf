// Stand-in base of the XML loaders and persisters: the XML persistence manager that created them.
package blackboard.persist.impl.xml;

import blackboard.persist.BbPersistenceManager;
import blackboard.persist.XmlContainer;

public abstract class XmlPersistenceBase
{
    private BbPersistenceManager _pm;

    public void setPersistenceManager(BbPersistenceManager pm)
    {
        _pm = pm;
    }

    public void init(BbPersistenceManager pm, String appVersion)
    {
        setPersistenceManager(pm);
    }

    protected XmlCodec getCodec()
    {
        return _pm == null ? new XmlCodec(null, XmlContainer.getDefaultInstance()) : new XmlCodec(_pm.getContext(), _pm.getContainer());
    }
}
