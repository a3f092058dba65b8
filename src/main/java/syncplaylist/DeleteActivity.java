package syncplaylist;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

/**
 * DeleteActivity - Handle deletion of files.
 *
 */
public class DeleteActivity implements Runnable
{
    private static final boolean LOG_ON = true;
    private static final Logger LOG = SimpleConsoleLogger.getLogger(LOG_ON);
    private final PlaylistTransferPanel panel;
    private final ArrayList<File> files;

    /**
     * The target is fixed to the list size at construction. The current count starts at 0 and
     * rises to the target as files are taken in turn.
     */
    public DeleteActivity(ArrayList<File> fileList, PlaylistTransferPanel panel)
    {
        this.panel = panel;
        files = fileList;
        current = 0;
        target = fileList.size();
    }

    public int getTarget()
    {
        return target;
    }

    public int getCurrent()
    {
        return current;
    }

    @Override
    public void run()
    {

        // Set listener and labels to allow abort to work.
        addAbortListener();
        panel.setCopyState(true);
        panel.setDeleting(true);
        panel.getTransferStatus().setBackground(Color.MAGENTA);
        panel.getTransferStatus().setText(panel.tsDelete);

        // Delete files.
        try
        {

            // The empty list is skipped here, because the wait after the loop reads the list's
            // last element.
            if(files.size() > 0)
            {
                // The loop checks the panel error flag before each file. Both the abort button and
                // the catch below set that flag, so no further file is started once it is set.
                // current is set before each delete, so it counts the file in progress: three
                // files give 1, 2, 3.
                for(int i = 0 ; i < files.size() && !panel.getError() ; i++)
                {
                    current = i + 1;
                    // Delete current file.
                    FileUtility.deleteFile(files.get(i));
                }

                // Wait for the OS to complete the deletion
                while(!panel.getError() && files.get(files.size() - 1).exists());
            }
        }
        catch(Exception e)
        {
            panel.setError(true);
            String err = e.toString();
            // This keeps only the text after the last colon. For example, "java.io.IOException:
            // Access denied" gives " Access denied". With no colon the index is -1, so the whole
            // string is kept.
            err = err.substring(err.lastIndexOf(":") + 1, err.length());
            JOptionPane.showMessageDialog(
                    panel.getParent(),
                    "Could Not Delete A File - Operation Canceled\n"
                    + "The following Error occured: \n\n" + err,
                    "Delete Error",
                    JOptionPane.WARNING_MESSAGE);
            abortTransfer();
        }

        // Reset states to allow transfer to continue.
        removeAbortListener();
        panel.getAbortButton().removeActionListener(abortListener);
        // Placed after the catch so the done and deleting flags are reset on both the finished and
        // the failed path.
        panel.setDeleteActivityDone(true);
        panel.setDeleting(false);
    }

    /**
     * abortTransfer - Clears activity buttons and stops loop
     * in run(). The only method to execute prior to
     * terminating copy and returning to the GUI.
     *
     */
    private void abortTransfer()
    {
        // This can run from both the catch in run() and the abort button. Removing the listener
        // first means a later button press reaches nothing.
        removeAbortListener();
        panel.setDeleting(false);
        panel.setError(true);
        panel.getTransferStatus().setText(panel.tsAbort);
        panel.getTransferStatus().setBackground(Color.GREEN);
        panel.setCopyState(false);
    }

    /**
     * addAbortListener - Adds an abortListener to
     * the abort button.
     */
    private void addAbortListener()
    {
        panel.getAbortButton().addActionListener(abortListener);
    }

    /**
     * removeAbortListener - removes abortListener from
     * the abort button.
     */
    private void removeAbortListener()
    {
        // The listener is removed only if it is still registered, so run() and abortTransfer() can
        // both call this.
        for(ActionListener listener : panel.getAbortButton().getActionListeners())
        {
            if(listener == abortListener)
            {
                panel.getAbortButton().removeActionListener(abortListener);
            }
        }
    }

    /**
     * DeletingAbortListener - ActionListener class for abort button.
     * Will set required flags that will cause the main loop
     * in run() to terminate. Does nothing if any delete
     * action is completed prior to action event triggering.
     */
    private class DeletingAbortListener implements ActionListener
    {
        @Override
        public void actionPerformed(ActionEvent ae)
        {
            panel.setError(true);
            abortTransfer();   // clean up.
        }
    }

    // Listener instance for deleting action.
    private final DeletingAbortListener abortListener = new DeletingAbortListener();

    /**
     * This is volatile so that getCurrent() called from another thread sees the count written by
     * run().
     */
    private volatile int current;
    private final int target;
}
