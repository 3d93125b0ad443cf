// Stand-in for the host's web service client registration; the stand-in's clients carry nothing further.
package blackboard.platform.ws;

public class WsClient
{
    WsClient()
    {
    }
}
