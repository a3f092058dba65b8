package syncplaylist;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Test helper: the stand-in's folders (set for the test JVM in pom.xml) and files on disk.
 */
final class Fixtures
{
    static final File APP_DATA = new File(System.getenv("XDG_CONFIG_HOME"));
    static final File MY_MUSIC = new File(System.getenv("XDG_MUSIC_DIR"));

    private Fixtures() {}

    /** Deletes the folder's contents and returns the folder, created empty. */
    static File clean(File dir)
    {
        File[] files = dir.listFiles();
        if (files != null)
            for (File f : files)
            {
                if (f.isDirectory())
                    clean(f);
                f.delete();
            }
        dir.mkdirs();
        return dir;
    }

    static File write(File file, String text) throws IOException
    {
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), text);
        return file;
    }
}
