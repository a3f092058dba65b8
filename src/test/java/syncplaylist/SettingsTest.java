/*
 * Checks that settings carry over between panels through UserData.prop in the application data
 * folder. Start Transfer saves them even when it stops because no destination was chosen. A new
 * panel reads them back, and Restore Defauls saves the defaults for the next panel.
 */
package syncplaylist;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.Test;

class SettingsTest
{
    private static FileTextField folderName(SyncPlaylistPanel panel)
    {
        return Gui.all(panel, FileTextField.class).get(0);
    }

    @Test
    void startTransferSavesSettingsForTheNextStartAndRestoreSavesDefaults() throws Exception
    {
        Fixtures.clean(Fixtures.APP_DATA).delete();    // a new user's first run: no application data yet
        SyncPlaylistPanel panel = new SyncPlaylistPanel(null);
        folderName(panel).setText("Car Music");
        panel.transferPanel.m3uFormat.setSelected(true);
        Gui.click(panel, "Start Transfer");
        Gui.answer("OK");    // "First Select a Destination"
        assertTrue(new File(Fixtures.APP_DATA, "SyncPlaylist/UserData.prop").isFile());

        // A panel built afterward must start with the saved folder name and M3U choice.
        SyncPlaylistPanel next = new SyncPlaylistPanel(null);
        assertEquals("Car Music", folderName(next).getText());
        assertTrue(next.transferPanel.m3uFormat.isSelected());

        // Each new panel reads the saved file, so the defaults must be on disk for the next panel
        // to show them.
        Gui.click(next, "Restore Defauls");
        SyncPlaylistPanel restored = new SyncPlaylistPanel(null);
        assertEquals(SyncPlaylistPanel.DEFAULT_USB_FOLDER, folderName(restored).getText());
        assertFalse(restored.transferPanel.m3uFormat.isSelected());
    }
}
