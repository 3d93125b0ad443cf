// Stand-in for the host's private document store: the private documents of a course live in the
// stand-in content system under /internal/courses/<courseId>/, at the same relative location
// (e.g. "content/_12_1/embedded") as in the course's file folder.
package blackboard.platform.contentsystem.manager;

import blackboard.cms.xythos.XythosUtil;
import blackboard.data.course.Course;
import blackboard.persist.PersistenceException;
import blackboard.platform.contentsystem.data.ResourceFile;
import blackboard.platform.contentsystem.data.ResourceFolder;
import blackboard.util.FileUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

public class PrivateDocumentManager implements IDocumentManager
{
    private static String toPath(Course course, String location)
    {
        return XythosUtil.removeExtraSlashes("/internal/courses/" + course.getCourseId() + "/"
                + (location == null ? "" : location));
    }

    public boolean resourceExists(Course course, String location)
    {
        return XythosUtil.toFile(toPath(course, location)).exists();
    }

    public ResourceFolder loadFolder(Course course, String location) throws PersistenceException
    {
        String path = toPath(course, location);
        File[] children = XythosUtil.toFile(path).listFiles();
        if (children == null)
        {
            throw new PersistenceException("No private folder " + location + " in course " + course.getCourseId());
        }
        List<String> listing = new ArrayList<>();
        for (File child : children)
        {
            listing.add(path + "/" + child.getName());
        }
        return new ResourceFolder(listing);
    }

    public ResourceFile loadFile(Course course, String location) throws PersistenceException
    {
        File file = XythosUtil.toFile(toPath(course, location));
        if (!file.isFile())
        {
            throw new PersistenceException("No private document " + location + " in course " + course.getCourseId());
        }
        return new ResourceFile(file);
    }

    /** Stores the stream as folder/name, replacing a file of that name (the only handling the callers ask for). */
    public ResourceFile createFile(Course course, String folder, String name, InputStream contents,
            DuplicateFileHandling duplicateHandling, Object unused) throws PersistenceException
    {
        File dir = XythosUtil.toFile(toPath(course, folder));
        File file = new File(dir, name);
        try (InputStream in = contents)
        {
            dir.mkdirs();
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        catch (IOException e)
        {
            throw new PersistenceException("Cannot store private document " + name + ": " + e.getMessage(), e);
        }
        return new ResourceFile(file);
    }

    /** Copies the course's private folder at the location (when there is one) into a local folder. */
    public void copyToLocalResources(Course course, String location, File targetDir) throws IOException
    {
        File source = XythosUtil.toFile(toPath(course, location));
        if (source.isDirectory())
        {
            FileUtil.copyDirectory(source, targetDir);
        }
    }

    /** Copies a local file or folder into the private documents, at its path relative to the base folder. */
    public void copyToPrivateResources(Course course, File baseDir, File source) throws IOException
    {
        String rel = FileUtil.getRelativePathName(baseDir, source).replace(File.separatorChar, '/');
        File target = XythosUtil.toFile(toPath(course, rel));
        if (source.isDirectory())
        {
            FileUtil.copyDirectory(source, target);
        }
        else
        {
            FileUtil.copyFile(source, target);
        }
    }
}
