// Stand-in for the host's content system mover: moves each course's (or organization's) content
// system folder to <dir>/<courseId> in the stand-in content system; the files keep their ids.
package blackboard.cms.cxutil;

import blackboard.cms.xythos.XythosUtil;
import blackboard.cms.xythos.impl.XythosData;
import blackboard.platform.log.LogService;
import blackboard.platform.log.LogServiceFactory;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

public class CSFileMover
{
    public static void moveFiles(List<String> courseIds, String dir) throws IOException
    {
        if (dir == null || dir.trim().isEmpty())
        {
            throw new IOException("No content system folder to move the course files to");
        }
        for (String courseId : courseIds)
        {
            String from = XythosData.Courses.getTLDName() + "/" + courseId;
            if (!XythosUtil.toFile(from).isDirectory())
            {
                from = XythosData.Orgs.getTLDName() + "/" + courseId;
            }
            File source = XythosUtil.toFile(from);
            if (!source.isDirectory())
            {
                LogServiceFactory.getInstance().logWarning("No content system folder for course " + courseId);
                continue;
            }
            String to = XythosUtil.removeExtraSlashes(dir + "/" + courseId);
            File target = XythosUtil.toFile(to);
            if (target.exists())
            {
                throw new IOException("Content system folder " + to + " exists already");
            }
            target.getParentFile().mkdirs();
            Files.move(source.toPath(), target.toPath());
            XythosUtil.movePaths(from, to);
            LogServiceFactory.getInstance().log("Moved content system folder " + from + " to " + to,
                    LogService.Verbosity.INFORMATION);
        }
    }
}
