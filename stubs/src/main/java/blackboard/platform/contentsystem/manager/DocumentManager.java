// Stand-in for the host's document manager: files of the stand-in content system by path or file id.
package blackboard.platform.contentsystem.manager;

import blackboard.cms.xythos.XythosUtil;
import blackboard.platform.contentsystem.data.ResourceFile;

import java.io.File;
import java.io.FileNotFoundException;

public class DocumentManager implements IDocumentManager
{
    public ResourceFile loadFile(String name) throws FileNotFoundException
    {
        String path = XythosUtil.resolvePath(name);
        File file = path == null ? null : XythosUtil.toFile(path);
        if (file == null || !file.isFile())
        {
            throw new FileNotFoundException("No content system file " + name);
        }
        return new ResourceFile(file);
    }
}
