/*
 * Starts the program through Main.main and checks the frame it shows. The first menu must be Help
 * with its five items in order, and the main panel must hold the Step 1 to Step 3 labels and a
 * Start Transfer button, each found by its trimmed text.
 */
package syncplaylist;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenu;

import org.junit.jupiter.api.Test;

class MainTest
{
    @Test
    void startShowsFrameWithHelpMenuAndThreeSteps()
    {
        // Main.main sets Main.syncFrame, the frame that the help and panel tests also use.
        Main.main(new String[0]);

        SyncFrame frame = Main.syncFrame;
        assertTrue(frame.isShowing());
        JMenu help = frame.getJMenuBar().getMenu(0);
        assertEquals("Help", help.getText());
        List<String> items = new ArrayList<>();
        for (int i = 0; i < help.getItemCount(); i++)
            items.add(help.getItem(i).getText());
        assertEquals(List.of("General Help", "SyncBack Help", "Donate", "Updates", "About"), items);

        for (String step : new String[] { "Step 1", "Step 2", "Step 3" })
            Gui.find(frame.syncPlaylistPanel, JLabel.class, step);
        Gui.find(frame.syncPlaylistPanel, JButton.class, "Start Transfer");
    }
}
