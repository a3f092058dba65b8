/*
 * Swaps the main sync panel in the frame for a view listing playlists stored at the chosen
 * destination, with Play and Done buttons. Play copies the selected playlist to a temp file in a
 * Temp folder beside the Playlists folder, launches the media player executable on it and starts a
 * timer that deletes the file 15 seconds later. Done deletes any temp file and shows the main
 * panel again. The temp file and timer are shared fields across the inner actions, so each Play
 * replaces the previous temp file and timer.
 */
package syncplaylist;

import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.Timer;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;

public class ViewPlaylistsAction extends AbstractAction {

    private final SyncPlaylistPanel parent;
    private JPanel fullViewPanel;
    private PlaylistSelectionPanel selectPanel;
    /**
     * Most recent temp playlist written by Play; Done and the cleanup timer delete whatever this
     * refers to when they run.
     */
    private File temp;
    /**
     * Pending cleanup timer; replaced on every Play.
     */
    private Timer cleanUpTempDelay;

    public ViewPlaylistsAction(SyncPlaylistPanel parent) {
        this.parent = parent;
    }

    @Override
    public void actionPerformed(ActionEvent ae) {
        if (parent.getDestinationLocation() == null) {
            JOptionPane.showMessageDialog(parent, "Select A Destination To View And Play From");
        } else {
            final String source;
            // Root of the synced content: the destination plus the optional subfolder.
            if (parent.getUSBFolder().length() > 0) {
                source = parent.getDestinationLocation() + File.separator + parent.getUSBFolder();
            } else {
                source = parent.getDestinationLocation();
            }
            // Both locations the transfer can write playlists to are offered: Music/Playlists
            // (default) and Playlists (alternate).
            File first = new File(source + File.separator + "Music" + File.separator + "Playlists");
            File second = new File(source + File.separator + "Playlists");
            ArrayList<File> playlistPaths = new ArrayList<>();
            playlistPaths.add(first);
            playlistPaths.add(second);
            selectPanel = new PlaylistSelectionPanel(playlistPaths, true);
            selectPanel.setGroup(true);
            JScrollPane viewPane = new JScrollPane(selectPanel);
            Border b = BorderFactory.createBevelBorder(BevelBorder.LOWERED);
            viewPane.setBorder(b);
            fullViewPanel = new JPanel();
            GridBagLayout layout = new GridBagLayout();
            fullViewPanel.setLayout(layout);
            JButton playButton = new JButton("Play Selected");
            playButton.addActionListener(new PlayAction());
            JButton doneButton = new JButton("       Done       ");
            // Deletes the temp file at once rather than waiting for the timer, then restores the
            // main panel.
            doneButton.addActionListener((ae1) -> {
                if (temp != null && temp.exists()) {
                    temp.delete();
                }
                Main.syncFrame.remove(fullViewPanel);
                Main.syncFrame.syncPlaylistPanel.setVisible(true);
            });
            // x and y are grid weights for the spacer labels. With fewer than 12 playlists, side
            // spacers get weight 100 against the list's 50, narrowing it. With fewer than 10, the
            // bottom spacer takes weight 100. Example: c=5 gives x=100, y=100; c=11 gives x=100,
            // y=1; c=20 gives 1 and 1.
            int x = 1;
            int y = 1;
            int c = selectPanel.getFileCount();
            if (c < 12) {
                x = 100;
            }
            if (c < 10) {
                y = 100;
            }
            // The view replaces the main panel only when at least one playlist was found.
            if (c > 0) {
                fullViewPanel.add(new JLabel("Select a Playlist Located in " + parent.getDestinationLocation() + "   From Below"),
                        new GBC(0, 0, 4, 1).setFill(GBC.NONE).setAnchor(GBC.CENTER)
                                .setWeight(0, 0).setInsets(2, 2, 2, 2));
                fullViewPanel.add(new JLabel("Then select \"Play Selected\" to open Windows Media Player and play"),
                        new GBC(0, 1, 4, 1).setFill(GBC.NONE).setAnchor(GBC.CENTER)
                                .setWeight(0, 0).setInsets(2, 2, 2, 2));
                fullViewPanel.add(new JLabel(" "),
                        new GBC(0, 2).setFill(GBC.BOTH).setAnchor(GBC.EAST).setWeight(x, 1)
                                .setInsets(10, 10, 10, 10));
                fullViewPanel.add(viewPane,
                        new GBC(1, 2, 2, 1).setFill(GBC.BOTH).setAnchor(GBC.EAST)
                                .setWeight(50, 50).setInsets(10, 10, 10, 10));
                fullViewPanel.add(new JLabel(" "),
                        new GBC(3, 2).setFill(GBC.BOTH).setAnchor(GBC.EAST).setWeight(x, 1)
                                .setInsets(10, 10, 10, 10));
                fullViewPanel.add(playButton,
                        new GBC(1, 3).setFill(GBC.NONE).setAnchor(GBC.EAST).setWeight(10, 0)
                                .setInsets(10, 10, 10, 10));
                fullViewPanel.add(doneButton,
                        new GBC(2, 3).setFill(GBC.NONE).setAnchor(GBC.WEST).setWeight(10, 0)
                                .setInsets(10, 10, 10, 10));
                fullViewPanel.add(new JLabel(" "),
                        new GBC(0, 4).setFill(GBC.BOTH).setAnchor(GBC.EAST).setWeight(1, y)
                                .setInsets(10, 10, 10, 10));
                Main.syncFrame.syncPlaylistPanel.setVisible(false);
                Main.syncFrame.add(fullViewPanel);
            } else {
                JOptionPane.showMessageDialog(Main.syncFrame, "No Playlist found in destination folder\n");
            }
        }
    }

    private class PlayAction extends AbstractAction {

        @Override
        public void actionPerformed(ActionEvent ae) {
            // Returns without action when no playlist is selected.
            PlaylistButton button = selectPanel.getSelectedButton();
            if (button == null) { //nothing is selected
                return;
            }
            // WPL playlists are rewritten with a new title; the M3U branch below copies the file
            // unchanged.
            if (button.isM3U() == false) {
                File fs = button.getFile();
                String tempPath = fs.toString();
                // The parent path is a prefix of the full path, so this index also cuts the full
                // path. Example: E:\Sync\Music\Playlists\mix.wpl gives i=14, keeping
                // "E:\Sync\Music\", then a separator, "Temp", a separator and "temp.wpl" are
                // appended.
                int i = fs.getParent().lastIndexOf("Playlists");
                //Music\Temp\temp.wpl
                tempPath = tempPath.substring(0, i) + File.separator + "Temp" + File.separator + "temp.wpl";
                temp = new File(tempPath);
                // A last-resort deletion at JVM exit, alongside the timer and the Done button.
                temp.deleteOnExit();
                try {
                    String contents = PlaylistUtility.getPlaylistContents(fs);
                    // Replaces the text between the title tags with "temp". Example: "<title>Road
                    // Mix</title>" becomes "<title>temp</title>", because the kept tail starts at
                    // "</title>".
                    int j = contents.indexOf("<title>");
                    int k = contents.indexOf("</title>");
                    contents = contents.substring(0, j) + "<title>temp" + contents.substring(k, contents.length());
                    PlaylistUtility.writePlaylistContents(temp, contents);
                    // Stops an older timer so it cannot fire against the new temp file.
                    if (cleanUpTempDelay != null) {
                        cleanUpTempDelay.stop();
                    }
                    // Swing timers repeat by default; CleanUpTempDelayAction stops it on its first
                    // firing, so deletion runs once.
                    cleanUpTempDelay = new Timer(15000, new CleanUpTempDelayAction()); //15 seconds after we start it
                    cleanUpTempDelay.start();
                    String command = "C:\\Program Files\\Windows Media Player\\wmplayer.exe \"" + tempPath + "\"";
                    try {
                        Runtime.getRuntime().exec(command);
                    } catch (IOException e) {
                        JOptionPane.showMessageDialog(null, "Could not Find Windows Media Player");
                    }
                } catch (Exception e) {
                    JOptionPane.showMessageDialog(Main.syncFrame, "Error in Playing");
                }
            } else {
                File fs = button.getFile();
                String tempPath = fs.toString();
                int i = fs.getParent().lastIndexOf("Playlists");
                //Music\Temp\temp.m3u
                tempPath = tempPath.substring(0, i) + File.separator + "Temp" + File.separator + "temp.m3u";
                // Same Temp path derivation as the WPL branch, with an .m3u name.
                temp = new File(tempPath);
                temp.deleteOnExit();
                try {
                    FileUtility.copyFile(fs, temp);
                    if (cleanUpTempDelay != null) {
                        cleanUpTempDelay.stop();
                    }
                    cleanUpTempDelay = new Timer(15000, new CleanUpTempDelayAction()); //15 seconds after we start it
                    cleanUpTempDelay.start();
                    String command = "C:\\Program Files\\Windows Media Player\\wmplayer.exe \"" + tempPath + "\"";
                    try {
                        Runtime.getRuntime().exec(command);
                    } catch (IOException e) {
                        JOptionPane.showMessageDialog(null, "Could not Find Windows Media Player");
                    }
                } catch (Exception e) {
                    JOptionPane.showMessageDialog(Main.syncFrame, "Error in Playing");
                }
            }
        }
    }

    /**
     * Stops its own timer so it acts once, then deletes the file the shared temp field points to
     * at firing time.
     */
    private class CleanUpTempDelayAction extends AbstractAction {

        @Override
        public void actionPerformed(ActionEvent ae) {
            cleanUpTempDelay.stop();
            if (temp != null && temp.exists()) {
                temp.delete();
            }
        }
    }
}
