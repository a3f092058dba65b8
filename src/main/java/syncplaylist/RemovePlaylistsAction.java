/*
 * Builds a Swing screen for picking playlists on the chosen destination and removing them, and
 * shows it in the main frame in place of the sync panel. actionPerformed lays out a scrollable
 * selection list, Start Removal and Done buttons, and a status area. Start Removal runs a
 * RemovePlaylistsActivity on a new thread, plus a 100 ms Swing Timer that polls the activity's
 * current and target counts into the progress bar. The worker and the screen share the volatile
 * error, indeterminent and removeActivityDone flags through the setters below, and the worker
 * calls setRemoveState and updateRemovalPane to lock, unlock and refresh the controls.
 */
package syncplaylist;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;

public class RemovePlaylistsAction extends AbstractAction {
  
    private static final boolean LOG_ON = true;
    private static final Logger LOG = SimpleConsoleLogger.getLogger(LOG_ON);
    
    /**
     * Supplies the destination location and the USB folder name that every path here is built
     * from.
     */
    private final SyncPlaylistPanel parent;
    /**
     * Rebuilt by setSelectPanel each time the screen opens and after each completed removal, so
     * setRemoveState always acts on the list currently shown.
     */
    private PlaylistSelectionPanel selectPanel;
    private JScrollPane removalPane;
    private JPanel fullRemovePanel;
    private JButton startRemoveButton;
    private JButton doneButton;
    private RemoveStatusPanel removeStatusPanel;
    
    public RemovePlaylistsAction(SyncPlaylistPanel parent) {
        this.parent = parent;
    }
    
    @Override
    public void actionPerformed(final ActionEvent event){
 
        // Without a destination there is no folder to scan, so no screen is built.
        if (parent.getDestinationLocation() == null) {
            JOptionPane.showMessageDialog(parent, "Select A Destination To Remove Playlists From");
            return;
        }

        fullRemovePanel = new JPanel();
        GridBagLayout layout = new GridBagLayout();
        fullRemovePanel.setLayout(layout);
        setSelectPanel();
        removalPane = new JScrollPane(selectPanel);
        
        Border b = BorderFactory.createBevelBorder(BevelBorder.LOWERED);
        removalPane.setBorder(b);
        
        startRemoveButton = new JButton("Start Removal");
        startRemoveButton.addActionListener(new StartRemoveAction(this));
        doneButton = new JButton("        Done        ");
        // Done reverses the swap made at the end of this method: it drops the removal panel and
        // shows the sync panel again.
        doneButton.addActionListener((final ActionEvent doneEvent) -> {
            Main.syncFrame.remove(fullRemovePanel);
            Main.syncFrame.syncPlaylistPanel.setVisible(true);
        });
        // The cancel button, state field, progress bar and count label are created once with this
        // action, so every status panel built here re-adds the same components.
        removeStatusPanel = new RemoveStatusPanel();
        
        // The side spacers use weight x and the bottom spacer uses weight y. With few playlists
        // these weights grow, shrinking the list's share of spare space against its weight of 50.
        // For example, 11 files gives x=100 and y=1, 5 files gives both 100, and 20 files leaves
        // both at 1, so the list takes most of the room.
        int x = 1;
        int y = 1;
        int c = selectPanel.getFileCount();
        if (c < 12) {
            x =100;
        }
        if (c < 10) {
            y = 100;
        }
        
        // The screen replaces the sync panel only when at least one playlist file was found.
        // Otherwise a message is shown and the sync panel stays visible.
        if (c > 0) {
            // Title and Instructions
            fullRemovePanel.add(new JLabel("Select Playlists Located in " + 
                    parent.getDestinationLocation() + "   From Below"),
                    new GBC(0,0,4,1).setFill(GBC.NONE).setAnchor(GBC.CENTER).setWeight(0,0).setInsets(2,2,2,2));
            fullRemovePanel.add(new JLabel("Then select \"Start Removal\" to begin the process of removing Playlists from Destination"),
                    new GBC(0,1,4,1).setFill(GBC.NONE).setAnchor(GBC.CENTER).setWeight(0,0).setInsets(2,2,2,2));

            // Selection Pane(s)
            fullRemovePanel.add(new JLabel(" "), 
                        new GBC(0,2).setFill(GBC.BOTH).setAnchor(GBC.EAST).setWeight(x, 1).setInsets(10,10,10,10));
            fullRemovePanel.add(removalPane,
                        new GBC(1,2,2,1).setFill(GBC.BOTH).setAnchor(GBC.EAST).setWeight(50, 50).setInsets(10,10,10,10));
            fullRemovePanel.add(new JLabel(" "), 
                        new GBC(3,2).setFill(GBC.BOTH).setAnchor(GBC.EAST).setWeight(x, 1).setInsets(10,10,10,10));

            // Start Removal and Done Buttons
            fullRemovePanel.add(startRemoveButton,
                        new GBC(1,3).setFill(GBC.NONE).setAnchor(GBC.EAST).setWeight(10, 0).setInsets(10,50,10,10));
            fullRemovePanel.add(doneButton,
                        new GBC(2,3).setFill(GBC.NONE).setAnchor(GBC.WEST).setWeight(10, 0).setInsets(10,10,10,50));

            // Removal Status Area
            fullRemovePanel.add(removeStatusPanel,
                        new GBC(1,4,2,1).setFill(GBC.NONE).setAnchor(GBC.CENTER).setWeight(10, 0).setInsets(10,10,10,10));
            
            // The empty bottom row takes up spare vertical space in proportion to y, pushing the
            // content upward when the list is short.
            fullRemovePanel.add(new JLabel(" "), 
                        new GBC(0,5).setFill(GBC.BOTH).setAnchor(GBC.EAST).setWeight(1, y).setInsets(10,10,10,10));
            
            // Hide the Sync Panel and Add the Remove Panel to the Main Window
            Main.syncFrame.syncPlaylistPanel.setVisible(false);
            Main.syncFrame.add(fullRemovePanel);            

        } else {
            JOptionPane.showMessageDialog(Main.syncFrame, "No Playlist found in destination folder\n");
        }    
    } 

    /**
     * Swaps a freshly scanned PlaylistSelectionPanel into the scroll pane so that deleted
     * playlists drop out of the list. The worker thread calls this method, so the Swing work is
     * queued with invokeLater to run on the event thread. actionPerformed must already have built
     * removalPane and fullRemovePanel.
     */
    public void updateRemovalPane() { 
        
        SwingUtilities.invokeLater(() -> {
            Component[] components = removalPane.getViewport().getComponents();
            // Only the old list is removed, and only if it is actually in the viewport.
            if (selectPanel != null) {
                for (Component component : components) {
                    if (component == selectPanel) {
                        removalPane.getViewport().remove(selectPanel);                        
                    }
                }
            }

            setSelectPanel();
            removalPane.getViewport().add(selectPanel);
            fullRemovePanel.validate();
        });
   }    
    
    /**
     * The root is the destination, or destination/USB folder when a folder name is set. Playlists
     * are then looked for in root/Music/Playlists and root/Playlists. For example, /media/usb with
     * folder Sync gives /media/usb/Sync/Music/Playlists and /media/usb/Sync/Playlists.
     */
    private void setSelectPanel() {
        String source = parent.getDestinationLocation();
        if (parent.getUSBFolder().length() > 0) {
            source = parent.getDestinationLocation() + File.separator + parent.getUSBFolder();
        }
        File first = new File(source + File.separator + "Music" + File.separator + "Playlists");
        File second = new File(source + File.separator + "Playlists");
        ArrayList<File> playlistPaths = new ArrayList<>();
        playlistPaths.add(first);
        playlistPaths.add(second);
        selectPanel = new PlaylistSelectionPanel(playlistPaths);
    }
    
    /**
     * Holds the outer action so it can be handed to the worker, which uses it for UI updates and
     * the shared flags.
     */
    private class StartRemoveAction extends AbstractAction {
        
        private final RemovePlaylistsAction action;
        
        public StartRemoveAction(RemovePlaylistsAction action) {
            this.action = action;
        }
        
        @Override
        public void actionPerformed(ActionEvent event) {
            if (selectPanel == null) 
                return;
            
            ArrayList<File> playlists = new ArrayList<>();
            File[] files = selectPanel.getSelectedFiles();
            playlists.addAll(Arrays.asList(files));
            
            // An empty selection returns before any flag, listener or thread is touched.
            if (playlists.isEmpty()) {
                JOptionPane.showMessageDialog(Main.syncFrame, "No Playlists Selected");
                return;
            }
            
            // error must be cleared here. A Cancel or abort in an earlier run leaves it true, and
            // a true error would make the new worker and the monitor stop at their first check.
            error = false;
            
            // Remove cancel listeners left from earlier runs
            ActionListener[] listeners = cancelButton.getActionListeners(); 
            // Each worker adds its own Cancel listener when it starts, so listeners from finished
            // runs would otherwise also fire on the next Cancel.
            for (ActionListener listener : listeners) {
                cancelButton.removeActionListener(listener);
            }
              
            removeActivity = new RemovePlaylistsActivity(playlists, action);
            // Reset before the thread and timer start, so the first timer tick does not see the
            // previous run's done flag and stop at once.
            removeActivityDone = false;
            new Thread(removeActivity).start();
            removeActivityMonitor = new Timer(100, new RemoveActivityAction());
            removeActivityMonitor.start(); // The monitor stops its own timer when finished.
        }
    }
    
    /**
     * Lays out the shared status components. Cancel starts disabled and the state field shows IDLE
     * on green until a run begins.
     */
    private class RemoveStatusPanel extends JPanel {

        public RemoveStatusPanel() {
            Border b = BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.BLUE), "Removal Status");
            this.setBorder(b);

            cancelButton.setEnabled(false);
            removeState.setText("IDLE");
            removeState.setBackground(Color.GREEN);
            removeState.setEditable(false);
            GridBagLayout lay = new GridBagLayout();
            this.setLayout(lay); 
            this.add(new JLabel("Status:"),
                    new GBC(0,0).setFill(GBC.NONE).setAnchor(GBC.EAST).setWeight(0, 0).setInsets(5,10,2,10));
            this.add(removeState,
                    new GBC(1,0,2,1).setFill(GBC.BOTH).setAnchor(GBC.EAST).setWeight(100,100).setInsets(5,10,2,10));
            this.add(progressBar,
                    new GBC(0,1,3,1).setFill(GBC.BOTH).setAnchor(GBC.EAST).setWeight(100,100).setInsets(2,10,2,10));
            this.add(fileCount,
                    new GBC(0,2,2,1).setFill(GBC.BOTH).setAnchor(GBC.WEST).setWeight(100,100).setInsets(2,10,5,10));  
            this.add(cancelButton,
                    new GBC(2,2).setFill(GBC.NONE).setAnchor(GBC.EAST).setWeight(0,0).setInsets(2,10,5,10));
        }
    }     
    
    /**
     * true locks Start, Done and the list buttons and enables Cancel for the length of a run.
     * false does the reverse and also resets the count label and the progress bar. The worker
     * calls this from its own thread at the start of a run and when it ends or aborts.
     */
    public void setRemoveState(boolean active) { 
       
       if (active){
            cancelButton.setEnabled(true);
            startRemoveButton.setEnabled(false);
            doneButton.setEnabled(false);
            selectPanel.setButtonsEnabled(false);
        } else {
            fileCount.setText("Not Removing");
            progressBar.setValue(0);
            cancelButton.setEnabled(false);
            startRemoveButton.setEnabled(true);
            doneButton.setEnabled(true);
            selectPanel.setButtonsEnabled(true);
        }
    }
    
    /**
     * Runs on the event thread at each timer tick. While neither flag is set, the bar is
     * determinate: current 3 and target 12 show "3 of 12" with maximum 12 and value 3. While
     * indeterminent is set, the bar only animates. Once the run is done or has failed, the bar is
     * reset and the timer stops; this is the only place in the class that stops it.
     */
    private class RemoveActivityAction implements ActionListener { 
        
        public RemoveActivityAction() {
        }

        @Override
        public void actionPerformed(final ActionEvent event) {
            int current = removeActivity.getCurrent();
            int target = removeActivity.getTarget();
            
            if ((!error) && (!removeActivityDone) && (!indeterminent)) {
                    progressBar.setIndeterminate(false);
                    fileCount.setText(current + " of " + target);
                    progressBar.setMaximum(target);
                    progressBar.setValue(current);
            } else if ((!error) && (!removeActivityDone) && (indeterminent)) {
                progressBar.setIndeterminate(true);
            }

            if ((removeActivityDone) || (error)) {
                progressBar.setIndeterminate(false);
                progressBar.setValue(0);                            
                removeActivityMonitor.stop();
            } 
        }
    }
    
    /**
     * A single shared button. Each worker registers its listener on it, and StartRemoveAction
     * clears them before the next run.
     */
    private final JButton cancelButton = new JButton("Cancel");
    private final JTextField removeState = new JTextField(10);
    private final JLabel fileCount = new JLabel("Not Removing");
    private final JProgressBar progressBar = new JProgressBar();
    /**
     * The worker for the current run; the monitor reads its counters.
     */
    private RemovePlaylistsActivity removeActivity;
    /**
     * Set by Cancel or by the worker when it aborts. It is volatile because one thread writes it
     * and other threads read it.
     */
    private volatile boolean error = false;
    /**
     * Set by the worker during phases that have no meaningful count.
     */
    private volatile boolean indeterminent = false;
    /**
     * Set true by the worker only at the end of a successful run.
     */
    private volatile boolean removeActivityDone;
    private Timer removeActivityMonitor;

    public JButton getCancelButton(){return cancelButton;}
    public JTextField getRemoveStatus() {return removeState;}
    public boolean getError() {return error;}
    public void setError(boolean state) {error = state;}
    public void setIndeterminent(boolean state) {indeterminent = state;}
    public void setRemoveActivityDone(boolean state) {removeActivityDone = state;}
    
    /**
     * Returns null when no destination is set or the path does not exist; the worker aborts on
     * null.
     */
    public File getDestination() {
        String destination = parent.getDestinationLocation();
        if (destination == null) {
            return null;
        }
        File result = new File(destination);
        if (!result.exists()) {
            return null;
        }
        return result;
    }

    /**
     * Returns null when the folder name is null or empty, the destination is unset, or the
     * combined path does not exist. The worker then removes only the folders of deleted tracks
     * instead of the whole USB folder tree.
     */
    public File getUSBFolder() {
        String folder = parent.getUSBFolder();
        if (folder == null) {
            return null;
        }
        if (folder.length() == 0) {
            return null;
        }
        String destination = parent.getDestinationLocation();        
        if (destination == null) {
            return null;
        }
        File result = new File(destination + File.separator + folder);
        if (!result.exists()) {
            return null;
        }
        return result;
    }    
}
