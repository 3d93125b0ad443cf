// Stand-in for the host's extended content system service: the document, private document and metadata managers.
package blackboard.platform.contentsystem.service;

import blackboard.platform.contentsystem.manager.DocumentManagerEx;
import blackboard.platform.contentsystem.manager.MetadataManager;
import blackboard.platform.contentsystem.manager.PrivateDocumentManager;

public class ContentSystemServiceEx
{
    public DocumentManagerEx getDocumentManagerEx()
    {
        return new DocumentManagerEx();
    }

    public PrivateDocumentManager getPrivateDocumentManager()
    {
        return new PrivateDocumentManager();
    }

    public MetadataManager getMetadataManager()
    {
        return new MetadataManager();
    }
}
