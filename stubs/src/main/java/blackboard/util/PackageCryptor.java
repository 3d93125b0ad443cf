// Stand-in for the host's package decryptor. The stand-in cannot decrypt another system's encrypted
// archive formats: a zip passes through unchanged, anything else is refused with a clear exception.
package blackboard.util;

import blackboard.base.BbEnum;

import java.io.File;
import java.io.IOException;
import java.security.GeneralSecurityException;

public class PackageCryptor
{
    public static final class Type extends BbEnum
    {
        public static final Type VISTA_ARCHIVE = new Type("VISTA_ARCHIVE");
        public static final Type WEBCT_EPACK = new Type("WEBCT_EPACK");

        private Type(String name)
        {
            super(name);
        }
    }

    private final Type _type;

    private PackageCryptor(Type type)
    {
        _type = type;
    }

    public static PackageCryptor getInstance(Type type)
    {
        return new PackageCryptor(type);
    }

    public void decrypt(File in, File out) throws GeneralSecurityException
    {
        if (!ZipUtil.isZipFile(in))
        {
            throw new GeneralSecurityException("The stand-in host cannot decrypt " + _type + " packages: " + in.getName()
                    + " is not a zip file");
        }
        try
        {
            FileUtil.copyFile(in, out);
        }
        catch (IOException e)
        {
            throw new GeneralSecurityException("Cannot copy " + in + ": " + e.getMessage(), e);
        }
    }
}
