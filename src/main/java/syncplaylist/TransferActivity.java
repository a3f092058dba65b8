/*
 * Copies the tracks of a list of playlists to a destination drive on a background thread and
 * reports progress through a shared panel. run waits for any delete to finish, then makes a first
 * pass that builds a PlaylistSet per playlist, checks that every track file exists and adds
 * accepted track counts to target. The user may skip a bad playlist or cancel. A second pass
 * writes each USB playlist file, unless noWPL is set, and copies each track, raising current so
 * getCurrent and getTarget can be polled for progress. The panel's error flag is shared stop
 * state: every abort path sets it, and every loop checks it.
 */
package syncplaylist;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

public class TransferActivity implements Runnable {
    private static final boolean LOG_ON = true;
    private static final Logger LOG = SimpleConsoleLogger.getLogger(LOG_ON);
    private final PlaylistTransferPanel panel;
    /**
     * Reassigned per playlist; holds the track list currently being checked or copied.
     */
    private ArrayList<String> tracks;
    /**
     * The caller's list object; playlists the user chooses to skip are removed from it in place.
     */
    private final ArrayList<File> playlists;
    private final String destination;
    /**
     * Subfolder under the destination, kept with a trailing separator when non-empty so later path
     * concatenation works with or without one.
     */
    private final String usbFolder;
    /**
     * Only the run thread increments this, once per track reached. volatile lets another thread
     * polling getCurrent see each update.
     */
    private volatile int current;
    /**
     * Sum of track counts of accepted playlists; it stays zero until the first pass in run adds to
     * it.
     */
    private int target;

    public TransferActivity(ArrayList<File> playlists, String destination, String usbFolder, PlaylistTransferPanel panel) {
        super();
        this.panel = panel;
        this.playlists = playlists;
        this.destination = destination;
        // Example: "Sync" becomes "Sync" plus File.separator; an empty string is kept as is.
        if (usbFolder.length() > 0) {
            this.usbFolder = usbFolder + File.separator;
        } else {
            this.usbFolder = usbFolder;
        }
        this.current = 0;
    }

    public int getTarget() {
        return this.target;
    }

    public int getCurrent() {
        return this.current;
    }

    @Override
    public void run() {
        // The listener is added before the wait below, so the abort button can set the error flag
        // and end that wait.
        this.addAbortListener();
        // wait until any running delete has finished
        while (panel.getDeleting() && !panel.getError()) {
        }
        // From here the panel is marked as copying until the end of run or abortTransfer clears
        // it.
        panel.setCopyState(true);
        panel.getTransferStatus().setBackground(Color.YELLOW);
        panel.getTransferStatus().setText(panel.tsCopy);
        this.tracks = new ArrayList<>();
        this.target = 0;
        // Choosing the no-WPL folder option also implies ordered folders.
        boolean orderedFolders  = (panel.getCreatePlaylistFolder().isSelected() || panel.getCreatePlaylistFolderNoWPL().isSelected());
        boolean noWPL           = panel.getCreatePlaylistFolderNoWPL().isSelected();
        // With playlistLocation unchecked, playlists go in a Playlists folder directly under the
        // target instead of Music/Playlists.
        boolean altLocation     = !panel.playlistLocation.isSelected();
        String playlistFolder   = "Music" + File.separator + "Playlists" + File.separator;
        if (altLocation) {
            playlistFolder = "Playlists" + File.separator;
        }
        ArrayList<PlaylistSet> playlistSets = new ArrayList<>();
        // First pass: validate every playlist before anything is copied. A set error flag stops
        // the loop.
        for (int i = 0; i < playlists.size() && !panel.getError(); i++) {
            try {
                PlaylistSet thisSet;
                if (panel.m3uFormat.isSelected()) {
                    thisSet = PlaylistUtility.makeToUSBPlaylistSetM3U(playlists.get(i), orderedFolders, noWPL, altLocation);
                } else {
                    thisSet = PlaylistUtility.makeToUSBPlaylistSet(playlists.get(i), orderedFolders, noWPL, altLocation);
                }
                Playlist thisPlaylist = thisSet.getComputerPlaylist();
                boolean noTrack = false;
                ArrayList<String> missingTracks = new ArrayList<>();
                String s = playlists.get(i).toString();
                String title = PlaylistUtility.getPlaylistTitle(playlists.get(i));
                this.tracks = thisPlaylist.getTracks();
                // Every track is checked rather than stopping at the first missing one, so
                // missingTracks lists them all for the log frame.
                for (int t = 0; t < tracks.size(); t++) {
                    // Relative tracks resolve against the playlist's own folder, up to and
                    // including the last separator.
                    String music = s.substring(0, s.lastIndexOf(File.separator) + 1);
                    String testTrack = this.tracks.get(t);
                    // A track containing ":" (a drive path) or starting with "\\" (a network
                    // share) is absolute, so the playlist folder prefix is dropped. Example:
                    // playlist D:\Lists\mix.wpl with track "songs\a.mp3" is checked at
                    // D:\Lists\songs\a.mp3.
                    if (testTrack.contains(":")) {
                        music = "";
                    }
                    if (testTrack.startsWith("\\\\")) {
                        music = "";
                    }
                    File test = PlaylistUtility.getFilteredTrackFile(music + this.tracks.get(t));
                    if (!test.exists()) {
                        noTrack = true;
                        missingTracks.add(test.toString());
                    }
                }
                if (noTrack) {
                    String[] options = {"Skip This Playlist", "Cancel and View Log", "Cancel Transfer"};
                    int choice = JOptionPane.showOptionDialog(null, "Some Tracks could not be found for Playlist: " + title
                            + "\n\nThey may have been previously deleted.\n\n", "Playlist Missing Track Error", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, null, options, 0);
                    // Option index 0 maps to YES_OPTION (skip) and 1 to NO_OPTION (view log).
                    // Index 2, or closing the dialog, falls to default and cancels.
                    switch (choice) {
                        case JOptionPane.YES_OPTION: {
                            // Removing the entry and stepping i back makes the loop test the
                            // playlist that shifted into this index.
                            playlists.remove(i);
                            i--;
                            break;
                        }
                        case JOptionPane.NO_OPTION: {
                            MissingTrackErrorFrame frame = new MissingTrackErrorFrame(missingTracks);
                            frame.setVisible(true);
                            panel.setError(true);
                            this.abortTransfer();
                            break;
                        }
                        default: {
                            panel.setError(true);
                            this.abortTransfer();
                            break;
                        }
                    }
                } else {
                    // Only playlists whose tracks all exist are queued for copying and counted in
                    // target.
                    playlistSets.add(thisSet);
                    this.target = this.target + tracks.size();
                }
            } catch (Exception e) {
                String err = e.toString();
                // Keeps only the text after the last colon of the exception string. Example:
                // "java.io.IOException: bad header" gives " bad header".
                err = err.substring(err.lastIndexOf(":") + 1, err.length());
                String[] options = {"Skip This Playlist", "Cancel Transfer"};
                int choice = JOptionPane.showOptionDialog(panel.getParent(), "Could not read the following Playlist file:\n"
                        + playlists.get(i).toString() + "\nit may be corrupt.  The following Error occured: \n\n" + err, "Playlist Read Error", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, null, options, 0);
                // Skip removes the playlist as above; any other choice, including closing the
                // dialog, cancels the transfer.
                if (choice == JOptionPane.YES_OPTION) {
                    playlists.remove(i);
                    i--;
                } else {
                    panel.setError(true);
                    this.abortTransfer();
                }
            }
        }
        // Second pass: write each playlist file and copy its tracks in order.
        for (int j = 0; j < playlistSets.size() && !panel.getError(); j++) {
            PlaylistSet thisSet = playlistSets.get(j);
            panel.getTransferStatus().setText("Copying: " + thisSet.getComputerPlaylist().getTitle());
            // With noWPL no playlist file is written, and tracks go directly under the destination
            // folder, as below.
            if (!noWPL) {
                try {
                    String playlistFileName = thisSet.getComputerPlaylist().getFile().getName();
                    // Fallback name uses the set index, for example "Unknown2.wpl".
                    if (playlistFileName.isEmpty()) {
                        playlistFileName = "Unknown" + j + ".wpl";
                    }
                    if (panel.m3uFormat.isSelected()) {
                        // Example: "mix.wpl" becomes "mix.m3u". replace swaps every occurrence of
                        // the extension text in the name.
                        int dot = playlistFileName.lastIndexOf(".");
                        if (dot > 0) {
                            String wpl = playlistFileName.substring(dot);
                            playlistFileName = playlistFileName.replace(wpl, ".m3u");
                        }
                    }
                    File usbPlaylistFile = new File(destination + File.separator + usbFolder + playlistFolder
                            + PlaylistUtility.convertToASCII(playlistFileName));
                    thisSet.getUSBPlaylist().writeContents(usbPlaylistFile);
                } catch (Exception e) {
                    // Setting the error flag here makes the track loop below stop before copying
                    // anything for this set.
                    panel.setError(true);
                    String err = e.toString();
                    err = err.substring(err.lastIndexOf(":") + 1, err.length());
                    JOptionPane.showMessageDialog(panel.getParent(), "Could not transfer the Playlist file\nThe following Error occured: \n\n" + err, "File Transfer Error", JOptionPane.WARNING_MESSAGE);
                    panel.getTransferStatus().setText(panel.tsIdle);
                    panel.getTransferStatus().setBackground(Color.GREEN);
                    this.abortTransfer();
                }
            }
            try {
                this.tracks = thisSet.getComputerPlaylist().getTracks();
                for (int n = 0; n < tracks.size() && !panel.getError(); n++) {
                    // Counted before the copy, so tracks skipped as already present still advance
                    // progress toward target.
                    this.current++;
                    // Same absolute-path rules as in the first pass decide whether this folder
                    // prefix is kept.
                    String music = thisSet.getComputerPlaylist().getFile().getParent() + "\\";
                    String testTrack = this.tracks.get(n);
                    if (testTrack.contains(":")) {
                        music = "";
                    }
                    if (testTrack.startsWith("\\\\")) {
                        music = "";
                    }
                    File srcFile = PlaylistUtility.getFilteredTrackFile(music + this.tracks.get(n));
                    File destFile;
                    // Destination names come from the USB playlist at the same index n, so its
                    // track list must line up with the computer playlist's.
                    if (noWPL) {
                        destFile = PlaylistUtility.getFilteredTrackFile(destination + File.separator + usbFolder + File.separator
                                + thisSet.getUSBPlaylist().getTracks().get(n));
                    } else {
                        destFile = PlaylistUtility.getFilteredTrackFile(destination + File.separator + usbFolder + playlistFolder
                                + thisSet.getUSBPlaylist().getTracks().get(n));
                    }
                    // An existing destination file is kept only when the skip-synced option is
                    // selected; otherwise it is copied over.
                    if (!destFile.exists() || !panel.getSkipSyncedFiles().isSelected()) {
                        FileUtility.copyFile(srcFile, destFile);
                    }
                }
            } catch (Exception e) {
                panel.setError(true);
                String err = e.toString();
                err = err.substring(err.lastIndexOf(":") + 1, err.length());
                JOptionPane.showMessageDialog(panel.getParent(), "Could not copy a track - Operation Canceled\nThe following Error occured: \n\n" + err, "Track Copy Error", JOptionPane.WARNING_MESSAGE);
                this.abortTransfer();
            }
        }
        // The completion message and idle status appear only when nothing aborted the transfer.
        if (!panel.getError()) {
            panel.getTransferStatus().setText("     Done");
            JOptionPane.showMessageDialog(panel.getParent(), "Transfer Completed", "Sync Playlist", JOptionPane.INFORMATION_MESSAGE);
            panel.getTransferStatus().setText(panel.tsIdle);
            panel.getTransferStatus().setBackground(Color.GREEN);
        }
        // These steps run on both success and abort, so the panel always leaves the copy state
        // when run returns.
        this.removeAbortListener();
        panel.setTransferActivityDone(true);
        panel.setCopyState(false);
    }

    /**
     * Called from the abort button and from run's error paths. It does not interrupt a copy in
     * progress; run stops at its next error-flag check.
     */
    public void abortTransfer() {
        this.removeAbortListener();
        panel.setError(true);
        panel.getTransferStatus().setText(panel.tsAbort);
        panel.getTransferStatus().setBackground(Color.GREEN);
        panel.setCopyState(false);
    }

    private void addAbortListener() {
        panel.getAbortButton().addActionListener(abortListener);
    }

    /**
     * Removes only this instance's listener, matched by identity, so other listeners on the button
     * stay. A second call finds nothing and does nothing.
     */
    private void removeAbortListener() {
        for (ActionListener listener : panel.getAbortButton().getActionListeners()) {
            if (listener == abortListener) {
                panel.getAbortButton().removeActionListener(abortListener);
            }
        }
    }

    private class TransferingAbortListener implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent ae) {
            panel.setError(true);
            abortTransfer();
        }
    }
    /**
     * Field initializers run before the constructor body, so this exists before run can register
     * it.
     */
    private final TransferingAbortListener abortListener = new TransferingAbortListener();
}
