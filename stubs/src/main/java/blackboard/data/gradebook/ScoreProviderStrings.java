// Stand-in for the host's score provider handles of grade columns.
package blackboard.data.gradebook;

public final class ScoreProviderStrings
{
    public static final String ASSIGNMENT = "resource/x-bb-assignment";

    private ScoreProviderStrings()
    {
    }
}
