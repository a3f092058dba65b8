/*
 * Checks PlaylistUtility's conversions on files in a temp folder: ASCII conversion of names,
 * reading a playlist's title, and rewriting track paths for both the transfer and the sync back
 * direction.
 */
package syncplaylist;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import syncplaylist.exceptions.PlaylistException;

class PlaylistUtilityTest
{
    @TempDir
    File folder;

    @Test
    void convertToAsciiStripsAccentsCodesOtherCharactersAndShortensLongNames()
    {
        // é becomes e, while Ω, which has no ASCII base letter, becomes U followed by its hex
        // code.
        assertEquals("Cafe U03A9", PlaylistUtility.convertToASCII("Café Ω"));
        // Sixty Ω are expected to give sixty W rather than sixty five-character codes.
        assertEquals("W".repeat(60), PlaylistUtility.convertToASCII("Ω".repeat(60)));
    }

    @Test
    void titleIsTheTitleTagElseTheEscapedFileNameOfAPlaylist() throws Exception
    {
        assertEquals("Road Trip", PlaylistUtility.getPlaylistTitle(Fixtures.wpl(new File(folder, "a.wpl"), "Road Trip")));
        File untitled = Fixtures.write(new File(folder, "Rock & Roll's.wpl"), "<smil></smil>");
        // Without a title tag, the file name minus .wpl is used, with & and ' escaped as XML
        // entities.
        assertEquals("Rock &amp; Roll&apos;s", PlaylistUtility.getPlaylistTitle(untitled));
        File notes = Fixtures.write(new File(folder, "notes.txt"), "<smil></smil>");
        // A file without the .wpl ending and a missing file both throw PlaylistException.
        assertThrows(PlaylistException.class, () -> PlaylistUtility.getPlaylistTitle(notes));
        assertThrows(PlaylistException.class, () -> PlaylistUtility.getPlaylistTitle(new File(folder, "gone.wpl")));
    }

    @Test
    void tracksOutsideMusicGoToScatteredMusicAndSyncBackTracksToSyncBackMusic() throws Exception
    {
        // Seen from the playlist's folder, a.mp3 stays inside the music tree, b.mp3 climbs out of
        // it, and c.mp3 is an absolute path.
        File playlist = Fixtures.wpl(new File(folder, "Mix.wpl"), "Mix", "..\\Artist\\Album\\a.mp3",
                "..\\..\\Other\\Artist\\Album\\b.mp3", "C:\\c.mp3");
        // A path that leaves the tree keeps its artist and album under Scattered Music, while the
        // bare absolute file goes under Uncatagorized.
        assertEquals(List.of("..\\Artist\\Album\\a.mp3", "..\\Scattered Music\\Artist\\Album\\b.mp3",
                "..\\Scattered Music\\Uncatagorized\\c.mp3"),
                PlaylistUtility.makeToUSBPlaylistSet(playlist, false, false, false).getUSBPlaylist().getTracks());
        // With the fourth flag set, a Music level is added, so the first track becomes
        // ..\Music\Artist\Album\a.mp3.
        assertEquals("..\\Music\\Artist\\Album\\a.mp3",
                PlaylistUtility.makeToUSBPlaylistSet(playlist, false, false, true).getUSBPlaylist().getTracks().get(0));

        File synced = Fixtures.wpl(new File(folder, "Back.wpl"), "Back", "..\\SyncBack Music\\Artist\\a.mp3",
                "..\\Artist\\b.mp3");
        // Toward the computer, a path already in SyncBack Music is kept, and any other path is
        // moved under SyncBack Music.
        assertEquals(List.of("..\\SyncBack Music\\Artist\\a.mp3", "..\\SyncBack Music\\Artist\\b.mp3"),
                PlaylistUtility.makeToComputerPlaylistSet(synced).getComputerPlaylist().getTracks());
    }
}
