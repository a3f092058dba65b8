package syncplaylist;

import java.awt.Color;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Properties;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.Timer;
import javax.swing.border.Border;
import javax.swing.filechooser.FileSystemView;

/**
 * This panel holds the items relating to transferring playlist tracks to the spec device.
 */
public class PlaylistTransferPanel extends JPanel
{
    /** For testing, so software works but is quite console output for end users */
    private final static boolean LOG_ON = true;
    /** Used for logging */
    private static final Logger LOG = SimpleConsoleLogger.getLogger(LOG_ON);
    
    // Storage Keys and Values
    /** User File Data Key */
    public static final String USER_PLAYLIST_LOCATION = "user_playlist_location";
    /** User File Data Key */
    public static final String USER_SKIP = "user_skip";
    /** User File Data Key */
    public static final String USER_M3U = "user_m3u";
    /** User File Data Key */
    public static final String USER_ORDERED = "user_ordered";
    /** User File Data Key */
    public static final String USER_ORDERED_NO_WPL = "user_ordered_no_wpl";
    
    /** User File Data Value */
    public static final String TRUE = "True";
    /** User File Data Value */
    public static final String FALSE = "False";
    
    /** Reference to parent */
    private final SyncPlaylistPanel parent;


    /**
     * Constructor, builds UI, adds listeners, make initial selections
     */
    public PlaylistTransferPanel(SyncPlaylistPanel parent)
    {
        this.parent = parent;
        
        // Generate a Titled Border for the Panel
        Border border = BorderFactory.createLineBorder(Color.blue);
        border = BorderFactory.createTitledBorder(border, "Transfer Configuration");
        this.setBorder(border);
        
        GridBagLayout gridbag = new GridBagLayout();
        this.setLayout(gridbag);

        // Make initial Selections
        playlistLocation.setSelected(true);
        skipSyncedFiles.setSelected(true);
        skipSyncedFiles.setEnabled(true);
        cleanBeforeSync.addActionListener((ActionEvent e) -> 
        {
            // Cleaning deletes every file first, so skipping already transferred tracks means
            // nothing while cleaning is selected.
            skipSyncedFiles.setEnabled(cleanBeforeSync.isSelected() ? false : true);
        });
        cleanBeforeSync.setSelected(false);
        createPlaylistFolder.addActionListener((ActionEvent e) -> 
        {
            // The two ordered folder options exclude each other; ticking one clears the other.
            if (createPlaylistFolder.isSelected()) createPlaylistFolderNoWPL.setSelected(false);
        });
        createPlaylistFolderNoWPL.addActionListener((ActionEvent e) -> 
        {
            if (createPlaylistFolderNoWPL.isSelected()) createPlaylistFolder.setSelected(false);
        });

        transferState.setEditable(false);
        transferState.setText(tsIdle);
        transferState.setBackground(Color.GREEN);
        Border textBorder = BorderFactory.createLineBorder(Color.BLACK);
        transferState.setBorder(textBorder);
        
        progressBar = new JProgressBar();
        progressBar.setStringPainted(true);
        progressBar.setBorderPainted(true);
        fileCount = new JLabel("Not Transferring");
        
        // Add items to GridBag
        this.add(playlistLocation,        new GBC(0, 0, 4, 1).setFill(GBC.HORIZONTAL ).setAnchor(GBC.EAST     ).setWeight(100.0, 100.0).setInsets(1, 10, 1, 10));
        this.add(skipSyncedFiles,         new GBC(0, 1, 4, 1).setFill(GBC.HORIZONTAL ).setAnchor(GBC.EAST     ).setWeight(100.0, 100.0).setInsets(1, 10, 1, 10));
        this.add(cleanBeforeSync,         new GBC(0, 2, 4, 1).setFill(GBC.HORIZONTAL ).setAnchor(GBC.EAST     ).setWeight(100.0, 100.0).setInsets(1, 10, 5, 10));
        this.add(m3uFormat,               new GBC(0, 3, 4, 1).setFill(GBC.HORIZONTAL ).setAnchor(GBC.EAST     ).setWeight(100.0, 100.0).setInsets(1, 10, 5, 10));
        this.add(createPlaylistFolder,    new GBC(0, 4, 4, 1).setFill(GBC.HORIZONTAL ).setAnchor(GBC.EAST     ).setWeight(100.0, 100.0).setInsets(1, 10, 5, 10));
        this.add(createPlaylistFolderNoWPL, new GBC(0,5,4,1).setFill(GBC.HORIZONTAL ).setAnchor(GBC.EAST     ).setWeight(100.0, 100.0).setInsets(1, 10, 5, 10));

        this.add(new JLabel("STATUS:"),   new GBC(0, 6, 1, 1).setFill(GBC.NONE       ).setAnchor(GBC.WEST     ).setWeight(0.0, 0.0).setInsets(1, 10, 1, 1));
        this.add(transferState,           new GBC(1, 6, 3, 1).setFill(GBC.HORIZONTAL ).setAnchor(GBC.WEST     ).setWeight(100.0, 100.0).setInsets(1, 1, 1, 10));

        this.add(progressBar,             new GBC(0, 7, 4, 1).setFill(GBC.HORIZONTAL ).setAnchor(GBC.EAST     ).setWeight(100.0, 100.0).setInsets(1, 10, 1, 10));
        this.add(fileCount,               new GBC(0, 8, 2, 1).setFill(GBC.NONE       ).setAnchor(GBC.WEST     ).setWeight(100.0, 100.0).setInsets(1, 10, 1, 10));
        this.add(abortButton,             new GBC(2, 8, 1, 1).setFill(GBC.NONE       ).setAnchor(GBC.EAST     ).setWeight(0.0, 0.0).setInsets(1, 10, 1, 10));
    }
    
    /**
     * Defaults for Panel
     */
    public void setDefaults()
    {
        // Make initial Selections 
        playlistLocation.setSelected(true);
        skipSyncedFiles.setSelected(true);
        cleanBeforeSync.setSelected(false);
        m3uFormat.setSelected(false);
        createPlaylistFolder.setSelected(false);
        createPlaylistFolderNoWPL.setSelected(false);
        // setSelected fires no action event, so the enabled state of skipSyncedFiles is set here
        // to match cleanBeforeSync instead of relying on its listener.
        skipSyncedFiles.setEnabled(cleanBeforeSync.isSelected() ? false : true);
    }

    /**
     * Loads the User Configuration data from Properties object. It sets the session data and changes UI elements.
     * 
     * @param userData Configuration data recovered from file
     */
    public void loadUserSettings(Properties userData)
    {
        String userPlaylistLocation = userData.getProperty(USER_PLAYLIST_LOCATION);
        String userSkip = userData.getProperty(USER_SKIP);
        String userM3U = userData.getProperty(USER_M3U);
        String userOrdered = userData.getProperty(USER_ORDERED);
        String userOrderedNoWPL = userData.getProperty(USER_ORDERED_NO_WPL);
        
        // Defaults are applied first so that any key missing from the file falls back to a default
        // value rather than keeping the current selection.
        setDefaults();
        
        // These calls fire no action events, so the exclusivity listeners do not run for loaded
        // values.
        if (userPlaylistLocation != null) playlistLocation.setSelected(parseBool(userPlaylistLocation));
        if (userSkip != null)             skipSyncedFiles.setSelected(parseBool(userSkip));
        if (userM3U != null)              m3uFormat.setSelected(parseBool(userM3U));
        if (userOrdered != null)          createPlaylistFolder.setSelected(parseBool(userOrdered));
        if (userOrderedNoWPL != null)     createPlaylistFolderNoWPL.setSelected(parseBool(userOrderedNoWPL));
    }

    /**
     * Stores the User Configuration data into the Properties object.
     * 
     * @param userData Configuration data to persist.
     */
    public void setUserSettings(Properties userData)
    {
        // Values are stored as the TRUE and FALSE strings so that parseBool can read them back.
        userData.setProperty(USER_PLAYLIST_LOCATION,     getBool(playlistLocation.isSelected()));
        userData.setProperty(USER_SKIP,                  getBool(skipSyncedFiles.isSelected()));
        userData.setProperty(USER_M3U,                   getBool(m3uFormat.isSelected()));
        userData.setProperty(USER_ORDERED,               getBool(createPlaylistFolder.isSelected()));
        userData.setProperty(USER_ORDERED_NO_WPL,        getBool(createPlaylistFolderNoWPL.isSelected()));
    }
    
    /**
     * Parses specific User Value to a boolean
     * 
     * @param bool the stored value
     * @return true if the value is TRUE
     */
    private boolean parseBool(String bool)
    {
        // The match is exact and case sensitive, so any value other than "True", including "true",
        // reads as false.
        return (bool.equals(TRUE)) ? true : false;
    }
    
    /**
     * Converts a boolean to a specific User Value
     * @param bool the value to convert
     * @return TRUE or FALSE
     */
    private String getBool(boolean bool)
    {
        return (bool) ? TRUE : FALSE;
    }
    
    /**
     * Starts the optional Delete Activity and the Transfer Activity, along with timers that monitor them.
     * 
     * @param sourceFiles An ArrayList of playlist files to transfer
     * @param usbDrive The drive to where the files will be copied
     * @param usbDirectory The directory to where the files shall be copied
     */
    public void beginTransfer(ArrayList<File> sourceFiles, String usbDrive, String usbDirectory)
    {
        // No destination has been selected
        if (usbDrive == null)
        {
            // A null drive means no destination was chosen, so nothing is started and no state is
            // changed.
            JOptionPane.showMessageDialog(parent, "First Select a Destination");
            return;
        }

        // The error flag is cleared on every run so that an earlier cancel or failure does not
        // block this transfer.
        error = false;
        
        // Setup Delete before sync, only for the default USB folder
        File destinationDirectory = new File(usbDrive + usbDirectory);
        filesToDelete = new ArrayList<>();
        boolean fileStruct = false;
        // Cleaning is allowed only when the directory is exactly "USB Music"; for any other
        // directory the clean option is ignored after the message.
        if (usbDirectory.equals(SyncPlaylistPanel.DEFAULT_USB_FOLDER)) fileStruct = true;
        else if (cleanBeforeSync.isSelected())
        {
            JOptionPane.showMessageDialog(parent, "Cleaning is only allowed for\nDefault USB Music Folder", "Clean Before Transferring", JOptionPane.INFORMATION_MESSAGE);
        }
        
        // Does the Directory already exist and have files?...
        if (destinationDirectory.exists() && cleanBeforeSync.isSelected() && fileStruct)
        {
            LOG.info("Activate Deleting Files");
            deleting = true;
            // This fills filesToDelete depth first, so the delete thread receives a list with each
            // folder after its contents.
            getFilesToDelete(destinationDirectory);
            // The maximum counts folders as well as files, because both are in the list.
            progressBar.setMaximum(filesToDelete.size());
            deletingFiles = new DeleteActivity(filesToDelete, this);
            deleteActivityDone = false;
            (new Thread(deletingFiles)).start();
            // Swing timers fire on the event dispatch thread, so the progress bar and label are
            // updated only from these monitors and not from the worker threads.
            deleteActivityMonitor = new Timer(500, new DeleteActivityAction());
            deleteActivityMonitor.start();
        }
        else deleting = false;

        // The error flag can be set through setError while the delete thread runs; if it is set by
        // this point, the transfer is not started.
        if (!error)
        {
            // Do the Tranfering
            transferingFiles = new TransferActivity(sourceFiles, usbDrive, usbDirectory, this);
            transferActivityDone = false;
            (new Thread(transferingFiles)).start();
            // The transfer thread is started at the same time as the delete thread; its monitor
            // shows nothing while deleting is true.
            transferActivityMonitor = new Timer(500, new TransferActivityAction());
            transferActivityMonitor.start();
        }
    }
    
    /**
     * Gets all files in a recursive path, skipping hidden files
     * 
     * @param directory The top level path
     */
    public void getFilesToDelete(File directory)
    {
        FileSystemView fsv = FileSystemView.getFileSystemView();

        // Get all files/folders
        File[] files = fsv.getFiles(directory, true);
        
        for (File file : files)
        {
            if (file.isDirectory())
            {
                // The recursion runs before the folder itself is added, so for Music/A/x.mp3 the
                // list is [A/x.mp3, A].
                getFilesToDelete(file);
            }

            filesToDelete.add(file);
        }
    }
    
    /**
     * Called when copy and deleting activity starts or ends and sets up the user selections ready for the next use
     * 
     * @param state The initial status, isCopying or not isCopying
     */
    public void setCopyState(boolean state)
    {
        if (state)
        {
            parent.setEnableButtons(false);
        }
        else
        {
            fileCount.setText("Not Transferring");
            progressBar.setValue(0);
            parent.setEnableButtons(true);
            // Clean is cleared after each run so that the next run does not clean again unless it
            // is ticked again; skip is enabled to match.
            cleanBeforeSync.setSelected(false);
            skipSyncedFiles.setEnabled(true);
        }
    }
    
    /**
     * Monitors the Delete Activity.
     */
    private class DeleteActivityAction implements ActionListener
    {
        
        /**
         * On each timer tick check status of Deleting Files.
         */
        @Override
        public void actionPerformed(ActionEvent event)
        {
            int cd = deletingFiles.getCurrent();
            int total = deletingFiles.getTarget();
            
            // Once the delete phase is done or has failed, the label and bar are left for the
            // transfer monitor.
            if (!error && !deleteActivityDone)
            {
                fileCount.setText("Deleting File " + cd + " of " + total);
                progressBar.setValue(cd);
            }
            
            // The monitor stops itself; the done flag is set from outside through
            // setDeleteActivityDone.
            if (deleteActivityDone || error) deleteActivityMonitor.stop();
        }
    }
    
    /**
     * Monitors the Transfer Activity.
     */
    private class TransferActivityAction implements ActionListener
    {
        
        /**
         * On each timer tick check status of Transferring Files, once deleting has finished.
         */
        @Override
        public void actionPerformed(ActionEvent event)
        {
            int cc = transferingFiles.getCurrent();
            int totalCopy = transferingFiles.getTarget();

            // While deleting is true the progress bar belongs to the delete monitor, so this tick
            // changes nothing and the timer keeps running.
            if (!deleting)
            {
                if (!error && !transferActivityDone)
                {
                    fileCount.setText("Copying Track " + cc + " of " + totalCopy);
                    // The maximum is set again on each tick because the delete phase set it to its
                    // own count.
                    progressBar.setMaximum(totalCopy);
                    progressBar.setValue(cc);
                }
                
                // The monitor stops itself once setTransferActivityDone(true) has been called or
                // an error is flagged.
                if (transferActivityDone || error) transferActivityMonitor.stop();
            }
        }
    }
    
    /**
     * The button to abort the current transfer activity
     * @return the abort button
     */
    public JButton getAbortButton()
    {
        return this.abortButton;
    }
    
    /*
    ***********************************************************************************************************************************************************************
    **
    ** GETTERS & SETTERS
    **
    ***********************************************************************************************************************************************************************
    */
    public boolean getError()
    {
        return this.error;
    }
    
    /**
     * Sets the error state
     * 
     * @param error the new error state
     */
    public void setError(boolean error)
    {
        this.error = error;
    }
    
    /**
     * Is the panel currently in delete activity phase
     * @return true while deleting
     */
    public boolean getDeleting()
    {
        return this.deleting;
    }
    
    /**
     * Set the state of the panel regarding delete phase.
     * @param deleting the new deleting state
     */
    public void setDeleting(boolean deleting)
    {
        this.deleting = deleting;
    }
    
    public JTextField getTransferStatus()
    {
        return transferState;
    }
    
    public JCheckBox getCreatePlaylistFolder()
    {
        return createPlaylistFolder;
    }
    
    public JCheckBox getCreatePlaylistFolderNoWPL()
    {
        return createPlaylistFolderNoWPL;
    }
    
    public JCheckBox getSkipSyncedFiles()
    {
        return skipSyncedFiles;
    }
    
    public Timer getTransferActivityMonitor()
    {
        return this.transferActivityMonitor;
    }
    
    public void setTransferActivityDone(boolean state)
    {
        transferActivityDone = state;
    }
    
    public void setDeleteActivityDone(boolean state)
    {
        deleteActivityDone = state;
    }
    
    /*
    *********************************************
    * UI ELEMENTS & MEMBERS ---------------------
    *********************************************
    */
    public JTextField transferState = new JTextField(25);
    /**
     * deleting and error are volatile because they are shared between the worker threads and the
     * timer callbacks on the event dispatch thread.
     */
    public volatile boolean deleting = false;
    public JLabel fileCount;
    public volatile boolean error = false;
    public JCheckBox playlistLocation = new JCheckBox("Save Playlist Folder inside Music Folder");
    public JCheckBox skipSyncedFiles = new JCheckBox("Skip Tracks that have already been Transferred to Destination");
    public JCheckBox cleanBeforeSync = new JCheckBox("Clean Destination Folder before Transferring");
    public JCheckBox m3uFormat = new JCheckBox("Write as M3U Format instead of Windows Media Player Playlist");
    public JCheckBox createPlaylistFolder = new JCheckBox("Create Ordered Playlist Folders and Include Playlist Files");
    public JCheckBox createPlaylistFolderNoWPL = new JCheckBox("Create Ordered Playlist Folders and Skip Playlist Files");
    public JButton abortButton = new JButton("Cancel");
    private Timer deleteActivityMonitor;
    public Timer transferActivityMonitor;
    private final JProgressBar progressBar;
    private DeleteActivity deletingFiles;
    private TransferActivity transferingFiles;
    public boolean deleteActivityDone, transferActivityDone;
    private ArrayList<File> filesToDelete;
    
    // Text Constants
    public final String tsIdle = "        IDLE";
    public final String tsCopy = "    COPYING";
    public final String tsAbort = "   CANCELED";
    public final String tsDelete = " DELETING";
}
