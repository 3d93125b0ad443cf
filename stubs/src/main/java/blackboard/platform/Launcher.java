// Stand-in for the host's launcher: makes the home folder, then runs a host application
// (init, execute, print the result code) the way the host's command-line tools do.
package blackboard.platform;

import blackboard.base.InitializationException;
import blackboard.platform.config.ConfigurationService;
import blackboard.platform.config.ConfigurationServiceFactory;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

public class Launcher
{
    public static void main(String[] args) throws Exception
    {
        if (args.length == 0)
        {
            System.err.println("Usage: Launcher <class> <args...>");
            System.exit(1);
        }
        ConfigurationService config = ConfigurationServiceFactory.getInstance();
        writeToolScript(config.getBlackboardDir());
        Object target = Class.forName(args[0]).getDeclaredConstructor().newInstance();
        String[] rest = Arrays.copyOfRange(args, 1, args.length);
        System.exit(runApplication((Application) target, config, rest) == ResultCode.SUCCESS ? 0 : 1);
    }

    static ResultCode runApplication(Application app, ConfigurationService config, String[] args)
    {
        try
        {
            app.init(config, args);
        }
        catch (InitializationException e)
        {
            System.out.println(e.getMessage());
            return ResultCode.FAILURE;
        }
        ResultCode result = app.execute();
        System.out.println(result);
        return result;
    }

    /** The host's command-line tool, which the timer task runs as a child process: this launcher with Cx. */
    private static void writeToolScript(File home) throws IOException
    {
        File script = new File(home, "apps/content-exchange/bin/content-exchange.sh");
        if (script.exists())
        {
            return;
        }
        script.getParentFile().mkdirs();
        String java = new File(System.getProperty("java.home"), "bin/java").getAbsolutePath();
        Files.writeString(script.toPath(), "#!/bin/sh\n"
                + "# Stand-in for the host's content exchange tool: runs the launcher with Cx, dropping -B and -V.\n"
                + "args=\"\"\nwhile [ $# -gt 0 ]; do\n  case \"$1\" in\n    -B|-V) shift 2 ;;\n"
                + "    *) args=\"$args '$1'\"; shift ;;\n  esac\ndone\n"
                + "eval exec \"'" + java + "'\" -Dbbconfig.basedir=\"'" + home.getAbsolutePath() + "'\" -cp \"'"
                + System.getProperty("java.class.path") + "'\" blackboard.platform.Launcher blackboard.apps.cx.Cx $args\n");
        script.setExecutable(true);
    }
}
