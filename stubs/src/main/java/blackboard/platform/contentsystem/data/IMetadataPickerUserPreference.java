// Stand-in for the host's metadata picker preference of a content system file.
package blackboard.platform.contentsystem.data;

public interface IMetadataPickerUserPreference
{
}
