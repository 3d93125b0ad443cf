// Stand-in for the host's stopwatch: adds up the time between each start and stop.
package blackboard.util;

public class Counter
{
    private long _totalNanos;
    private long _startedAt = -1;

    public void start()
    {
        if (_startedAt < 0)
        {
            _startedAt = System.nanoTime();
        }
    }

    public void stop()
    {
        if (_startedAt >= 0)
        {
            _totalNanos += System.nanoTime() - _startedAt;
            _startedAt = -1;
        }
    }

    public boolean isRunning()
    {
        return _startedAt >= 0;
    }

    /** Seconds counted so far, including a running interval. */
    public double getTotalSecs()
    {
        long running = _startedAt >= 0 ? System.nanoTime() - _startedAt : 0;
        return (_totalNanos + running) / 1e9;
    }
}
