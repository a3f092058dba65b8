/*
 * Swaps the main SyncPlaylist panel for a destination management panel and back again. The
 * constructor builds that panel once, with a button and a label on each row. Three of the buttons
 * first restore the main panel through exit() and then pass their event on to the matching remove,
 * sync-back or transfer action, while Exit only restores. actionPerformed refuses to switch until
 * the main panel reports a destination, and shows a message instead.
 */
package syncplaylist;

import java.awt.Color;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * ManageAction - Shows the destination management panel.
 *
 */
public class ManageAction extends AbstractAction
{

    private final JButton removeButton;
    private final JButton syncBackButton;
    private final JButton copySyncPlaylistButton;
    private final JButton exitButton;

    /**
     * Holds the button grid. fullManagePanel wraps it in a default FlowLayout JPanel so the grid
     * keeps its preferred size instead of stretching to fill the frame.
     */
    private final JPanel managePanel;
    private final JPanel fullManagePanel;

    private final SyncBackAction syncBackAction;
    private final RemovePlaylistsAction removePlaylistsAction;
    private final CopySyncPlaylistAction copySyncPlaylistAction;

    private final SyncPlaylistPanel panel;

    /**
     * ManageAction Constructor. Sets up methods for the DestinationManage panel.
     *
     * @param panel main SyncPlaylist panel.
     */
    public ManageAction(SyncPlaylistPanel panel)
    {
        super();

        this.panel = panel;

        // Remove Playlist Button.
        removePlaylistsAction = new RemovePlaylistsAction(panel);
        removeButton = new JButton("Remove Playlist");
        removeButton.addActionListener(ae ->
        {
            // Restoring first means the delegated action starts with the main panel visible again;
            // the other two delegating buttons do the same.
            exit();
            removePlaylistsAction.actionPerformed(ae);
        });

        JLabel removeLabel = new JLabel("Remove a Playlist from the Destination");

        // SyncBack Button
        syncBackAction = new SyncBackAction(panel);
        syncBackButton = new JButton("Sync Back");
        syncBackButton.addActionListener(ae ->
        {
            exit();
            syncBackAction.actionPerformed(ae);
        });

        JLabel syncBackLabel = new JLabel("Sync a Playlist from the Destinatioin back to this computers Music folder");

        // Put Copy SyncPlaylist Button
        copySyncPlaylistAction = new CopySyncPlaylistAction(panel);
        copySyncPlaylistButton = new JButton("Transfer SyncPlaylist");
        copySyncPlaylistButton.addActionListener(ae ->
        {
            exit();
            copySyncPlaylistAction.actionPerformed(ae);
        });

        JLabel copySyncPlaylistLabel = new JLabel("Transfer SyncPlaylist Application to the Destination");

        // Exit Button
        exitButton = new JButton("Exit");
        JLabel exitLabel = new JLabel("Exit Destination Management");
        // Exit only restores the main view and starts no other action.
        exitButton.addActionListener(al -> exit());

        // Panel Setup
        managePanel = new JPanel();
        managePanel.setLayout(new GridBagLayout());
        managePanel.setBorder(BorderFactory.createTitledBorder(
                BorderFactory.createLineBorder(Color.GREEN),
                "Destination Management"));

        // Buttons sit in column 0 and labels in column 1, one row each from 0 to 3. Horizontal
        // fill makes every button as wide as the widest one.
        managePanel.add(removeButton, new GBC(0, 0).setInsets(2).setAnchor(
                GBC.WEST).setFill(GBC.HORIZONTAL));
        managePanel.add(removeLabel, new GBC(1, 0).setInsets(2).setAnchor(
                GBC.WEST));

        managePanel.add(syncBackButton, new GBC(0, 1).setInsets(2).setAnchor(
                GBC.WEST).setFill(GBC.HORIZONTAL));
        managePanel.add(syncBackLabel, new GBC(1, 1).setInsets(2).setAnchor(
                GBC.WEST));

        managePanel.add(copySyncPlaylistButton, new GBC(0, 2).setInsets(2).setAnchor(
                GBC.WEST).setFill(GBC.HORIZONTAL));
        managePanel.add(copySyncPlaylistLabel, new GBC(1, 2).setInsets(2).setAnchor(
                GBC.WEST));

        managePanel.add(exitButton, new GBC(0, 3).setInsets(2).setAnchor(
                GBC.WEST).setFill(GBC.HORIZONTAL));
        managePanel.add(exitLabel, new GBC(1, 3).setInsets(2).setAnchor(
                GBC.WEST));

        fullManagePanel = new JPanel();
        fullManagePanel.add(managePanel);
    }

    @Override
    public void actionPerformed(ActionEvent ae)
    {
        // A null destination leaves the current view unchanged and only shows a prompt.
        if(panel.getDestinationLocation() == null)
        {
            JOptionPane.showMessageDialog(panel, "Select A Destination To Manage");
            return;
        }
        // Hides the main panel rather than removing it, so exit() can bring back the same instance
        // with its state intact.
        Main.syncFrame.syncPlaylistPanel.setVisible(false);
        Main.syncFrame.add(fullManagePanel);
    }

    // Takes out Managment panel and puts back SyncPlaylist panel.
    private void exit()
    {
        // Removing the wrapper, not managePanel, undoes exactly what actionPerformed added.
        Main.syncFrame.remove(fullManagePanel);
        Main.syncFrame.syncPlaylistPanel.setVisible(true);
    }
}
