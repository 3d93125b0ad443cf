// Stand-in for the host's content system session. The stand-in content system has no users or
// access lists, so the session holds nothing; an entry is permissionable when it exists.
package com.xythos.security.api;

import blackboard.cms.xythos.XythosUtil;
import com.xythos.storageServer.api.FileSystemEntry;

public class Context
{
    public boolean isEntryPermissionable(FileSystemEntry entry)
    {
        return entry != null && XythosUtil.toFile(entry.getName()).exists();
    }
}
