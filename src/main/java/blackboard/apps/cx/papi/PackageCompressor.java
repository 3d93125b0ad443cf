package blackboard.apps.cx.papi;

import blackboard.apps.cx.util.CxUtil;
import blackboard.platform.filesystem.FileSystemException;
import blackboard.platform.filesystem.FileSystemServiceFactory;
import blackboard.util.FileUtil;
import blackboard.util.PackageCryptor;
import blackboard.util.ZipUtil;

import java.io.File;
import java.io.IOException;
import java.security.GeneralSecurityException;

/**
 * Utility to allow the compression / decompression of CX packages.
 *
 *
 */
public final class PackageCompressor
{
    /**
     * File name used for the decrypted package in the temp directory.
     */
    private static final String TEMP_DECRYPTED_FILE_NAME = "temp.zip";

    /**
     * Private constructor to force access via {@link #getInstance}
     */
    private PackageCompressor()
    {
        // Nothing to do
    }

    /**
     * Factory access to obtain a compressor (engine).
     *
     * @return instance of PackageCompressor
     */
    public static final PackageCompressor getInstance()
    {
        // A new instance is made on every call; the class keeps no state.
        return new PackageCompressor();
    }

    /**
     * Will compress the files in the source directory into
     * the destination file.
     */
    public void compress(File dirToCompress, File compressedFile)
        throws PackageException
    {
        // Example: the trailing true and false arguments are passed straight to ZipUtil; the I/O
        // failure is rewrapped with a localized message.
        try
        {
            // Compress!
            ZipUtil.zip(compressedFile, dirToCompress, true, false);
        }
        catch (IOException ioe)
        {
            // Error, unable to create file. Possible space constraints.
            String bundleEntry = CxUtil.getBundle().getString("cxpackage.unable.create.package.file");
            throw new PackageException(bundleEntry, ioe);
        }
    }

    /**
     * Will un-zip the files in the source file into the destination directory.
     */
    public void decompress(File compressedFile, File destDir)
        throws PackageException
    {
        // Both stay null when the input is already a plain zip, so cleanup then deletes nothing.
        File decryptionFile = null;
        File tempDir = null;

        // Cache whether the file is compressed requiring decryption to be used
        File fileToUnzip = compressedFile;

        try
        {
            // First check to see if it is already an uncompressed zip
            if (!ZipUtil.isZipFile(fileToUnzip))
            {
                // Go ahead and decrypt because its not a raw zip file
                try
                {
                    // The whole temp directory is deleted in the finally block, not just the
                    // decrypted file.
                    tempDir = FileSystemServiceFactory.getInstance().getTempDirectory();

                    // Create a file which will store the decrypted file
                    decryptionFile = new File(tempDir, TEMP_DECRYPTED_FILE_NAME);

                    // Default to VistA imported archives
                    PackageCryptor.Type type = PackageCryptor.Type.VISTA_ARCHIVE;

                    // If the file is a webCT package, reset the type
                    if (fileToUnzip.getName().endsWith(".epk"))
                    {
                        // Only the ".epk" suffix is checked, case-sensitively; every other non-zip
                        // file is treated as the default archive type.
                        type = PackageCryptor.Type.WEBCT_EPACK;
                    }

                    // Create a package cyptor to perform this task
                    PackageCryptor cryptor = PackageCryptor.getInstance(type);
                    // Decrypted output goes to a fixed file name, so two decryptions sharing one
                    // temp directory would overwrite each other.
                    cryptor.decrypt(fileToUnzip, decryptionFile);

                    // Mark the file to be unzipped.
                    fileToUnzip = decryptionFile;
                } 
                catch (FileSystemException fse)
                {
                    // Rethrow this exception
                    String key = "cxpackage.unable.create.temp.dir";
                    String bundleEntry = CxUtil.getBundle().getString(key);
                    throw new PackageException(bundleEntry, fse);
                } 
                catch (GeneralSecurityException gse)
                {
                    throw new PackageException(gse.getMessage(), gse);
                }
            }

            // Allow the decryptor to specify the source file to unzip
            try
            {
                // The file unzipped is either the original or its decrypted copy.
                ZipUtil.unzip(fileToUnzip, destDir);

                // A zip that expands to nothing is treated as a failure, the same as an unreadable
                // one.
                if (FileUtil.isDirectoryEmpty(destDir))
                {
                    String key = "packagecompressor.could.not.expand";
                    String bundleEntry = CxUtil.getBundle().getString(key);

                    throw new PackageException(bundleEntry);
                }
            } 
            catch (IOException ioe)
            {
                // Log the fact that there was a problem unzipping
                String key = "packagecompressor.could.not.expand";
                String bundleEntry = CxUtil.getBundle().getString(key);

                // The I/O cause is not attached, so only the localized message reaches the caller.
                throw new PackageException(bundleEntry);
            }
        } finally
        {
            // Try to absolutely cleanup the decrypted file
            if (tempDir != null)
            {
                // Runs on success and failure alike, so the decrypted copy never outlives this
                // call.
                FileUtil.delete(tempDir);
            }
        }
    }
}
