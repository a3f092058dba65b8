/*
 * Exercises destination management on a fake drive inside a JUnit temp folder. Setup writes three
 * tracks and two playlists under USB Music/Music, types the folder name and picks the drive
 * through the Select Destination dialog, leaving the drive as a transfer would. Each test clicks
 * through the panels shown in the main frame, found with Gui.current, and then checks the files on
 * disk. Sync Back also uses the My Music folder from the environment, and the play tests read the
 * log file named by WMPLAYER_LOG.
 */
package syncplaylist;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Container;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ManageTest
{
    /**
     * A fresh folder for each test; it holds the fake drive and files kept outside the drive.
     */
    @TempDir
    File root;
    File destination;
    File music;
    SyncPlaylistPanel panel;

    /** A destination as a transfer leaves it, chosen in a new main panel. */
    @BeforeEach
    void destination() throws Exception
    {
        destination = new File(root, "drive");
        // This path lies under the folder name typed into the panel below, so the panel must be
        // given USB Music for these playlists to be found.
        music = new File(destination, "USB Music/Music");
        for (String track : new String[] { "Artist A/Album 1/Song 1.mp3", "Artist A/Album 1/Song 2.mp3",
                "Artist B/Album 2/Tune & Co.mp3" })
            Fixtures.write(new File(music, track), track);
        // Road Trip's third entry climbs four levels from Playlists (to Music, USB Music, drive,
        // then root), so it points at Outside/keep.mp3, a track outside the destination.
        Fixtures.wpl(new File(music, "Playlists/Road.wpl"), "Road Trip", "..\\Artist A\\Album 1\\Song 1.mp3",
                "..\\Artist B\\Album 2\\Tune &amp; Co.mp3", "..\\..\\..\\..\\Outside\\keep.mp3");
        Fixtures.wpl(new File(music, "Playlists/Chill.wpl"), "Chill", "..\\Artist A\\Album 1\\Song 2.mp3",
                "..\\Artist A\\Album 1\\Song 1.mp3");
        panel = new SyncPlaylistPanel(null);
        Gui.all(panel, FileTextField.class).get(0).setText("USB Music");
        Gui.chooseDestination(panel, destination);
    }

    /**
     * Checks every text field under the container about every 50 ms, up to 200 tries (about ten
     * seconds). It passes on the first field whose text starts with the status.
     */
    private static void waitForStatus(Container shown, String status) throws InterruptedException
    {
        for (int i = 0; i < 200; i++)
        {
            for (JTextField field : Gui.all(shown, JTextField.class))
                if (field.getText().startsWith(status))
                    return;
            Thread.sleep(50);
        }
        throw new AssertionError("No status " + status);
    }

    @Test
    void removeDeletesOnlyTracksNoKeptPlaylistUsesAndEmptiedFolders() throws Exception
    {
        // Written after setup, so the outside track that Road Trip lists does exist when removal
        // runs.
        File outside = Fixtures.write(new File(root, "Outside/keep.mp3"), "outside");
        Gui.click(panel, "Manage");
        Gui.click(Gui.current(), "Remove Playlist");
        Container remove = Gui.current();
        Gui.click(remove, "Road Trip");
        Gui.click(remove, "Start Removal");
        // Removal ends after the click returns, so the status is awaited before Done is pressed.
        waitForStatus(remove, "Done Removing");
        Gui.click(remove, "Done");

        assertFalse(new File(music, "Playlists/Road.wpl").exists());
        // Tune & Co was used only by Road Trip, so its file goes and the emptied Artist B folder
        // with it. Song 1 stays because Chill lists it too.
        assertFalse(new File(music, "Artist B").exists());
        assertTrue(new File(music, "Artist A/Album 1/Song 1.mp3").exists());
        assertTrue(new File(music, "Playlists/Chill.wpl").exists());
        // The outside track is listed in the removed playlist but lies outside the destination, so
        // it must survive.
        assertTrue(outside.exists());
    }

    @Test
    void syncBackCopiesTracksIntoSyncBackMusicAndWritesStampedPlaylist() throws Exception
    {
        // Empties My Music and its Playlists folder, so only a playlist written by Sync Back can
        // show up there.
        Fixtures.clean(Fixtures.MY_MUSIC);
        File playlists = Fixtures.clean(new File(Fixtures.MY_MUSIC, "Playlists"));
        // Road Trip without its track outside the destination, which Sync Back would find missing
        Fixtures.wpl(new File(music, "Playlists/Road.wpl"), "Road Trip", "..\\Artist A\\Album 1\\Song 1.mp3",
                "..\\Artist B\\Album 2\\Tune &amp; Co.mp3");
        Gui.click(panel, "Manage");
        Gui.click(Gui.current(), "Sync Back");
        // Sync Back first asks for confirmation, and this answers it before its panel is used.
        Gui.answer("Continue");
        Container syncBack = Gui.current();
        Gui.click(syncBack, "Road Trip");
        // A track that cannot be copied cancels Sync Back before its playlist is written
        File blocking = Fixtures.write(new File(Fixtures.MY_MUSIC, "SyncBack Music"), "a file");
        // A plain file now sits where the SyncBack Music folder must be made, so this first run
        // must fail to copy.
        Gui.click(syncBack, "Start SyncBack");
        assertTrue(((String) Gui.answer("OK")).startsWith("Could not copy a track"));
        Thread.sleep(500);    // the time Sync Back is given to end after the message
        // An empty Playlists folder shows that the failed run wrote no playlist.
        assertEquals(0, playlists.listFiles().length);

        // With the blocking file gone, the second run can copy the tracks.
        blocking.delete();
        Gui.click(syncBack, "Start SyncBack");
        assertTrue(((String) Gui.answer("OK")).startsWith("SyncBack Completed"));
        Gui.click(syncBack, "Done");

        // A copied track keeps its path below SyncBack Music. Its text is its own relative path,
        // which shows the right source was copied.
        assertEquals("Artist B/Album 2/Tune & Co.mp3",
                Fixtures.read(new File(Fixtures.MY_MUSIC, "SyncBack Music/Artist B/Album 2/Tune & Co.mp3")));
        File[] written = playlists.listFiles();
        assertEquals(1, written.length);
        // The name is (SyncBack , two-digit, two-digit and four-digit date fields, six time
        // digits, a closing parenthesis and the original file name.
        assertTrue(written[0].getName().matches("\\(SyncBack \\d\\d-\\d\\d-\\d{4} \\d{6}\\) Road\\.wpl"));
        // Entries now point into SyncBack Music, relative to the Playlists folder.
        assertTrue(Fixtures.read(written[0]).contains("<media src=\"..\\SyncBack Music\\Artist A\\Album 1\\Song 1.mp3\"/>"));
    }

    @Test
    void copyProgramReplacesAnOlderCopyWithTheProgramAndItsFolders() throws Exception
    {
        // A fake program folder holding the executable, a lib folder and a loose text file.
        File program = new File(root, "Program");
        Fixtures.write(new File(program, "SyncPlaylist.exe"), "program");
        Fixtures.write(new File(program, "lib/library.jar"), "library");
        Fixtures.write(new File(program, "notes.txt"), "not copied");
        File copy = new File(destination, "SyncPlaylist");
        // A file left by an older copy, which the new copy must remove.
        File older = Fixtures.write(new File(copy, "lib/old.jar"), "older");

        CopySyncPlaylistAction action = new CopySyncPlaylistAction(panel);
        // Runs the action on the event thread so its panel is shown. The activity is then run on
        // its own thread and joined, so the checks below see a finished copy.
        SwingUtilities.invokeAndWait(() -> action.actionPerformed(null));
        Thread copying = new Thread(new CopySyncPlaylistActivity(program, copy, action));
        copying.start();
        copying.join();
        Gui.click(Gui.current(), "Done");

        assertEquals("program", Fixtures.read(new File(copy, "SyncPlaylist.exe")));
        assertEquals("library", Fixtures.read(new File(copy, "lib/library.jar")));
        assertFalse(older.exists());
        // The loose text file is not carried over; only the program and its folders are.
        assertFalse(new File(copy, "notes.txt").exists());
    }

    @Test
    void cancelStopsTheProgramCopyAndAFailedCopyFreesStartAndDone() throws Exception
    {
        File program = new File(root, "Program");
        Fixtures.write(new File(program, "SyncPlaylist.exe"), "program");
        // A thousand library files keep the copy running long enough for Cancel to arrive before
        // it ends.
        for (int i = 0; i < 1000; i++)
            Fixtures.write(new File(program, "lib/part" + i + ".jar"), "part");
        File copy = new File(destination, "SyncPlaylist");

        CopySyncPlaylistAction action = new CopySyncPlaylistAction(panel);
        SwingUtilities.invokeAndWait(() -> action.actionPerformed(null));
        CopySyncPlaylistActivity activity = new CopySyncPlaylistActivity(program, copy, action);
        Thread copying = new Thread(activity);
        copying.start();
        // Cancel is pressed once the copy has begun, with no delay for the press
        SwingUtilities.invokeAndWait(() ->
        {
            // Spins until the activity reports progress of at least 2 or its thread ends. Cancel
            // is then clicked with a zero press time.
            while (copying.isAlive() && activity.getCurrent() < 2)
                Thread.onSpinWait();
            action.getCancelButton().doClick(0);
        });
        copying.join();
        // A CANCELED status and fewer than 1000 lib files show the copy stopped part way.
        assertEquals("CANCELED", action.getCopyStatus().getText());
        assertTrue(new File(copy, "lib").list().length < 1000);
        Gui.click(Gui.current(), "Done");

        // A source file that cannot be read
        Files.createSymbolicLink(new File(program, "lib/gone.jar").toPath(), new File("missing.jar").toPath());
        // The new symbolic link under lib points at a missing file, so this second copy cannot
        // read it and fails.
        CopySyncPlaylistAction again = new CopySyncPlaylistAction(panel);
        SwingUtilities.invokeAndWait(() -> again.actionPerformed(null));
        Thread failing = new Thread(new CopySyncPlaylistActivity(program, copy, again));
        failing.start();
        failing.join();
        assertEquals("Error Copying", again.getCopyStatus().getText());
        Container shown = Gui.current();
        // After the failure, both Start Transfer and Done must be enabled again.
        assertTrue(Gui.find(shown, JButton.class, "Start Transfer").isEnabled());
        assertTrue(Gui.find(shown, JButton.class, "Done").isEnabled());
        Gui.click(shown, "Done");
    }

    @Test
    void playHandsTemporaryCopyToThePlayerAndDoneRemovesIt() throws Exception
    {
        // Deleting the log leaves only this test's play requests in it.
        File log = new File(System.getenv("WMPLAYER_LOG"));
        log.delete();
        Gui.click(panel, "View / Play");
        Container view = Gui.current();
        Gui.click(view, "Road Trip");
        Gui.click(view, "Play Selected");
        // Waits up to about five seconds for the log to appear.
        for (int i = 0; i < 100 && !log.exists(); i++)
            Thread.sleep(50);

        List<String> played = Files.readAllLines(log.toPath());
        // Each line holds tab-separated fields: the playlist path, the word temp, then the track
        // count. Road Trip counts 3, including its track outside the destination.
        String[] entry = played.get(0).split("\t");
        // The temporary copy is Temp/temp.wpl under the music folder, and Done must delete it.
        File temp = new File(music, "Temp/temp.wpl");
        assertEquals(temp, new File(entry[0]));
        assertEquals("temp", entry[1]);
        assertEquals("3", entry[2]);
        assertTrue(temp.exists());

        Gui.click(view, "Done");
        assertFalse(temp.exists());
    }

    @Test
    void playingAgainGivesTheNewCopyItsOwnFifteenSeconds() throws Exception
    {
        File log = new File(System.getenv("WMPLAYER_LOG"));
        log.delete();
        // A second playlist, titled Car Mix, whose title differs from its file name; it has one
        // track.
        Fixtures.wpl(new File(music, "Playlists/Car Playlists.wpl"), "Car Mix", "..\\Artist A\\Album 1\\Song 2.mp3");
        Gui.click(panel, "View / Play");
        Container view = Gui.current();
        Gui.click(view, "Road Trip");
        Gui.click(view, "Play Selected");
        // Notes when the first play began; the second play follows about a second later.
        long first = System.currentTimeMillis();
        Thread.sleep(1000);
        Gui.click(view, "Car Mix");
        Gui.click(view, "Play Selected");
        // Waits until the log holds two lines, one for each play.
        for (int i = 0; i < 100 && (!log.exists() || Files.readAllLines(log.toPath()).size() < 2); i++)
            Thread.sleep(50);

        File temp = new File(music, "Temp/temp.wpl");
        String[] entry = Files.readAllLines(log.toPath()).get(1).split("\t");
        assertEquals(temp, new File(entry[0]));
        assertEquals("1", entry[2]);
        // Sleeps until 15.5 s after the first play. The temporary copy must still exist then,
        // because the second play, about a second later, started its own fifteen seconds.
        Thread.sleep(first + 15500 - System.currentTimeMillis());
        assertTrue(temp.exists());
        Gui.click(view, "Done");
    }
}
