// Stand-in for the host's content system metadata manager. The stand-in keeps no metadata attribute
// tags inside text, so a text comes back as it is; saved metadata and preferences are written, as
// serialized objects, to <home>/content-collection-metadata/<fileId>.ser.
package blackboard.platform.contentsystem.manager;

import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.platform.config.ConfigurationServiceFactory;
import blackboard.platform.contentsystem.data.IMetadataPickerUserPreference;

import java.io.File;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class MetadataManager
{
    public String getMetadataAttributesContent(String text)
    {
        return text;
    }

    public void saveMetadataAndUserPreferences(IMetadataPickerUserPreference preference, List<?> attributeValues,
            Id fileId) throws PersistenceException
    {
        if (preference == null && (attributeValues == null || attributeValues.isEmpty()))
        {
            return;
        }
        File dir = new File(ConfigurationServiceFactory.getInstance().getBlackboardDir(), "content-collection-metadata");
        dir.mkdirs();
        Object[] record = { preference, attributeValues == null ? null : new ArrayList<Object>(attributeValues) };
        try (ObjectOutputStream out = new ObjectOutputStream(Files.newOutputStream(
                new File(dir, fileId.toExternalString() + ".ser").toPath())))
        {
            out.writeObject((Serializable) record);
        }
        catch (IOException e)
        {
            throw new PersistenceException("Cannot save metadata of " + fileId + ": " + e.getMessage(), e);
        }
    }
}
