// Stand-in for the host's child process factory.
package com.xythos.exec;

public class ExecFactory
{
    public static Exec create(String[] command)
    {
        return new Exec(command);
    }
}
