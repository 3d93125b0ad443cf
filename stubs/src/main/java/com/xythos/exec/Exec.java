// Stand-in for the host's child process: runs the command for real with ProcessBuilder, standard
// error merged into standard output, which is kept for getStdOut().
package com.xythos.exec;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class Exec
{
    private final String[] _command;
    private String _stdOut = "";

    Exec(String[] command)
    {
        _command = command.clone();
    }

    /** Runs the command; when wait, waits for it and returns its exit code (else 0 once started). */
    public int run(boolean wait) throws ExecuteException
    {
        try
        {
            ProcessBuilder builder = new ProcessBuilder(_command).redirectErrorStream(true);
            if (!wait)
            {
                builder.redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
                return 0;
            }
            Process process = builder.start();
            _stdOut = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            return process.waitFor();
        }
        catch (IOException e)
        {
            throw new ExecuteException("Cannot run " + _command[0] + ": " + e.getMessage(), e);
        }
        catch (InterruptedException e)
        {
            Thread.currentThread().interrupt();
            throw new ExecuteException("Interrupted while running " + _command[0], e);
        }
    }

    public String getStdOut()
    {
        return _stdOut;
    }
}
