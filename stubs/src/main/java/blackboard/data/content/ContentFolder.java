// Stand-in for the host's content folder: a content item that holds other content.
package blackboard.data.content;

public class ContentFolder extends Content
{
    public ContentFolder()
    {
        setIsFolder(true);
        setContentHandler("resource/x-bb-folder");
    }
}
