/*
 * End-to-end tests drive playlist transfers through the real panel and check the files written
 * under a temporary destination. Each test starts from fresh fixtures and a panel whose transfer
 * options are reset to defaults, then changes option checkboxes before starting a transfer. The
 * transfer helper queues beginTransfer on the Swing event thread, answers the expected dialogs in
 * order, and polls the done flag that the transfer sets when it finishes. Assertions then read
 * back playlist text and check the paths of the copied tracks.
 */
package syncplaylist;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TransferTest
{
    /**
     * JUnit gives each test a new empty directory, so output from one test never reaches another.
     */
    @TempDir
    File destination;
    SyncPlaylistPanel panel;
    PlaylistTransferPanel options;

    @BeforeEach
    void library() throws Exception
    {
        Fixtures.library();
        panel = new SyncPlaylistPanel(null);
        options = panel.transferPanel;
        options.setDefaults();
    }

    /** Starts a transfer as Start Transfer does and waits for its thread to end. */
    private void transfer(String folder, String... answers) throws Exception
    {
        transfer(folder, new ArrayList<>(List.of(Fixtures.ROAD, Fixtures.CHILL)), answers);
    }

    private void transfer(String folder, ArrayList<File> playlists, String... answers) throws Exception
    {
        // The flag is cleared first so that a true value left by an earlier transfer in the same
        // test cannot end the wait at once.
        options.transferActivityDone = false;
        // The destination is passed as a path ending in the platform separator, and the target
        // folder name is passed separately.
        SwingUtilities.invokeLater(() -> options.beginTransfer(playlists, destination + File.separator, folder));
        // Each answer goes to the next dialog in turn, so the order must match the order in which
        // the transfer raises its dialogs.
        for (String answer : answers)
            Gui.answer(answer);
        // Polls at most 200 times at 50 ms each, about ten seconds, before the assertion below
        // fails.
        for (int i = 0; i < 200 && !options.transferActivityDone; i++)
            Thread.sleep(50);
        assertTrue(options.transferActivityDone);
    }

    private File at(String path)
    {
        return new File(destination, path);
    }

    @Test
    void startTransferWritesPlaylistsAndTracksUnderUsbMusic() throws Exception
    {
        Gui.chooseDestination(panel, destination);
        Gui.drop(SyncPlaylistPanelTest.playlistArea(panel), List.of(Fixtures.ROAD, Fixtures.CHILL));
        Gui.click(panel, "Start Transfer");
        // Gui.answer returns the dialog's message, so this both confirms completion and dismisses
        // the dialog.
        assertEquals("Transfer Completed", Gui.answer("OK"));

        String road = Fixtures.read(at("USB Music/Music/Playlists/Road.wpl"));
        // Road.wpl sits in Music/Playlists, so the track path climbs one level to Music. The
        // ampersand is escaped in the XML but stays literal in the copied file name.
        assertTrue(road.contains("<media src=\"..\\Artist B\\Album 2\\Tune &amp; Co.mp3\"/>"), road);
        assertTrue(at("USB Music/Music/Playlists/Chill.wpl").isFile());
        assertEquals("Artist A/Album 1/Song 1.mp3", Fixtures.read(at("USB Music/Music/Artist A/Album 1/Song 1.mp3")));
        assertTrue(at("USB Music/Music/Artist A/Album 1/Song 2.mp3").isFile());
        assertTrue(at("USB Music/Music/Artist B/Album 2/Tune & Co.mp3").isFile());
    }

    @Test
    void m3uPlaylistOutsideMusicFolderPointsIntoMusic() throws Exception
    {
        options.m3uFormat.setSelected(true);
        options.playlistLocation.setSelected(false);
        transfer("USB Music", "OK");

        String road = Fixtures.read(at("USB Music/Playlists/Road.m3u"));
        // The M3U file sits beside Music rather than inside it, so its entry goes up a level and
        // then back into Music. The ampersand is not escaped.
        assertTrue(road.startsWith("#EXTM3U") && road.contains("..\\Music\\Artist B\\Album 2\\Tune & Co.mp3"), road);
        assertTrue(at("USB Music/Music/Artist B/Album 2/Tune & Co.mp3").isFile());
        assertFalse(at("USB Music/Music/Playlists").exists());
    }

    @Test
    void orderedFoldersNumberTracksWithOrWithoutPlaylistFiles() throws Exception
    {
        Fixtures.track("Playlists/Beside.mp3");
        File beside = Fixtures.wpl(new File(Fixtures.MY_MUSIC, "Playlists/Beside.wpl"), "Beside", "Beside.mp3");
        options.createPlaylistFolder.setSelected(true);
        transfer("USB Music", new ArrayList<>(List.of(Fixtures.ROAD, Fixtures.CHILL, beside)), "OK");
        assertTrue(at("USB Music/Music/Playlists/Road.wpl").isFile());
        // Numbers follow playlist position. Song 1 is first in Road Trip but second in Chill. The
        // folder is named by the playlist title, not its file name.
        assertTrue(at("USB Music/Music/Ordered Lists/Road Trip/(1) Song 1.mp3").isFile());
        assertTrue(at("USB Music/Music/Ordered Lists/Chill/(2) Song 1.mp3").isFile());
        assertTrue(at("USB Music/Music/Ordered Lists/Beside/(1) Beside.mp3").isFile());

        options.createPlaylistFolder.setSelected(false);
        options.createPlaylistFolderNoWPL.setSelected(true);
        // Same library to a new folder with the no-playlist option, so only the numbered folders
        // appear, directly under Car.
        transfer("Car", "OK");
        assertTrue(at("Car/Road Trip/(2) Tune & Co.mp3").isFile());
        assertTrue(at("Car/Chill/(1) Song 2.mp3").isFile());
        assertFalse(at("Car/Music").exists());
    }

    @Test
    void skipKeepsTransferredTracksAndOtherwiseCopiesAgain() throws Exception
    {
        transfer("USB Music", "OK");
        File song = at("USB Music/Music/Artist A/Album 1/Song 1.mp3");
        // The copy is overwritten so the next transfers show whether the track is copied again.
        Fixtures.write(song, "changed on the drive");

        transfer("USB Music", "OK");
        // Skipping synced files is on by default, so the changed copy survives.
        assertEquals("changed on the drive", Fixtures.read(song));

        options.skipSyncedFiles.setSelected(false);
        transfer("USB Music", "OK");
        assertEquals("Artist A/Album 1/Song 1.mp3", Fixtures.read(song));
    }

    @Test
    void cleanEmptiesOnlyTheDefaultUsbMusicFolderFirst() throws Exception
    {
        File stray = Fixtures.write(at("USB Music/Old/stray.mp3"), "old");
        File kept = Fixtures.write(at("Car/Old/kept.mp3"), "old");

        options.cleanBeforeSync.setSelected(true);
        transfer("USB Music", "OK");
        assertFalse(stray.exists());
        assertTrue(at("USB Music/Music/Playlists/Road.wpl").isFile());

        options.cleanBeforeSync.setSelected(true);
        // Two answers are needed: one for the notice quoted here and one for completion.
        transfer("Car", "OK", "OK");    // "Cleaning is only allowed for Default USB Music Folder"
        assertTrue(kept.exists());
        assertTrue(at("Car/Music/Playlists/Road.wpl").isFile());
    }

    @Test
    void missingTrackOrUnreadablePlaylistIsSkippedOrCancelsAndSavesTheLog() throws Exception
    {
        File gone = Fixtures.wpl(new File(Fixtures.MY_MUSIC, "Playlists/Gone.wpl"), "Gone", "..\\Artist C\\Lost.mp3");
        File corrupt = Fixtures.write(new File(Fixtures.MY_MUSIC, "Playlists/Corrupt.wpl"), "<title>Corrupt</title>");
        // One Skip answer is given for each bad playlist, Gone then Corrupt, before the final OK.
        transfer("USB Music", new ArrayList<>(List.of(gone, corrupt, Fixtures.ROAD)),
                "Skip This Playlist", "Skip This Playlist", "OK");
        assertTrue(at("USB Music/Music/Playlists/Road.wpl").isFile());
        assertFalse(at("USB Music/Music/Playlists/Gone.wpl").exists());
        assertFalse(at("USB Music/Music/Playlists/Corrupt.wpl").exists());

        transfer("USB Music", new ArrayList<>(List.of(gone)), "Cancel and View Log");
        MissingTrackErrorFrame log = (MissingTrackErrorFrame) Arrays.stream(Window.getWindows())
                .filter(w -> w.isShowing() && w instanceof MissingTrackErrorFrame).findFirst().get();
        Gui.click(log.getContentPane(), "Save");
        JDialog save = Gui.dialog("Save");
        JFileChooser chooser = Gui.all(save, JFileChooser.class).get(0);
        // The chooser proposes a default log name in its current directory.
        assertEquals(new File(chooser.getCurrentDirectory(), "SyncPlaylistError.log"), chooser.getSelectedFile());
        File saved = new File(destination, "logs/SyncPlaylistError.log");
        Gui.approve(save, saved);

        String text = Fixtures.read(saved);
        // The log records the path as the playlist folder joined with the relative entry, without
        // normalizing the parent step.
        assertTrue(text.contains(new File(Fixtures.MY_MUSIC, "Playlists/../Artist C/Lost.mp3").getPath()), text);
    }
}
