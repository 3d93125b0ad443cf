// Stand-in for the host's location helper: a file's path relative to its course's file folder.
package blackboard.platform.filesystem;

import blackboard.persist.PersistenceException;
import blackboard.platform.filesystem.manager.CourseFileManager;

import java.io.File;
import java.nio.file.Path;

public class LocationUtil
{
    /** The '/'-separated path of the file under the course folder. */
    public static String getRelativeLink(String courseId, File file) throws PersistenceException
    {
        try
        {
            Path root = new CourseFileManager().getRootDirectory(courseId).getAbsoluteFile().toPath().normalize();
            Path path = file.getAbsoluteFile().toPath().normalize();
            if (!path.startsWith(root))
            {
                throw new PersistenceException(file + " is not in the folder of course " + courseId);
            }
            return root.relativize(path).toString().replace(File.separatorChar, '/');
        }
        catch (FileSystemException e)
        {
            throw new PersistenceException(e.getMessage(), e);
        }
    }
}
