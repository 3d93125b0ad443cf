/*
 * Hands out identifiers made of a short prefix and a per-prefix counter: the first item id is
 * "itm00001", the next "itm00002", while resource ids count on their own from "res00001".
 */
package blackboard.apps.cx.bb.manifest;

import java.util.HashMap;
import java.util.Map;

public class IdCreator {
    
    private final Map<String, Integer> _mapIds = new HashMap<String, Integer>();
    
    private static final String MANIFEST = "man";
    private static final String ORGANIZATION = "toc";
    private static final String ITEM = "itm";
    private static final String RESOURCE = "res";
    
    /**
     * %05d pads to five digits but grows past 99999, so 100000 prints with six.
     */
    private static final String ID_FORMAT = "%s%05d";
    
    public IdCreator()
    {
        super();
    }
    
    public String createManifestId()
    {
        return createUniqueId(MANIFEST);
    }
    public String createOrgId()
    {
        return createUniqueId(ORGANIZATION);
    }
    public String createItemId()
    {
        return createUniqueId(ITEM);
    }
    
    public String createResourceId()
    {
        return createUniqueId(RESOURCE);
    }
    
    private String createUniqueId(String strPrepend)
    {
        int newId = 0;
        // Read and increment share one lock, so concurrent callers on one instance never get the
        // same number; counters belong to the instance, so two IdCreators repeat ids.
        synchronized(_mapIds)
        {
            Integer currentId = _mapIds.get(strPrepend);
            if( currentId == null) currentId = 0;
            newId = currentId.intValue() + 1;
            
            _mapIds.put(strPrepend, newId);
        }
        return String.format( ID_FORMAT, strPrepend, newId);
    }
    
    
}
