// Stand-in for the host's date range criterion; its dates stay in the attribute map as read.
package blackboard.data.content.avlrule;

public class DateRangeCriteria extends AvailabilityCriteria
{
}
