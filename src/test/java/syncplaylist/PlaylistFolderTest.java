/*
 * Checks how the playlist folder is found. Under My Music, Playlists wins over My Playlists.
 * Without the native library WinFolder cannot be built, and the home folder is used instead.
 * WinFolder also loads its library from beside its class folder when that folder's path has a
 * non-ASCII character.
 */
package syncplaylist;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.torsavan.winutility.MissingDLLException;
import com.torsavan.winutility.WinFolder;

class PlaylistFolderTest
{
    @Test
    void standardPlaylistFolderIsPlaylistsElseMyPlaylistsUnderMyMusic()
    {
        // Emptying My Music ensures that neither playlist folder is left from earlier tests.
        Fixtures.clean(Fixtures.MY_MUSIC);
        File myPlaylists = new File(Fixtures.MY_MUSIC, "My Playlists");
        myPlaylists.mkdirs();
        assertEquals(myPlaylists.getAbsoluteFile(), PlaylistUtility.getPlaylistFolder());

        File playlists = new File(Fixtures.MY_MUSIC, "Playlists");
        playlists.mkdirs();
        // With both folders present, Playlists is chosen.
        assertEquals(playlists.getAbsoluteFile(), PlaylistUtility.getPlaylistFolder());
    }

    @Test
    void withoutTheLibraryWinFolderThrowsAndThePlaylistFolderIsTheHomeFolder()
    {
        File library = new File("target/JNI_getwinfolder64.dll");
        File away = new File("target/JNI_getwinfolder64.away");
        // Moves the library aside for this test; finally renames it back so later tests find it.
        library.renameTo(away);
        try
        {
            assertThrows(MissingDLLException.class, WinFolder::new);
            assertEquals(new File(System.getProperty("user.home")), PlaylistUtility.getPlaylistFolder());
        }
        finally
        {
            away.renameTo(library);
        }
    }

    @Test
    void winFolderFindsTheLibraryBesideItsClassesInAFolderWithAnAccentedName(@TempDir File root) throws Exception
    {
        File program = new File(root, "Prögram");
        File classes = new File(program, "classes/com/torsavan/winutility");
        classes.mkdirs();
        // Copies the compiled WinFolder classes into a classes folder inside Prögram, and places
        // the library in Prögram itself, beside that classes folder.
        for (File compiled : new File("target/classes/com/torsavan/winutility").listFiles())
            Files.copy(compiled.toPath(), new File(classes, compiled.getName()).toPath());
        Files.copy(new File("target/JNI_getwinfolder64.dll").toPath(), new File(program, "JNI_getwinfolder64.dll").toPath());

        // The class path gives the folder percent-escaped
        URL location = new URL(new File(program, "classes").toURI().toASCIIString());
        // A null parent makes this loader define WinFolder from the accented folder, not from the
        // test class path.
        try (URLClassLoader loader = new URLClassLoader(new URL[] { location }, null))
        {
            // The loaded class is a different Class from the imported WinFolder, so it is built
            // and called through reflection.
            Object win = loader.loadClass(WinFolder.class.getName()).getConstructor().newInstance();
            Object myMusic = win.getClass().getMethod("getFolderLocation", int.class).invoke(win, 13);
            assertEquals(Fixtures.MY_MUSIC.getPath(), myMusic);
        }
    }
}
