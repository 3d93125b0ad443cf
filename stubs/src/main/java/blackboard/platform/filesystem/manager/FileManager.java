// Stand-in for the host's file manager base: every manager keeps a course's files in that course's
// folder, <home>/courses/<courseId>.
package blackboard.platform.filesystem.manager;

import blackboard.platform.filesystem.FileSystemException;
import blackboard.platform.filesystem.FileSystemService;

import java.io.File;

public abstract class FileManager
{
    /** The course's file folder, made when missing. */
    public File getRootDirectory(String courseId) throws FileSystemException
    {
        File dir = new File(FileSystemService.getHomeSubDirectory("courses"), courseId);
        if (!dir.isDirectory() && !dir.mkdirs())
        {
            throw new FileSystemException("Cannot create course folder " + dir);
        }
        return dir;
    }
}
