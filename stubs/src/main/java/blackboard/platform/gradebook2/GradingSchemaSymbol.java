// Stand-in for the host's symbol of a tabular grading schema: its values in the attribute map.
package blackboard.platform.gradebook2;

import blackboard.data.BbObject;

public class GradingSchemaSymbol extends BbObject
{
}
