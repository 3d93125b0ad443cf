// Stand-in for the host's uploaded file record of a course or group upload; its id names the upload folder.
package blackboard.data.content;

import blackboard.data.BbObject;

public class UploadedFile extends BbObject
{
    public String getFileName() { return _bbAttributes.getString("FileName"); }
    public void setFileName(String value) { _bbAttributes.setString("FileName", value); }
}
