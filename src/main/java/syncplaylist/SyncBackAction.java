package syncplaylist;

import java.awt.Color;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.Timer;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;

/**
 * 	SyncBackAction 
 * 
 *	Allows user to select playlists that were saved back to the USB via PlaylistSelectionPanel.
 *	The media pointed to by the entries in each playlist will then be transferred back to the
 *	computer.
 *
 *      NOTE: 
 *		There are a number of considerations that need to be resolved in order to make
 *		SyncBack a little more robust ....
 *
 */

public class SyncBackAction extends AbstractAction {

	/**
	 * Constructs a Sync Back Action for the destination selected by the user 
	 */
	
	public SyncBackAction(SyncPlaylistPanel parent) {
		this.parent = parent;
	}

	/**
	 * 	ActionListener for Sync Back Selection Button
	 */
	
	public void actionPerformed(ActionEvent event) {
		if (parent.getDestinationLocation() == null) {
			JOptionPane.showMessageDialog(parent, "Select A Destination To SyncBack From");
			return;
		}

		String source = parent.getDestinationLocation();
		if (parent.getUSBFolder().length() > 0) {
			source = parent.getDestinationLocation() + File.separator
					+ parent.getUSBFolder();
		}

		File first = new File(source + File.separator + "Music"
				+ File.separator + "Playlists");
		File second = new File(source + File.separator + "Playlists");
		ArrayList<File> playlistPaths = new ArrayList<File>();
		playlistPaths.add(first);
		playlistPaths.add(second);

		// select the playlists and transfer the files

		selectPanel = new PlaylistSelectionPanel(playlistPaths);

		if (selectPanel.getFileCount() == 0) {
			JOptionPane.showMessageDialog(Main.syncFrame,
					"No Playlist found in destination folder\n");
			return;
		}
		
		String syncBackWarning = "ATTENTION:\n\nSyncBack is a powerful copying utility.  SyncBack will not overwrite existing media;\n"
									+ "however, IT WILL:\n\n"
									+ "  \u25cf  Add Media To My Music (Media will be stored in a folder called SyncBack Music)\n\n"
									+ "  \u25cf  Cause new Albums to be created in your WMP Library if they do not exist.\n\n"
									+ "  \u25cf  Add tracks to Existing Albums IN your WMP Library.  SyncBack WILL NOT\n"
									+ "        add to the actual Album folders in My Music.  New Folders will be created\n"
									+ "        with the following appended tag: (SyncBack {Date Code}) and stored in the\n"
									+ "        SyncBack Music folder in Music\n\n"
									+ "  \u25cf  Duplicate tracks on Albums In your WMP Library if they already exist.\n\n"
									+ "This version of SyncBack is intended for media that does not already exist\n"
									+ "on your computer.  This version does not do redundancy checking.\n\n";
		
		String[] choices = { "Continue", " Cancel " };
		int choice = JOptionPane.showOptionDialog(Main.syncFrame, syncBackWarning, "Read Me First", 
				JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, null, choices, 0);
		
		if (choice != JOptionPane.YES_OPTION) {
			return;
		}
		
		// Scroll pane to hold the panel
		
		JScrollPane syncBackPane = new JScrollPane(selectPanel);
		Border b = BorderFactory.createBevelBorder(BevelBorder.LOWERED);
		syncBackPane.setBorder(b);
		
		// Main Selection Panel to display
		
		fullSyncBackPanel = new JPanel();
		GridBagLayout layout = new GridBagLayout();
		fullSyncBackPanel.setLayout(layout);
		
		// Start and Done Buttons
		
		startSyncBackButton = new JButton("Start SyncBack");
		startSyncBackButton.addActionListener(new StartSyncBackAction(this));
		doneButton = new JButton("        Done        ");
		doneButton.addActionListener(e ->  {
			Main.syncFrame.remove(fullSyncBackPanel);
			Main.syncFrame.syncPlaylistPanel.setVisible(true);
		});
		
		// SyncBack Status panel
		
		syncBackStatusPanel = new SyncBackStatusPanel();
		
		// GridbagLayout scaling factors
		
		int x = 1;
		int y = 1;
		int c = selectPanel.getFileCount();
		if (c < 12)  {x = 100;}
		if (c < 10)  {y = 100;}
	
		// Configure main selection panel for SyncBack
		
		if (c > 0) {
			fullSyncBackPanel.add(new JLabel("Select Playlists Located in " + parent.getDestinationLocation() + "   From Below"),
					new GBC(0, 0, 4, 1).setFill(GBC.NONE).setAnchor(GBC.CENTER).setWeight(0, 0).setInsets(2, 2, 2, 2));
			fullSyncBackPanel.add(new JLabel("Then select \"Start SyncBack\" to begin the process of transfering Media Back To My Music"),
					new GBC(0, 1, 4, 1).setFill(GBC.NONE).setAnchor(GBC.CENTER).setWeight(0, 0).setInsets(2, 2, 2, 2));
			fullSyncBackPanel.add(new JLabel(" "), 
					new GBC(0, 2).setFill(GBC.BOTH).setAnchor(GBC.EAST).setWeight(x, 1).setInsets(10, 10, 10, 10));
			fullSyncBackPanel.add(syncBackPane, 
					new GBC(1, 2, 2, 1).setFill(GBC.BOTH).setAnchor(GBC.EAST).setWeight(50, 50).setInsets(10, 10, 10, 10));
			fullSyncBackPanel.add(new JLabel(" "), 
					new GBC(3, 2).setFill(GBC.BOTH).setAnchor(GBC.EAST).setWeight(x, 1).setInsets(10, 10, 10, 10));
			fullSyncBackPanel.add(startSyncBackButton, 
					new GBC(1, 3).setFill(GBC.NONE).setAnchor(GBC.EAST).setWeight(10, 0).setInsets(10, 50, 10, 10));
			fullSyncBackPanel.add(doneButton, 
					new GBC(2, 3).setFill(GBC.NONE).setAnchor(GBC.WEST).setWeight(10, 0).setInsets(10, 10, 10, 50));
			fullSyncBackPanel.add(syncBackStatusPanel, 
					new GBC(1, 4, 2, 1).setFill(GBC.NONE).setAnchor(GBC.CENTER).setWeight(10, 0).setInsets(10, 10, 10, 10));
			fullSyncBackPanel.add(new JLabel(" "), 
					new GBC(0, 5).setFill(GBC.BOTH).setAnchor(GBC.EAST).setWeight(1, y).setInsets(10, 10, 10, 10));
		    
			Main.syncFrame.syncPlaylistPanel.setVisible(false);        // hide library transfer panel
			Main.syncFrame.add(fullSyncBackPanel);                // show sync back panel
		}
	}

	/**
	 * 	ActionListener for Start Sync Back Button
	 * 
	 *	Starts a SyncBackFiles object and a monitoring thread that enables status
	 *	appropriately.
	 */
	
	private class StartSyncBackAction extends AbstractAction {
		public StartSyncBackAction(SyncBackAction action) {this.action = action;}
		
		public void actionPerformed(ActionEvent event) {
			ArrayList<File> playlists = new ArrayList<File>();
			File[] files = selectPanel.getSelectedFiles();
			playlists.addAll(Arrays.asList(files));
			if (playlists.isEmpty()) {
				JOptionPane.showMessageDialog(Main.syncFrame, "No Playlists found in Destination");
				return;
			}
			
			error = false;
			
			syncBackFiles = new SyncBackActivity(playlists, action);
			Thread syncBackActivity = new Thread(syncBackFiles);
			syncBackActivityDone = false;
			syncBackActivity.start();
			syncBackActivityMonitor = new Timer(100, new SyncBackActivityAction());
			syncBackActivityMonitor.start();
		}
		private final SyncBackAction action;
	}
	
	/**
	 *	Set SyncBack state
	 *	
	 *	Called when copy activity begins and ends
	 *	
	 * 	@param state true means a copy activity is in progress, otherwise false
	 */

	public void setSyncBackState(boolean state) {
		
		if (state) {
			cancelButton.setEnabled(true);
			startSyncBackButton.setEnabled(false);
			doneButton.setEnabled(false);
			selectPanel.setButtonsEnabled(false);
			
		} else {
			fileCount.setText("Not Transferring");
			progressBar.setValue(0);
			cancelButton.setEnabled(false);
			startSyncBackButton.setEnabled(true);
			doneButton.setEnabled(true);
			selectPanel.setButtonsEnabled(true);		
		}
	}

	/**
	 * 	SyncBackStatus Inner Class Panel
	 *
	 *	Contains the Status information for this sync back activity
	 * 		Status indicator: IDLE, CANCELED, DONE, <playlist name>
	 * 		Progress Bar
	 * 		File Transfer Status: N of M, Not Transferring
	 * 		Cancel button: Enabled when a file copy activity is in progress
	 */

	private class SyncBackStatusPanel extends JPanel {
		public SyncBackStatusPanel() {
			Border b = BorderFactory.createTitledBorder(BorderFactory
					.createLineBorder(Color.BLUE), "SyncBack Status");
			setBorder(b);

			cancelButton.setEnabled(false);
			syncBackState.setText("IDLE");
			syncBackState.setBackground(Color.GREEN);
			syncBackState.setEditable(false);

			GridBagLayout lay = new GridBagLayout();
			setLayout(lay);
			
			add(new JLabel("Status:"), new GBC(0, 0).setFill(GBC.NONE).setAnchor(GBC.EAST).setWeight(0, 0).setInsets(5, 10, 2, 10));
			add(syncBackState, new GBC(1, 0, 2, 1).setFill(GBC.BOTH).setAnchor(GBC.EAST).setWeight(100, 100).setInsets(5, 10, 2, 10));
			add(progressBar, new GBC(0, 1, 3, 1).setFill(GBC.BOTH).setAnchor(GBC.EAST).setWeight(100, 100).setInsets(2, 10, 2, 10));
			add(fileCount, new GBC(0, 2, 2, 1).setFill(GBC.BOTH).setAnchor(GBC.WEST).setWeight(100, 100).setInsets(2, 10, 5, 10));
			add(cancelButton, new GBC(2, 2).setFill(GBC.NONE).setAnchor(GBC.EAST).setWeight(0, 0).setInsets(2, 10, 5, 10));
		}
	}

	/**
	 	ActionListener for monitoring activity during sync back
	 	"Not Transferring" on - "Copying Track N of M" on the fly....
	 */

	private class SyncBackActivityAction implements ActionListener {
		public void actionPerformed(ActionEvent event) {
			
			int current = syncBackFiles.getCurrent();
			int target = syncBackFiles.getTarget();
			
			if (!error && !syncBackActivityDone) {
				fileCount.setText("Copying Track " + current + " of " + target);
				progressBar.setMaximum(target);
				progressBar.setValue(current);
			}
			
			if (syncBackActivityDone || error) {
				syncBackActivityMonitor.stop();
			}
		}
	}

	
	public JButton getCancelButton() {
		return cancelButton;
	}
		
	public JTextField getSyncBackStatus() {
		return syncBackState;
	}
	
	public boolean getError() {
		return error;
	}
	
	public void setError(boolean state) {
		error = state;
	}
	
	public void setSyncBackActivityDone(boolean state) {
		syncBackActivityDone = state;
	}
	
	
	public JPanel getFullSyncBackPanel() {
		return fullSyncBackPanel;
		
	}
	
	private volatile boolean error = false;
	private SyncBackStatusPanel syncBackStatusPanel;
	private final JButton cancelButton = new JButton("Cancel");
	private final JTextField syncBackState = new JTextField(10);
	private final JLabel fileCount = new JLabel("Not Transferring");
	private Timer syncBackActivityMonitor;
	private final JProgressBar progressBar = new JProgressBar();
	private SyncBackActivity syncBackFiles;
	private volatile boolean syncBackActivityDone;
	private final SyncPlaylistPanel parent;
	private PlaylistSelectionPanel selectPanel;
	private JButton doneButton;
	private JButton startSyncBackButton;
	private JPanel fullSyncBackPanel;
}
