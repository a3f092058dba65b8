package syncplaylist;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;

import org.junit.jupiter.api.Test;

import com.torsavan.winutility.MissingDLLException;
import com.torsavan.winutility.WinFolder;

class PlaylistFolderTest
{
    @Test
    void standardPlaylistFolderIsPlaylistsElseMyPlaylistsUnderMyMusic()
    {
        Fixtures.clean(Fixtures.MY_MUSIC);
        File myPlaylists = new File(Fixtures.MY_MUSIC, "My Playlists");
        myPlaylists.mkdirs();
        assertEquals(myPlaylists.getAbsoluteFile(), PlaylistUtility.getPlaylistFolder());

        File playlists = new File(Fixtures.MY_MUSIC, "Playlists");
        playlists.mkdirs();
        assertEquals(playlists.getAbsoluteFile(), PlaylistUtility.getPlaylistFolder());
    }

    @Test
    void withoutTheLibraryWinFolderThrowsAndThePlaylistFolderIsTheHomeFolder()
    {
        File library = new File("target/JNI_getwinfolder64.dll");
        File away = new File("target/JNI_getwinfolder64.away");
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
}
