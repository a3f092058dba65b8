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

    static final File ROAD = new File(MY_MUSIC, "Playlists/Road.wpl");
    static final File CHILL = new File(MY_MUSIC, "Playlists/Chill.wpl");

    /** My Music holding three tracks and the playlists Road Trip (Road.wpl) and Chill (Chill.wpl). */
    static void library() throws IOException
    {
        clean(MY_MUSIC);
        track("Artist A/Album 1/Song 1.mp3");
        track("Artist A/Album 1/Song 2.mp3");
        track("Artist B/Album 2/Tune & Co.mp3");
        wpl(ROAD, "Road Trip", "..\\Artist A\\Album 1\\Song 1.mp3", "..\\Artist B\\Album 2\\Tune &amp; Co.mp3");
        wpl(CHILL, "Chill", "..\\Artist A\\Album 1\\Song 2.mp3", "..\\Artist A\\Album 1\\Song 1.mp3");
    }

    /** A track under My Music; its text is its own path. */
    static File track(String relative) throws IOException
    {
        return write(new File(MY_MUSIC, relative), relative);
    }

    /** A playlist as Windows Media Player writes it. */
    static File wpl(File file, String title, String... tracks) throws IOException
    {
        StringBuilder seq = new StringBuilder();
        for (String track : tracks)
            seq.append("            <media src=\"").append(track).append("\"/>\r\n");
        return write(file, "<?wpl version=\"1.0\"?>\r\n<smil>\r\n"
                + "    <head>\r\n        <title>" + title + "</title>\r\n    </head>\r\n"
                + "    <body>\r\n        <seq>\r\n" + seq + "        </seq>\r\n    </body>\r\n</smil>\r\n");
    }

    static String read(File file) throws IOException
    {
        return Files.readString(file.toPath());
    }
}
