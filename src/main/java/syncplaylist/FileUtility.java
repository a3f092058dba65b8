package syncplaylist;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.FileVisitOption;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.EnumSet;

import syncplaylist.exceptions.DestinationException;

/**
 * FileUtility - utility methods for copying and deleting of files and
 * directories.
 *
 */
public class FileUtility
{

    /**
     * copyFile - Transfers contents from in file to out file using a
     * byte buffer.
     *
     * @param in - file to read as input
     * @param out - file to transfer to.
     * @throws Exception - from stream methods.
     */
    public static void copyFile(File in, File out) throws Exception
    {

        // Drop filename off of out file to make it pure directory listing.
        int filePos = out.toString().lastIndexOf(File.separator);
        String outdir = null;
        if(filePos > -1 && filePos < out.toString().length())
        {
            // The platform separator is recognised. For example, "E:\Music\a.mp3" gives
            // "E:\Music".
            outdir = out.toString().substring(0, filePos);
        }
        if(outdir != null)
        {
            // Create new out directory.
            File outDir = new File(outdir);
            if(!outDir.exists())
            {
                // mkdirs also creates missing parents. Its result is not checked here; a failure
                // shows up when the output stream opens.
                outDir.mkdirs();
            }
        }
        FileInputStream fis = null;
        FileOutputStream fos = null;
        try
        {
            fis = new FileInputStream(in);
            // FileOutputStream truncates an existing out file, so it is overwritten.
            fos = new FileOutputStream(out);

            // The buffer is 48 KiB (48 * 1024).
            byte[] buf = new byte[49152];
            int i = 0;
            // read returns -1 at end of file. Only i bytes are written because the last read may
            // fill only part of the buffer.
            while((i = fis.read(buf)) != -1)
            {
                fos.write(buf, 0, i);
            }
        }
        catch(NullPointerException npe)
        {
            throw new DestinationException("Destination File Transfer Error\n\nDrive May Have Been Removed");
        }
        finally
        {
            // An exception thrown in this finally block replaces any exception from the try block.
            try
            {
                fis.close();
            }
            catch(IOException e)
            {
                System.out.println(e);
                throw new DestinationException("Could Not Close Input File\n\nDrive May Have Been Removed");
            }
            catch(NullPointerException npe)
            {
                System.out.println("in: " + npe);
                throw new DestinationException("Could Not Close Input File\nFile Not Found\n\nDrive May Have Been Removed");
            }

            try
            {
                fos.close();
            }
            catch(IOException e)
            {
                throw new DestinationException("Could Not Close Output File\n\nDrive May Have Been Removed");
            }
            catch(NullPointerException npe)
            {
                throw new DestinationException("Could Not Close Output File\nFile Not Found\n\nDrive May Have Been Removed");
            }
        }
    }

    /**
     * copyDirectory - Copies a directory tree into the output directory.
     * Existing files are not replaced.
     *
     * @param inDir - file containing source files.
     * @param outDir - Output directory to transfer files to.
     * @throws Exception - from directory creation and file copying.
     */
    public static void copyDirectory(final File inDir, final File outDir) throws Exception
    {
        Path source = inDir.toPath();
        Path target = outDir.toPath();

        // mkdir creates only outDir itself, so its parent must already exist.
        if(!outDir.exists())
        {
            if(!outDir.mkdir())
            {
                throw new DestinationException("Could not make Target Directory");
            }
        }

        // Symbolic links are followed, and Integer.MAX_VALUE places no limit on depth.
        Files.walkFileTree(source, EnumSet.of(FileVisitOption.FOLLOW_LINKS), Integer.MAX_VALUE,
                new SimpleFileVisitor<Path>()
        {
            @Override
            public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs) throws IOException
            {
                                                                                        // Before accessing current directory
                Path targetdir = target.resolve(source.relativize(dir));                // Resolve current dir against output dir to yield a file representing the new directory name
                try
                {

                    // Copying a directory creates it empty; its files are copied in visitFile. The
                    // root maps onto target itself, which already exists.
                    Files.copy(dir, targetdir);                                         // Call copy with new dirname

                }
                catch(FileAlreadyExistsException e)
                {
                    // An existing directory is merged into.
                    if(!Files.isDirectory(targetdir))   // If the destination exists, it is only bad if it is not a directory.
                    {
                        throw e;
                    }
                }
                return FileVisitResult.CONTINUE;
            }

            // Files.copy without REPLACE_EXISTING throws FileAlreadyExistsException for an
            // existing file, and that exception ends the walk.
            @Override
            public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException
            {
                                                                                        // Only visit files (not directories)
                Files.copy(file, target.resolve(source.relativize(file)));              // Copy current file across.
                return FileVisitResult.CONTINUE;
            }
        });
    }

    /**
     * deleteFile - Delete a File or empty directory.
     *
     * @param f - Input File to delete.
     * @throws Exception - declared for callers.
     */
    public static void deleteFile(File f) throws Exception
    {
        // File.delete signals failure through its return value, which is not read here. Nothing is
        // thrown for a file that stays, and a non-empty directory is not removed.
        f.delete();
    }

}
