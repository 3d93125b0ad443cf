package blackboard.apps.cx.event;

import blackboard.util.Counter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * EventHandler that collects statistics for all {@link Component components} for which events are
 * received.
 */
public class StatisticsEventHandler extends BaseEventHandler
{
  /**
   * One counter per component, keyed by the component's equals and hashCode.
   */
  private final Map<Component, Counter> _counters = new HashMap<Component, Counter>();
  
  @Override
  public void start(Component component)
  {
    // A start for a component whose counter is already running is ignored, so nested starts do not
    // restart the timer.
    Counter counter = _counters.get( component );
    if ( counter != null )
    {
      if ( counter.isRunning() )
      {
        return;
      }
    }
    else
    {
      // The counter is created on the first start only.
      counter = new Counter();
      _counters.put( component, counter );
    }
    
    counter.start();
  }

  @Override
  public void stop(Component component)
  {
    // A stop for a component that was never started is ignored.
    Counter counter = _counters.get( component );
    if ( counter != null )
    {
      counter.stop();
    }
  }

  /**
   * Returns the gathered statistics.
   * @return The statistics.
   */
  public Statistics getStatistics()
  {
    return new Statistics(this);
  }

  public static class Statistics
  {
    private Statistics(StatisticsEventHandler handler)
    {
      _handler = handler;
    }
    
    /**
     * Gets the list of components: every {@link ComponentEnum} except
     * {@link ComponentEnum#Total}, followed by any other components for which events
     * have been received.
     * @return All known Components.
     */
    public Iterable<Component> getIndividualComponents()
    {
      List<Component> components = new ArrayList<Component>();
      for ( Component component : ComponentEnum.values() )
      {
        if ( component != ComponentEnum.Total )
        {
          components.add( component );
        }
      }
      // Enum members always come first; other components follow in HashMap order, which is not
      // stable.
      for ( Component component : _handler._counters.keySet() )
      {
        if ( !( component instanceof ComponentEnum ) )
        {
          components.add( component );
        }
      }

      return components;
    }

    /**
     * Gets the time spent on processing a component.
     * @param component The component to get the time for.
     * @return The time spent in seconds, or 0 if no events were received for the component.
     */
    public double getTime(Component component)
    {
      Counter timer = _handler._counters.get( component );
      if ( timer != null )
      {
        // Reports the counter's total seconds; a counter that was never stopped may return a
        // partial figure.
        return timer.getTotalSecs();
      }

      return 0;
    }

    private StatisticsEventHandler _handler = null;
  }
}
