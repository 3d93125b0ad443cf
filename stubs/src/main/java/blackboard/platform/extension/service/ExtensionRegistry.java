// Stand-in for the host's extension registry: reads extensions.properties from the class path (one line per
// extension point, value = comma-separated class names) and makes a new instance of each named class.
package blackboard.platform.extension.service;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Properties;

public class ExtensionRegistry
{
    private final Properties _points = new Properties();

    ExtensionRegistry()
    {
        try (InputStream in = ExtensionRegistry.class.getClassLoader().getResourceAsStream("extensions.properties"))
        {
            if (in != null)
            {
                _points.load(in);
            }
        }
        catch (IOException e)
        {
            throw new IllegalStateException("Cannot read extensions.properties", e);
        }
    }

    /** New instances of the classes registered for the point, in the order listed; empty when none are. */
    @SuppressWarnings("unchecked")
    public <T> Collection<T> getExtensions(String pointId)
    {
        List<T> result = new ArrayList<>();
        for (String name : _points.getProperty(pointId, "").split(","))
        {
            if (name.isBlank())
            {
                continue;
            }
            try
            {
                result.add((T) Class.forName(name.trim()).getDeclaredConstructor().newInstance());
            }
            catch (ReflectiveOperationException e)
            {
                throw new IllegalStateException("Cannot create extension " + name.trim() + " of " + pointId, e);
            }
        }
        return result;
    }
}
