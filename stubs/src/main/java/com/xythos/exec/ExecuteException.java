// Stand-in for the host's failure to run a child process.
package com.xythos.exec;

public class ExecuteException extends Exception
{
    public ExecuteException(String msg, Throwable cause)
    {
        super(msg, cause);
    }
}
