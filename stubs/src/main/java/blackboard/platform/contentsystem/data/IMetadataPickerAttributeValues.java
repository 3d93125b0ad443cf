// Stand-in for the host's metadata attribute values of a content system file.
package blackboard.platform.contentsystem.data;

public interface IMetadataPickerAttributeValues
{
}
