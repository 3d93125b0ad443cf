// Stand-in for the host's content file persister.
package blackboard.persist.content;

import blackboard.data.content.ContentFile;
import blackboard.persist.impl.GenericDbPersister;

public class ContentFileDbPersister extends GenericDbPersister<ContentFile>
{
    public ContentFileDbPersister()
    {
        super(ContentFile.class);
    }
}
