// Stand-in for the host's file system service: real folders under the home folder (logs/, recycle/,
// temp/ with a new folder per getTempDirectory() call) and the file managers of course, gradebook and blog files.
package blackboard.platform.filesystem;

import blackboard.data.course.Course;
import blackboard.persist.DataType;
import blackboard.platform.blog.Blog;
import blackboard.platform.config.ConfigurationServiceFactory;
import blackboard.platform.filesystem.manager.BlogFileManager;
import blackboard.platform.filesystem.manager.CourseFileManager;
import blackboard.platform.filesystem.manager.FileManager;
import blackboard.platform.filesystem.manager.GradebookFileManager;
import blackboard.platform.gradebook2.GradableItem;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class FileSystemService
{
    FileSystemService()
    {
    }

    /** A folder of the home folder, made when missing. */
    public static File getHomeSubDirectory(String name) throws FileSystemException
    {
        File dir = new File(ConfigurationServiceFactory.getInstance().getBlackboardDir(), name);
        if (!dir.isDirectory() && !dir.mkdirs())
        {
            throw new FileSystemException("Cannot create folder " + dir);
        }
        return dir;
    }

    public File getLogsDirectory() throws FileSystemException
    {
        return getHomeSubDirectory("logs");
    }

    public File getRecycleDirectory() throws FileSystemException
    {
        return getHomeSubDirectory("recycle");
    }

    /** A new, empty folder on each call. */
    public File getTempDirectory() throws FileSystemException
    {
        try
        {
            return Files.createTempDirectory(getHomeSubDirectory("temp").toPath(), "tmp").toFile();
        }
        catch (IOException e)
        {
            throw new FileSystemException("Cannot create a temporary folder: " + e.getMessage(), e);
        }
    }

    public FileManager getFileManager(DataType dataType) throws FileSystemException
    {
        if (Course.DATA_TYPE.equals(dataType))
        {
            return new CourseFileManager();
        }
        if (GradableItem.DATA_TYPE.equals(dataType))
        {
            return new GradebookFileManager();
        }
        if (Blog.DATA_TYPE.equals(dataType))
        {
            return new BlogFileManager();
        }
        throw new FileSystemException("The stand-in host has no file manager for " + dataType);
    }
}
