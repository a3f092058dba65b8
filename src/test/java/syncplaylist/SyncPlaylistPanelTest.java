/*
 * Tests the main panel's playlist list and its folder name field. It covers a browsed destination,
 * adding playlists through the selection panel or by drop, clearing the list, refusing invalid
 * name characters, and selecting in an ungrouped selection panel. Most tests build a fresh panel.
 * The add test uses the main frame's own panel, because its selection panel is then looked up in
 * the main frame.
 */
package syncplaylist;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Container;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SyncPlaylistPanelTest
{
    @TempDir
    File destination;

    /**
     * The first text area holds the listed titles, one per line, each after a leading space.
     */
    static JTextArea playlistArea(SyncPlaylistPanel panel)
    {
        return Gui.all(panel, JTextArea.class).get(0);
    }

    @Test
    void browsedDestinationIsShownWithTrailingSeparator() throws Exception
    {
        SyncPlaylistPanel panel = new SyncPlaylistPanel(null);
        Gui.chooseDestination(panel, destination);

        // The destination is stored with a trailing separator and shown in a field after one
        // leading space.
        String chosen = destination.getAbsolutePath() + File.separator;
        assertEquals(chosen, panel.getDestinationLocation());
        assertTrue(Gui.all(panel, JTextField.class).stream()
                .anyMatch(field -> field.getText().equals(" " + chosen)));
    }

    @Test
    void addSelectedListsTitlesReportsUnreadablePlaylistAndClearEmptiesTheList() throws Exception
    {
        Fixtures.library();
        File unreadable = new File(Fixtures.MY_MUSIC, "Playlists/Unreadable.wpl");
        // Unreadable.wpl is a folder, so reading it as a playlist fails. The error dialog then
        // shows its path in a label.
        unreadable.mkdirs();
        SyncPlaylistPanel panel = Main.syncFrame.syncPlaylistPanel;

        Gui.click(panel, "Add Playlist");
        Container errors = (Container) Gui.answer("OK");
        Gui.find(errors, JLabel.class, unreadable.getAbsolutePath());
        // The selection panel now sits last in the main frame's content pane.
        Container frame = Gui.current();
        Gui.click(frame, "Road Trip");
        Gui.click(frame, "Chill");
        Gui.click(frame, "Add Selected");

        String listed = playlistArea(panel).getText();
        assertTrue(listed.contains(" Road Trip\n") && listed.contains(" Chill\n"), listed);
        // After Add Selected, the main panel is visible again.
        assertTrue(panel.isVisible());

        Gui.click(panel, "Clear");
        assertEquals("", playlistArea(panel).getText());
    }

    @Test
    void droppedPlaylistsAreListedAndOtherFilesSkipped() throws Exception
    {
        Fixtures.library();
        SyncPlaylistPanel panel = new SyncPlaylistPanel(null);
        File notes = Fixtures.write(new File(destination, "notes.txt"), "not a playlist");

        Gui.drop(playlistArea(panel), List.of(Fixtures.ROAD, notes));

        // Only Road Trip is listed; the text file is skipped without an error dialog.
        assertEquals(" Road Trip\n", playlistArea(panel).getText());
    }

    /** Types the character at the end of the field, as a key press and release would. */
    private static void type(FileTextField field, char c) throws Exception
    {
        SwingUtilities.invokeAndWait(() ->
        {
            // Moves the caret to the end so the character is appended. The key listeners are then
            // called directly, since replaceSelection fires no key events.
            field.setCaretPosition(field.getText().length());
            field.replaceSelection(String.valueOf(c));
            KeyEvent released = new KeyEvent(field, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_UNDEFINED, c);
            for (KeyListener listener : field.getKeyListeners())
                listener.keyReleased(released);
        });
    }

    @Test
    void folderNameFieldRefusesInvalidCharacters() throws Exception
    {
        FileTextField field = new FileTextField(10);
        field.setText("Car");
        // Text containing a colon is refused, and the previous text stays.
        field.setText("Car:Music");
        assertEquals("Car", field.getText());

        type(field, '?');
        assertEquals("Car", field.getText());

        FileTextField fresh = new FileTextField(10);
        // On an empty field, the typed character is still removed, leaving an empty string.
        type(fresh, '?');
        assertEquals("", fresh.getText());
    }

    @Test
    void ungroupedSelectionPanelLetsEveryPlaylistBeSelected() throws Exception
    {
        List<String> titles = List.of("A", "B", "C", "D");
        for (String title : titles)
            Fixtures.wpl(new File(destination, title + ".wpl"), title);
        PlaylistSelectionPanel selection = new PlaylistSelectionPanel(new ArrayList<>(List.of(destination)));
        // Turning grouping on and off again must still leave a button for each playlist.
        selection.setGroup(true);
        selection.setGroup(false);
        for (String title : titles)
            Gui.click(selection, title);

        // All four clicks must have selected their playlists.
        assertEquals(4, selection.getSelectedFiles().length);
    }
}
