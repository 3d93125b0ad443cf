// Stand-in for the host's content system service.
package blackboard.platform.contentsystem.service;

import blackboard.platform.contentsystem.manager.DocumentManager;

public class ContentSystemService
{
    public DocumentManager getDocumentManager()
    {
        return new DocumentManager();
    }
}
