// Stand-in for the host's configuration service: the home folder and the bb-config.properties settings,
// each overridable by a system property of the same name.
package blackboard.platform.config;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class ConfigurationService
{
    private final Properties _settings = new Properties();
    private File _baseDir;

    ConfigurationService()
    {
        try (InputStream in = ConfigurationService.class.getClassLoader().getResourceAsStream("bb-config.properties"))
        {
            if (in != null)
            {
                _settings.load(in);
            }
        }
        catch (IOException e)
        {
            throw new IllegalStateException("Cannot read bb-config.properties", e);
        }
    }

    public String getBbProperty(String name)
    {
        return System.getProperty(name, _settings.getProperty(name));
    }

    /** Every setting, with the system properties of the same names in force. */
    public Properties getBbProperties()
    {
        Properties all = new Properties();
        for (String name : _settings.stringPropertyNames())
        {
            all.setProperty(name, getBbProperty(name));
        }
        return all;
    }

    public String getBbProperty(String name, String defaultValue)
    {
        String value = getBbProperty(name);
        return value == null || value.isEmpty() ? defaultValue : value;
    }

    /** The home folder of the stand-in host, made with its logs folders on first use. */
    public synchronized File getBlackboardDir()
    {
        if (_baseDir == null)
        {
            File dir = new File(getBbProperty("bbconfig.basedir", "bbhome")).getAbsoluteFile();
            new File(dir, "logs" + File.separator + "content-exchange").mkdirs();
            _baseDir = dir;
        }
        return _baseDir;
    }
}
