/*
 * Shows a transfer screen that copies the running program into a SyncPlaylist folder under the
 * chosen destination and reports progress while the copy runs. actionPerformed swaps the sync
 * panel for a new panel holding Start, Done and a status panel. Start checks the source and
 * target, hands a CopySyncPlaylistActivity to a new thread, and starts a Swing timer. The worker
 * and the timer share state through the volatile error, indeterminent and copyActivityDone flags
 * and the worker's counters: the worker writes them through the public setters, and the timer
 * reads them on the event dispatch thread. Done removes the transfer panel and shows the sync
 * panel again.
 */
package syncplaylist;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.net.URL;
import java.security.CodeSource;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.Timer;
import javax.swing.border.Border;

public class CopySyncPlaylistAction extends AbstractAction{

    private static final boolean LOG_ON = true;
    private static final Logger LOG = SimpleConsoleLogger.getLogger(LOG_ON);

    /**
     * The sync panel that supplies the destination and USB folder strings and parents every dialog
     * shown here.
     */
    private final SyncPlaylistPanel parent;
    /**
     * Recreated on every actionPerformed call. setCopyState uses the two buttons, which exist only
     * once that call has run.
     */
    private JPanel copyPanel;
    private JButton startCopyButton;
    private JButton doneButton;
    private CopyStatusPanel copyStatusPanel;

    public CopySyncPlaylistAction(SyncPlaylistPanel parent) {
        this.parent = parent;
    }

    @Override
    public void actionPerformed(ActionEvent event) {

        //Make sure a destination is selected
        if (parent.getDestinationLocation() == null) {
            // Without a destination nothing is built and the sync panel stays visible.
            JOptionPane.showMessageDialog(parent, "Select A Destination To Copy SyncPlaylist To");
            return; //Stop ASAP
        }
        //Create new panel
        copyPanel = new JPanel();
        GridBagLayout layout = new GridBagLayout();
        copyPanel.setLayout(layout);
        
        startCopyButton = new JButton("Start Transfer");
        // StartCopyAction gets this action so the worker it creates can reach the status setters
        // and shared widgets.
        startCopyButton.addActionListener(new StartCopyAction(this));
        doneButton = new JButton("        Done        ");
        // The lambda reads the copyPanel field when Done is pressed, so it removes whichever panel
        // is current at that moment.
        doneButton.addActionListener((ActionEvent e) ->{
            //User Clicked Done
            //Clean Up Copy Panel
            Main.syncFrame.remove(copyPanel);
            //Return to syncPlaylistPanel
            Main.syncFrame.syncPlaylistPanel.setVisible(true);
            });
        // Each new status panel re-adds the same shared cancel button, state field, progress bar
        // and label. Swing moves a component out of its former container when it is added to
        // another.
        copyStatusPanel = new CopyStatusPanel();
        //select start transfer to start
        copyPanel.add(new JLabel("Select \"Start Transfer\" to begin the process of transfering SyncPlaylist to the Destination"), new GBC(0, 0, 4, 1).setFill(GridBagConstraints.NONE).setAnchor(GridBagConstraints.CENTER).setWeight(0, 0).setInsets(2, 2, 2, 2));
        // Start and Done sit side by side in columns 1 and 2, under the label that spans four
        // columns, with the status panel spanning both columns below them.
        copyPanel.add(startCopyButton, new GBC(1, 1).setFill(GridBagConstraints.NONE).setAnchor(GridBagConstraints.EAST).setWeight(10, 0).setInsets(10, 50, 10, 10));
        copyPanel.add(doneButton, new GBC(2, 1).setFill(GridBagConstraints.NONE).setAnchor(GridBagConstraints.WEST).setWeight(10, 0).setInsets(10, 10, 10, 50));
        copyPanel.add(copyStatusPanel, new GBC(1, 2, 2, 1).setFill(GridBagConstraints.NONE).setAnchor(GridBagConstraints.CENTER).setWeight(10, 0).setInsets(10, 10, 10, 10));
        //Hide SyncPlaylistPanel
        Main.syncFrame.syncPlaylistPanel.setVisible(false);
        //Add and Show CopyPanel
        Main.syncFrame.add(copyPanel);
    }
    
    //Action when Start Copy Button is clicked
private class StartCopyAction extends AbstractAction{
    private final CopySyncPlaylistAction action;
    public StartCopyAction(CopySyncPlaylistAction copyAction){
        action = copyAction;
    }
    @Override
    public void actionPerformed(ActionEvent event){
        File source;
        File destination;
        File target;
        //Start Transfer
        source = getSyncPlaylistDirectory(); //Current Location
        // Null when the code source location cannot be turned into a file.
        if (source == null){
            JOptionPane.showMessageDialog(parent, "Could not find SyncPlaylist", "SyncPlaylist Copy Error", JOptionPane.WARNING_MESSAGE);
            return; //Stop ASAP
        }
        // Null both when no destination string is set and when it names a path that does not
        // exist.
        destination = getDestination(); //Destination of SyncPlaylist
        if (destination == null){
            JOptionPane.showMessageDialog(parent, "Could not find Destination", "SyncPlaylist Copy Error", JOptionPane.WARNING_MESSAGE);
            return; //Stop ASAP
        }
        // For example, destination D:\Music gives D:\Music\SyncPlaylist. The worker deletes this
        // folder first if it already exists.
        target = new File(destination.getAbsolutePath()+File.separator+"SyncPlaylist");
        if (target.exists()){
            int result = JOptionPane.showConfirmDialog(parent, "SyncPlaylist aready exists in Destination\nDo you want to replace?");
            // No, Cancel or closing the dialog all abort the transfer.
            if (result != JOptionPane.YES_OPTION){
                return; //Stop ASAP
            }
        }
        //Make Sure Error is cleared
        error = false;
        //Make Sure Only One Cancel Button Action is available
        ActionListener[] listeners = cancelButton.getActionListeners();
        // Each run adds its own cancel listener in CopySyncPlaylistActivity.run, so without this a
        // later transfer's Cancel would also run every earlier run's listener.
        for (ActionListener listener : listeners) {
            cancelButton.removeActionListener(listener);		
        }
        //Setup CopySyncPlaylistActivity
        copyActivity = new CopySyncPlaylistActivity(source, target, action);
        // Cleared before the thread starts so the timer's first tick cannot see the previous run's
        // done flag and stop at once.
        copyActivityDone = false;
        //Launch Transfer Activity
        new Thread(copyActivity).start();
        //Launch Transfer Status Activity
        // Polls every 100 ms on the event dispatch thread, reading the volatile counters and
        // flags. The timer stops itself once the done or error flag is set.
        copyActivityMonitor = new Timer(100, new CopyActivityAction());
        copyActivityMonitor.start();
    }
}

     
    
/**
 * Returns the directory that holds the running code. For a jar such as C:\apps\SyncPlaylist.jar
 * this is C:\apps; for a classes directory it is that directory's parent. Any failure in the
 * lookup, such as a null code source, yields null.
 */
private File getSyncPlaylistDirectory() {
    File srcFile = null;
    boolean syncPlaylistFound = true;
    try{
        String qualifiedClassName = this.getClass().getName();
        Class clazz = Class.forName(qualifiedClassName);
        CodeSource source = clazz.getProtectionDomain().getCodeSource();
        URL location = source.getLocation();
        srcFile = new File(location.toURI());
    }catch (Exception e){
        syncPlaylistFound = false;
    }
    if ((srcFile == null) || (!syncPlaylistFound)){
        return null;
    }
    return srcFile.getParentFile();
}
/**
 * Lays out the shared status widgets in three rows: the state field, a full-width progress bar,
 * and the file count with Cancel at the right. Building it also disables Cancel and resets the
 * state field to a green IDLE.
 */
private class CopyStatusPanel extends JPanel{

    public CopyStatusPanel(){
        //Initialize Panel
        Border b = BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.BLUE), "Transfer Status");
        setBorder(b);
        cancelButton.setEnabled(false);
        copyState.setText("IDLE");
        copyState.setBackground(Color.GREEN);
        copyState.setEditable(false);
        GridBagLayout lay = new GridBagLayout();
        setLayout(lay);
        //Add Panels
        add(new JLabel("Status:"), new GBC(0,0).setFill(GridBagConstraints.NONE).setAnchor(GridBagConstraints.EAST).setWeight(0, 0).setInsets(5, 10, 2, 10));
        add(copyState, new GBC(1,0,2,1).setFill(GridBagConstraints.BOTH).setAnchor(GridBagConstraints.EAST).setWeight(100, 100).setInsets(5, 10, 2, 10));
        add(progressBar, new GBC(0, 1, 3, 1).setFill(GridBagConstraints.BOTH).setAnchor(GridBagConstraints.EAST).setWeight(100, 100).setInsets(2, 10, 2, 10));
        add(fileCount, new GBC(0, 2, 2, 1).setFill(GridBagConstraints.BOTH).setAnchor(GridBagConstraints.WEST).setWeight(100, 100).setInsets(2, 10, 5, 10));
        add(cancelButton, new GBC(2,2).setFill(GridBagConstraints.NONE).setAnchor(GridBagConstraints.EAST).setWeight(0,0).setInsets(2, 10, 5, 10));
    }
}
 /**
  * Switches between a running transfer, where only Cancel works, and an idle one, where Start and
  * Done work again and the count and bar are reset. CopySyncPlaylistActivity calls it when a run
  * starts, finishes, fails or is canceled.
  */
 public void setCopyState(boolean active){
   if (active){
        cancelButton.setEnabled(true);
        startCopyButton.setEnabled(false);
        doneButton.setEnabled(false);
              
   }else{
        fileCount.setText("Not Transfering");
        progressBar.setValue(0);
        cancelButton.setEnabled(false);
        startCopyButton.setEnabled(true);
        doneButton.setEnabled(true);
   }
   
} 
    /**
     * Timer tick. While the run is neither done nor failed, the bar spins during analysis phases
     * or shows a determinate count otherwise; for example, current 5 and target 20 shows "5 of 20"
     * with the bar at a quarter.
     */
    private class CopyActivityAction implements ActionListener{
        @Override
        public void actionPerformed( ActionEvent event) {
            int current = copyActivity.getCurrent();
            int target = copyActivity.getTarget();
            if ((!error) && (!copyActivityDone) && (!indeterminent)){
                progressBar.setIndeterminate(false);
                fileCount.setText(""+current+" of "+target);
                progressBar.setMaximum(target);
                progressBar.setValue(current); 
            }else if ((!error) && (!copyActivityDone) && (indeterminent)){
                progressBar.setIndeterminate(true);
            }
           // Checked on the same tick as the branches above, so the last tick clears the bar and
           // stops the timer. A canceled run stops the timer here too, because cancel sets error.
           if ((copyActivityDone) || (error)){    
                progressBar.setIndeterminate(false);
                progressBar.setValue(0);
                copyActivityMonitor.stop();
            }
        }
    }
/**
 * Resolves the chosen destination and returns null when none is set or the path does not exist.
 */
public File getDestination(){
        String destination = parent.getDestinationLocation();
        if (destination == null){
            return null;
        }
        File result = new File(destination);
        if (!result.exists()){
            return null;
        }
        return result;
}
/**
 * Resolves the USB folder inside the destination; for example, destination D: and folder Music
 * give D:\Music on Windows. Returns null for a null or empty folder name, a missing destination
 * string, or a path that does not exist.
 */
public File getUSBFolder(){
        String folder = parent.getUSBFolder();
        if (folder == null){
            return null;
        }
        if (folder.length() == 0){
            return null;
        }
        String destination = parent.getDestinationLocation();
        if (destination == null){
            return null;
        }
        File result = new File(destination+File.separator+folder);
        if (!result.exists()){
            return null;
        }
        return result;
}
public JButton getCancelButton(){
    return cancelButton;
}
public JTextField getCopyStatus(){
    return copyState;
}
public boolean getError(){
    return error;
}
/**
 * The worker thread and the cancel listener write these flags and the timer reads them; the
 * volatile fields let each side see the other's writes.
 */
public void setError(boolean state){
    error = state;
}
public void setIndeterminent(boolean state){
    indeterminent = state;
}
public void setCopyActivityDone(boolean state){
    copyActivityDone = state;
}
    /**
     * Created once per action object and shared by every status panel built from it.
     */
    private final JButton cancelButton = new JButton("Cancel");
    private final JTextField copyState = new JTextField(10);
    private final JLabel fileCount = new JLabel("Not Transfering");
    private final JProgressBar progressBar = new JProgressBar();
    private CopySyncPlaylistActivity copyActivity;
    /**
     * Also serves as the cancel signal: the worker's copy and delete visitors check it before each
     * file.
     */
    private volatile boolean error=false;
    private volatile boolean indeterminent = false;
    /**
     * Set true only by a successful run; the timer stops once it sees it.
     */
    private volatile boolean copyActivityDone;
    private Timer copyActivityMonitor;

}
