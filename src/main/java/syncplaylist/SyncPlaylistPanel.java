/*
 * Builds the main Swing panel where the user picks a destination, gathers .wpl playlist files and
 * starts a transfer that PlaylistTransferPanel carries out. Settings live in a Properties object.
 * It is loaded from a file under the application-data folder when the panel is built, and written
 * back when defaults are restored or a transfer starts. Playlists can be chosen in an in-frame
 * selection panel, in a file chooser, or by dropping files on the text area. Each route appends
 * the playlist title to playlistArea and the File to selectedPlaylists, and Clear resets both.
 * StartSyncAction hands the gathered files, destinationLocation and the folder-name text to
 * beginTransfer, while setEnableButtons lets callers lock the step controls.
 */
package syncplaylist;

import com.torsavan.winutility.WinFolder;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagLayout;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.TransferHandler;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.text.BadLocationException;

import syncplaylist.exceptions.PlaylistException;

/*
 * Sync Playlist Panel
 */
public class SyncPlaylistPanel extends JPanel
{

	//
	// Constructor
	//   parameter to include button used to request donations
	//   Pass null if you do not want the donate button included
	//
	public SyncPlaylistPanel(DonateButton donate_button)
	{
		JPanel donate_button_panel;
		JPanel overview_panel;
		
		// Set the GUI look and feel to system settings
		try
		{
			// The look and feel is set before any component below is created, so every component
			// picks it up; if it cannot be set, the default look stays and nothing is reported.
			UIManager.setLookAndFeel( UIManager.getSystemLookAndFeelClassName() );
		}
		catch (ClassNotFoundException | InstantiationException | IllegalAccessException | UnsupportedLookAndFeelException e)
		{
			// Do Nothing
		}

		// Load settings from last use
		loadUserData();
		
		// Create sub-panels
		transferPanel = new PlaylistTransferPanel( this );
		// This must follow loadUserData, because userData is empty until then and the transfer
		// options would otherwise start from nothing.
		transferPanel.loadUserSettings( userData );
		restoreButton = new JButton("Restore Defauls");
		restoreButton.addActionListener( event -> restoreAction() );
		
		// Create plugin GUI components
		selectPlaylist = new JButton("Add Playlist");
		clearPlaylists = new JButton("Clear");
		selectDestination = new JButton("Select Destination");
		viewPlaylists = new JButton("View / Play");
		manageButton = new JButton("Manage");
		startSync = new JButton("Start Transfer");
		// usbFolder holds the name of the subfolder used inside the destination; it shows the
		// saved DESTINATION_FOLDER value, or "USB Music" when no value has been saved yet.
		usbFolder = new FileTextField( 10 );
		String usb_user_folder = userData.getProperty( DESTINATION_FOLDER );
		if (usb_user_folder == null)
		   usbFolder.setText( DEFAULT_USB_FOLDER );
		else
		   usbFolder.setText( usb_user_folder );
		// The row reads "in \ <name> Folder", with only the text field stretching to take extra
		// width.
		JPanel usb_folder_panel = new JPanel();
		usb_folder_panel.setLayout( new GridBagLayout() );
		usb_folder_panel.add( new JLabel( "in \\" ), new GBC(0,0) );
		usb_folder_panel.add( usbFolder, new GBC(1,0).setFill( GBC.HORIZONTAL ).setWeight(100, 0) );
		usb_folder_panel.add( new JLabel( " Folder" ), new GBC(2,0) );
		
		// playlistArea shows one chosen playlist title per line and destinationField shows the
		// chosen destination; the user can edit neither, so they change only through the actions
		// below.
		playlistArea = new JTextArea(30, 5);
		destinationField = new JTextField( 30 );

		// Add actions to play plug buttons
		selectPlaylist.addActionListener( new ChoosePlaylistAction() );
		// The panel itself is passed so the destination dialog is centred on it.
		selectDestination.addActionListener( new ChooseDestinationAction( this ) );
		startSync.addActionListener( new  StartSyncAction() );
		viewPlaylists.addActionListener(new ViewPlaylistsAction(this));
		manageButton.addActionListener(new ManageAction(this));
		clearPlaylists.addActionListener( event -> clearSelectedPlaylists() );
		
		// Create Overview Text Panel
		JTextArea overview = new JTextArea(40, 40);
		overview.setWrapStyleWord(true);
		overview.setLineWrap(true);
		overview.setEditable(false);
		overview.setBackground( this.getBackground() );
		overview.append("SyncPlaylist is designed to correctly transfer working Playlists (and Media) stored by Windows Media Player to a USB Drive.\n\nUse the default settings to Transfer a Playlist in three easy steps or modify the Transfer Configuration before selecting Start Transfer.\n\nSyncPlaylist can also put the tracks of Playlists into Ordered Playlist Folders for use in many automobiles that don't recognize playlists. This option works best with a blank folder in the destination and the Skip Playlist Files option.");
		donate_button_panel = new JPanel();
		// With no donate button the panel stays empty but still takes its grid cell, so the layout
		// is the same either way.
		if (donate_button != null)
		   donate_button_panel.add( donate_button );
		overview_panel = new JPanel();
		overview_panel.setLayout( new GridBagLayout() );
		Border b_overview = BorderFactory.createTitledBorder(
				         BorderFactory.createLineBorder(Color.BLUE), "SyncPlaylist - Overview" );
		overview_panel.setBorder( b_overview );
		// The overview text gets no vertical weight and the donate panel gets 100, so any extra
		// height goes to the centred donate area rather than stretching the text.
		overview_panel.add( overview, new GBC(0,0).setInsets(2).setWeight(100, 0).setFill( GBC.BOTH ) );
		overview_panel.add( donate_button_panel, new GBC(0,1).setInsets(2).setWeight(100, 100).setFill( GBC.BOTH ).setAnchor( GBC.CENTER ) );
		
		// Finish GUI Components for Playlist List
		playlistArea.setEditable(false);
		JScrollPane playlist_scroll = new JScrollPane( playlistArea );
		playlistArea.setLineWrap( false );
		// Replacing the text area's handler makes file drops go through PlaylistDropTransfer
		// instead of the default text transfer.
		playlistArea.setTransferHandler( new PlaylistDropTransfer() );
		destinationField.setEditable(false);
		destinationField.setBackground( Color.WHITE );
		
		// Set up Borders
		Border b_selections = BorderFactory.createLineBorder( Color.DARK_GRAY );
		playlist_scroll.setBorder( b_selections );
		destinationField.setBorder( b_selections );
		
		// Set up Layout Manager
		setLayout(new GridBagLayout());
		// The grid lays out three numbered steps, each with a label and a button, next to their
		// fields, with restore, view and manage controls at the right.
		add( new JLabel("Step 1"), new GBC(0, 1, 1, 1).setFill( GBC.NONE ).setAnchor(GBC.EAST).setWeight(0,0).setInsets(10, 10, 10, 0 ) );
		add( selectDestination, new GBC(1, 1, 1, 1).setFill( GBC.HORIZONTAL ).setAnchor( GBC.EAST ).setWeight( 0, 0).setInsets( 10, 10, 10, 0 ) );
		add(destinationField, new GBC(2, 1, 2, 1).setFill( GBC.HORIZONTAL ).setAnchor( GBC.WEST).setWeight( 70, 0).setInsets( 10, 5, 10, 2 ) );
		add( restoreButton, new GBC( 4, 0, 1, 1 ).setInsets(5, 2, 3, 2 ) );
		add( usb_folder_panel, new GBC(4, 1, 1, 1).setFill( GBC.HORIZONTAL ).setAnchor( GBC.WEST ).setWeight( 30, 0).setInsets( 10, 0, 10, 10 ) );
		add( viewPlaylists, new GBC(5, 0 ).setFill( GBC.HORIZONTAL ).setAnchor( GBC.EAST ).setWeight(0, 0).setInsets( 5, 0, 3, 10 ) );
		add( manageButton, new GBC(5, 1 ).setFill( GBC.HORIZONTAL ).setAnchor( GBC.EAST ).setWeight(0, 0).setInsets( 3, 0, 5, 10 ) );
		add( new JLabel("Step 2"), new GBC(0, 2).setFill( GBC.NONE ).setAnchor(GBC.EAST).setWeight(0,0).setInsets(10, 10, 10, 0 ) );
		add( selectPlaylist, new GBC(1, 2).setFill( GBC.HORIZONTAL ).setAnchor( GBC.EAST ).setWeight( 0, 0).setInsets( 10, 10, 10, 0 ) );
		add( playlist_scroll, new GBC(2, 2, 3, 1).setFill( GBC.BOTH ).setAnchor( GBC.WEST).setWeight( 100, 100).setInsets( 10, 5, 10, 10 ) );
		add( clearPlaylists, new GBC(5, 2).setFill( GBC.HORIZONTAL ).setAnchor( GBC.EAST ).setWeight( 0, 0).setInsets( 10, 0, 10, 10 ) );
		add( new JLabel("Step 3"), new GBC(0, 3).setFill( GBC.NONE ).setAnchor(GBC.EAST).setWeight(0,0).setInsets(10, 10, 10, 0 ) );
		add( startSync, new GBC(1, 3).setFill( GBC.HORIZONTAL ).setAnchor( GBC.EAST ).setWeight( 0, 0).setInsets( 10, 10, 10, 0 ) );
		add( overview_panel, new GBC(3, 3, 3, 2).setFill( GBC.BOTH ).setAnchor( GBC.EAST ).setWeight( 100, 10).setInsets( 10, 10, 10, 10 ) );
		add( transferPanel, new GBC( 0, 4, 3, 1 ).setFill(GBC.NONE).setAnchor(GBC.WEST).setWeight(0, 0).setInsets( 10, 10, 10, 10 ) );
	}

	// 
	// Method to set the preferred button to select when focus enters the panel
	//
	public void setButtonFocus()
	{
		// Focus goes to the Step 1 button because a destination is the first thing the user
		// chooses.
		selectDestination.requestFocus();
	}
	
	//
	// Method to Load User Settings if available
	//   Automatically restores the last used settings if they exist
	//
	private void loadUserData()
	{
		// The path is the CSIDL_APPDATA folder, then SyncPlaylist, then UserData.prop. Any
		// failure, including a missing file on first run, is only logged at INFO and userData
		// stays as it was, so each reader falls back to its default when a key is null.
		try
		{
			WinFolder win_folder = new WinFolder();
			File data_file = new File( win_folder.getFolderLocation(WinFolder.CSIDL_APPDATA) + File.separator + USER_DATA_FOLDER +
					                           File.separator + USER_DATA_FILE );
			FileInputStream fis = new FileInputStream( data_file );
			userData.load( fis );
			fis.close();
		}
		catch (Exception e)
		{
			LOG.log(Level.INFO, "Unable To Load User Data", e);
		}
	}
	
	//
	// Method to Save the Users Current Settings
	//
	private void saveUserData()
	{
		// Only the last folder level is created if it is absent. store rewrites the whole file,
		// and a failure is logged, not reported, so the settings are simply not kept.
		try
		{
			WinFolder win_folder = new WinFolder();
			File data_dir = new File( win_folder.getFolderLocation(WinFolder.CSIDL_APPDATA) + File.separator + USER_DATA_FOLDER );
			if (!data_dir.exists())
				data_dir.mkdir();
			File data_file = new File( data_dir.getAbsoluteFile() + File.separator + USER_DATA_FILE );
			FileOutputStream fos = new FileOutputStream( data_file );
			userData.store( fos, "UserData" );
			fos.close();
		}
		catch (Exception e)
		{
			LOG.log(Level.INFO, "Unable To Save User Data", e);
		}
	}
	
	//
	// Action associated with the Restore Default pushbutton
	//
	private void restoreAction()
	{
		// The text is reset first so DESTINATION_FOLDER records the default name. setDefaults then
		// setUserSettings copies the default transfer options into userData before everything is
		// saved. The chosen playlists and destination are not touched.
		usbFolder.setText( DEFAULT_USB_FOLDER );
		userData.setProperty( DESTINATION_FOLDER, usbFolder.getText() );
		transferPanel.setDefaults();
		transferPanel.setUserSettings( userData );
		saveUserData();	
	}
	
	//
	// Method to clear the selected Playlists
	//
	public void clearSelectedPlaylists()
	{
		// A new list replaces the old one instead of clearing it, so the earlier list object keeps
		// its contents.
		selectedPlaylists = new ArrayList<File>();
		int lines, line_start, line_end;
		try
		{
			// getLineCount is at least 1 even for empty text, so lines - 1 is never negative. The
			// range runs from the start of the first line to the end of the last, which covers all
			// the text.
			lines = playlistArea.getLineCount();
			line_start = playlistArea.getLineStartOffset( 0);
			line_end = playlistArea.getLineEndOffset( lines - 1);
			playlistArea.replaceRange( "", line_start, line_end );
		}
		catch (BadLocationException e)
		{
			LOG.log(Level.WARNING, "Updating Playlist Area", e);
		}
	}
	
	//
	// Private Class for processing actions of the Add Playlist button
	//
	private class ChoosePlaylistAction extends AbstractAction
	{
		/**
		 * These are fields rather than locals so that AddAction, BrowseAction and the cancel
		 * lambda can reach the panels built by the latest click.
		 */
		private JPanel selectionPanel;
		private PlaylistSelectionPanel selectPanel;
		
		@Override
		public void actionPerformed(ActionEvent event)
		{
		    JScrollPane selectPane;
		   
			// Collect the default and the last browsed Playlist folders
			ArrayList<File> playlistPaths = new ArrayList<File>();
			// The default playlist folder always comes first. The saved browsed folder is added
			// only if it differs ignoring case, so "C:\Music\Playlists" and "c:\music\playlists"
			// count as one folder.
			File defaultPath = PlaylistUtility.getPlaylistFolder();
			playlistPaths.add(defaultPath);
			String path = userData.getProperty( PLAYLIST_FOLDER );
			if (path != null)
			{
				File browsedPath = new File(path);
				String test = browsedPath.getAbsolutePath().toLowerCase();
				String compare = defaultPath.getAbsolutePath().toLowerCase();
				if (!test.equals(compare))
				{
					playlistPaths.add(browsedPath);
				}
			}
			selectPanel = new PlaylistSelectionPanel(playlistPaths);
			selectPane = new JScrollPane(selectPanel);
			Border b = BorderFactory.createBevelBorder(BevelBorder.LOWERED);
			selectPane.setBorder(b);
			selectionPanel = new JPanel();
			GridBagLayout layout = new GridBagLayout();
			selectionPanel.setLayout(layout);
			
			JButton addButton = new JButton(" Add Selected ");
			addButton.addActionListener( new AddAction() );
			JButton browseButton = new JButton("Browse Computer");
			browseButton.addActionListener( new BrowseAction() );
			JButton cancelButton = new JButton("      Cancel      ");
			// Cancel removes the selection overlay from the frame and shows the main panel again,
			// adding nothing.
			cancelButton.addActionListener( cancelEvent ->
               {
            	  Main.syncFrame.remove(selectionPanel);
           	      Main.syncFrame.syncPlaylistPanel.setVisible(true);
               });
			
			// With few files the spacer weights grow so the list stays compact and centred. For
			// example, 11 files give x = 100 and y = 1, which widens the side spacers only. At 12
			// or more files both stay 1, so the scroll pane's weight of 50 takes most of the
			// space.
			int x = 1;
			int y = 1;
			
			int c = selectPanel.getFileCount();
			if (c < 12)
				x = 100;
			if (c < 10)
				y = 100;

			// The selection panel takes the main panel's place in the frame only when at least one
			// playlist was found; otherwise a dialog offers to browse.
			if (c > 0)
			{
				selectionPanel.add(new JLabel(
						"Select the Playlists That You Want To Transfer From Below"), new GBC(0, 0, 7, 1)
								.setFill(GBC.NONE).setAnchor(GBC.CENTER).setWeight(0, 0).setInsets(2, 2, 2, 2));
				selectionPanel.add(new JLabel("Then select \"Add Selected\" to add Playlists to Transfer List"),
						new GBC(0, 1, 7, 1).setFill(GBC.NONE).setAnchor(GBC.CENTER).setWeight(0, 0).setInsets(2, 2, 2, 2));
				selectionPanel.add(new JLabel(" "), new GBC(0, 2).setFill(GBC.BOTH).setAnchor(GBC.EAST).setWeight(x, 1)
						.setInsets(10, 10, 10, 10));
				selectionPanel.add(selectPane, new GBC(1, 2, 5, 1).setFill(GBC.BOTH).setAnchor(GBC.EAST)
						.setWeight(50, 50).setInsets(10, 10, 10, 10));
				selectionPanel.add(new JLabel(" "), new GBC(6, 2).setFill(GBC.BOTH).setAnchor(GBC.EAST).setWeight(x, 1)
						.setInsets(10, 10, 10, 10));
				selectionPanel.add(new JLabel(" "), new GBC(1, 3).setFill(GBC.BOTH).setAnchor(GBC.EAST).setWeight(1, 0)
						.setInsets(10, 10, 10, 10));
				selectionPanel.add(addButton,
						new GBC(2, 3).setFill(GBC.NONE).setAnchor(GBC.CENTER).setWeight(0, 0).setInsets(10, 10, 10, 10));
				selectionPanel.add(browseButton,
						new GBC(3, 3).setFill(GBC.NONE).setAnchor(GBC.CENTER).setWeight(0, 0).setInsets(10, 10, 10, 10));
				selectionPanel.add(cancelButton,
						new GBC(4, 3).setFill(GBC.NONE).setAnchor(GBC.CENTER).setWeight(0, 0).setInsets(10, 10, 10, 10));
				selectionPanel.add(new JLabel(" "), new GBC(5, 3).setFill(GBC.BOTH).setAnchor(GBC.EAST).setWeight(1, 0)
						.setInsets(10, 10, 10, 10));
				selectionPanel.add(new JLabel(" "), new GBC(0, 4).setFill(GBC.BOTH).setAnchor(GBC.EAST).setWeight(1, y)
						.setInsets(10, 10, 10, 10));

				Main.syncFrame.syncPlaylistPanel.setVisible(false);
				Main.syncFrame.add(selectionPanel);
			}
			else
			{
				String[] options = { "Browse", "Cancel" };
				// Choice 0 is "Browse". Cancel, or closing the dialog (which returns -1), does
				// nothing.
				int choice = JOptionPane.showOptionDialog(Main.syncFrame,
						"No Playlist found in standard source folder", "Select Playlists", JOptionPane.YES_NO_OPTION,
						JOptionPane.PLAIN_MESSAGE, null, options, 0);
				if (choice == 0)
				{
					PlaylistBrowser browser = new PlaylistBrowser();
					browser.browse();
				}
			}
		}
		
		//
		// Private Class to Process Add Action on the Selection Panel
		//
		private class AddAction extends AbstractAction
		{
			@Override
			public void actionPerformed(ActionEvent event)
			{
				File[] files;
			    ArrayList<PlaylistErrorSet> errorList = new ArrayList<PlaylistErrorSet>();
			    
				// A null result is allowed and adds nothing. The title is appended before the file
				// is added, so if getPlaylistTitle throws, neither happens and the file goes to
				// errorList instead. All failures are shown together in one dialog after the loop,
				// and the overlay is removed in every case.
				files = selectPanel.getSelectedFiles();
				if (files != null)
				{
					for (File file: files)
					{
						try
						{
							playlistArea.append(" " + PlaylistUtility.getPlaylistTitle(file) + "\n");
							selectedPlaylists.add(file);
						}
						catch(PlaylistException e)
						{
							errorList.add(new PlaylistErrorSet(file, e.getMessage()) );
						}
					}
				}
				if (!errorList.isEmpty())
				{
					JOptionPane.showMessageDialog(Main.syncFrame, new PlaylistErrorPanel(errorList),
							         "Playlist Read Errors", JOptionPane.WARNING_MESSAGE);
				}
				Main.syncFrame.remove(selectionPanel);
				Main.syncFrame.syncPlaylistPanel.setVisible(true);
			}
		}
		
		//
		// Private Class to Process Browse Action on the Selection Panel
		//
		private class BrowseAction extends AbstractAction
		{
			@Override
			public void actionPerformed(ActionEvent event)
			{
				// The overlay is removed and the main panel restored before the chooser opens, so
				// the chooser appears over the main panel.
				Main.syncFrame.remove(selectionPanel);
				Main.syncFrame.syncPlaylistPanel.setVisible(true);
				PlaylistBrowser browser = new PlaylistBrowser();
				browser.browse();
			}
		}
		
		//
		// Private Class to Browse through other directories for Playlists
		//
		private class PlaylistBrowser
		{
			private JFileChooser chooser;
			
			public void browse()
			{
				// The chooser starts in the saved PLAYLIST_FOLDER when there is one, otherwise in
				// the default playlist folder. It shows only .wpl files, since the all-files
				// filter is off, and allows picking several at once.
				LOG.info("In PlaylistBrowser");
				File playlistDir = PlaylistUtility.getPlaylistFolder();
				String userLocation = userData.getProperty( PLAYLIST_FOLDER );
				if (userLocation != null)
				   playlistDir = new File( userLocation );
				chooser = new JFileChooser();
				chooser.setCurrentDirectory(playlistDir);
				ExtensionFileFilter filter = new ExtensionFileFilter();
				filter.addExtension("wpl");
				filter.setDescription("Windows Media Player Playlists");
				chooser.setFileFilter(filter);
				chooser.setAcceptAllFileFilterUsed(false);
				chooser.setMultiSelectionEnabled(true);
				int result = chooser.showDialog(Main.syncFrame, "Select");
				if (result == JFileChooser.APPROVE_OPTION)
				{
					File[] files = chooser.getSelectedFiles();
					boolean location_stored = false;
					ArrayList<PlaylistErrorSet> errorList = new ArrayList<PlaylistErrorSet>();
					
					for (File file: files)
					{
						try
						{
							playlistArea.append(" " + PlaylistUtility.getPlaylistTitle(file) + "\n");
							selectedPlaylists.add(file);
							// Only the parent folder of the first file that reads without error is
							// stored. It reaches disk only when saveUserData runs, on restore or
							// transfer start.
							if (!location_stored)
							{
								String browsedPlaylistDir = file.getParent();
								userData.setProperty( PLAYLIST_FOLDER, browsedPlaylistDir );
								location_stored = true;
							}
						}
						catch(PlaylistException e)
						{
							errorList.add(new PlaylistErrorSet(file, e.getMessage()) );
						}
					}
					if (!errorList.isEmpty())
					{
						JOptionPane.showMessageDialog(Main.syncFrame, new PlaylistErrorPanel(errorList),
								         "Playlist Read Errors", JOptionPane.WARNING_MESSAGE);
					}
				}
			}
		}
	}
			
	//
	// Private class for handling actions from the Choose Destination button
	//
	private class ChooseDestinationAction extends AbstractAction
	{
		/**
		 * The dialog is placed relative to this component.
		 */
		private final Component component;

		public ChooseDestinationAction(Component component)
		{
			this.component = component;
		}

		@Override
		public void actionPerformed(ActionEvent event)
		{
			// Determine the location of the drive
			SelectDrivePanel driveChoicePanel = new SelectDrivePanel();
			
			String[] options = { "Ok", "Browse", "Cancel"};
			JFileChooser chooser;
			// Choice 0 ("Ok") takes the drive from SelectDrivePanel and choice 1 opens a directory
			// chooser. Cancel or closing leaves destinationLocation unchanged.
			int choice = JOptionPane.showOptionDialog(component, driveChoicePanel, "Select Destination",
				JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, 0);
			if (choice == 0)
				{
					destinationLocation = driveChoicePanel.getSelectedDrive();
					if (destinationLocation != null)
						{
							// A trailing separator is ensured so names can be appended later; on
							// Windows, "E:" becomes "E:\". A null drive leaves the destination as
							// it was.
							if (!destinationLocation.endsWith( File.separator))
								destinationLocation = destinationLocation + File.separator;
							// The leading space only pads the display; destinationLocation itself
							// has none.
							destinationField.setText(" " + destinationLocation);
						}
				}
			else if (choice == 1)
				{
					chooser = new JFileChooser();
					// The chooser starts in the last browsed root, but only if that path still
					// exists and is a directory.
					String destinationRoot = userData.getProperty( DESTINATION_ROOT );
					if (destinationRoot != null)
					{
					   File root = new File( destinationRoot );
					   if (root.exists() && root.isDirectory())
					   {
					      chooser.setCurrentDirectory( root );
					   }
					}
					chooser.setFileSelectionMode( JFileChooser.DIRECTORIES_ONLY );
					int result = chooser.showDialog(Main.syncFrame, "Select");
					if (result == JFileChooser.APPROVE_OPTION) 
						{
							File selection = chooser.getSelectedFile();
							// Picking the transfer subfolder itself is taken to mean its parent.
							// For example, "F:\Backup\USB Music" with the name "USB Music" gives
							// "F:\Backup\". The comparison is case-sensitive.
							if (selection.getName().equals( usbFolder.getText() ))
							{
								selection = selection.getParentFile();
							}
							destinationLocation = selection.getAbsolutePath();
							if (!destinationLocation.endsWith( File.separator))
								destinationLocation = destinationLocation + File.separator;
							// Only the Browse route saves DESTINATION_ROOT; a drive picked with Ok
							// is not remembered.
							userData.setProperty( DESTINATION_ROOT, destinationLocation );
							destinationField.setText(" " + destinationLocation);
						}
				}
		 }
	}
	
	//
	// Private Class to Perform Drag and Drop Import of Playlists
	//
	private class PlaylistDropTransfer extends TransferHandler
	{
		@Override
		public boolean canImport(TransferSupport support)
		{
		   // A paste is refused; a drop is accepted only if it offers a Java file-list flavor.
		   if (!support.isDrop())
		      return false;
		   
		   DataFlavor[] flavors = support.getDataFlavors();
		   for (DataFlavor flavor: flavors)
		   {
		      if (flavor.isFlavorJavaFileListType())
		      {
		    	  return true;
		      }
		   }
		   return false;
		}
		
		@Override 
		@SuppressWarnings("unchecked") 
		public boolean importData(TransferHandler.TransferSupport support)
		{
			LOG.info("Attempting Import");
			// The check is repeated because importData can be called without canImport having been
			// consulted first.
			if (!canImport(support))
			{
				return false;
			}
			try
			{
				Transferable transfer = support.getTransferable();
				if (transfer == null)
				{
					LOG.info("Transfer is NULL");
					return false;
				}
				// The list is used as a raw type; any entry that is not a File is skipped.
				List list = (List) transfer.getTransferData( DataFlavor.javaFileListFlavor );
				LOG.log(Level.INFO, "Number of Drop Files = {0}", list.size());
			
				for (Object obj: list)
				{
					if (obj instanceof File)
					{
						File file = (File) obj;
						String path = file.getAbsolutePath().toLowerCase();
						// The test runs on the lower-cased path, so "x.WPL" is accepted. ".wpl"
						// must be the very end: in "a.wpl.txt" the last ".wpl" is not at length -
						// 4, so that file is rejected.
						int i = path.lastIndexOf(".wpl");
						if ((i > 0) && (i == path.length() - 4))
						{
							playlistArea.append(" " + PlaylistUtility.getPlaylistTitle( file ) + "\n");
							selectedPlaylists.add( file );
						}
					}
				}
			}
			catch(UnsupportedFlavorException | IOException e)
			{
				// Files appended before the error stay in the list, and the drop is reported as
				// failed. A drop in which no file matched still returns true.
				LOG.log(Level.INFO, "Playlist Drop Error", e);
				return false;
			}
			return true;
		}
	};
	
	//
	// Private Class for handling actions from the Start Transfer button
	//
	private class StartSyncAction extends AbstractAction
	{
		@Override
		public void actionPerformed(ActionEvent event)
		{
			// Start the Transfer Process
			userData.setProperty( DESTINATION_FOLDER, usbFolder.getText() );
			// Settings are saved before the transfer starts, so they persist whatever the transfer
			// does. destinationLocation is passed as it is, which is null if no destination has
			// been chosen yet.
			transferPanel.setUserSettings( userData );
			saveUserData();
			transferPanel.beginTransfer(selectedPlaylists, destinationLocation, usbFolder.getText());
		}
	}
	
	//
	// Method to enable or disable the GUI buttons
	//
	public void setEnableButtons(boolean state)
	{
		// Each step control follows state together, so a caller can lock the panel during a
		// transfer with one call.
		selectPlaylist.setEnabled( state );
		selectDestination.setEnabled( state );
		startSync.setEnabled( state );
		viewPlaylists.setEnabled( state );
		manageButton.setEnabled(state);
		clearPlaylists.setEnabled(state);
	}
	
	//
	// Accessors
	//
	public String getDestinationLocation()
	{
		// Null until a destination is chosen; after that it always ends with File.separator.
		return destinationLocation;
	}
	public String getUSBFolder()
	{
		return usbFolder.getText();
	}
	
	// Private Fields
	private ArrayList<File> selectedPlaylists = new ArrayList<File>();
	private final JTextArea playlistArea;
	private String destinationLocation = null;
	private final JTextField destinationField;
	/**
	 * The field is public, so code outside the panel can reach the transfer options and progress
	 * directly.
	 */
	public PlaylistTransferPanel transferPanel;	
	private final FileTextField usbFolder;
	private final JButton restoreButton;
	
	// Variables used to log diagnostic information if needed
	private static final boolean LOG_ON = true;
	/**
	 * The logger comes from SimpleConsoleLogger, with LOG_ON passed in.
	 */
	private static final Logger LOG = SimpleConsoleLogger.getLogger( LOG_ON );
	
	// GUI components to communicate with the plugins
	public static JButton selectPlaylist;
	/**
	 * These buttons are static, so every panel instance shares the set assigned by the most recent
	 * constructor.
	 */
	public static JButton clearPlaylists;
	public static JButton selectDestination;
	public static JButton viewPlaylists;
	public static JButton manageButton;
	public static JButton startSync;
	
	// Save data between sessions
	private Properties userData = new Properties();
	
	// Constants
	public static final String DEFAULT_USB_FOLDER   = "USB Music";
	public static final String MY_MUSIC             = "Music";
	public static final String MY_PLAYLIST          = "Playlists";
	public static final String USER_DATA_FOLDER     = "SyncPlaylist";
	public static final String USER_DATA_FILE       = "UserData.prop";
	/**
	 * These keys name the entries in UserData.prop: DESTINATION_FOLDER holds the folder-name text,
	 * DESTINATION_ROOT the last browsed destination ending in a separator, and PLAYLIST_FOLDER the
	 * parent folder of the first playlist browsed.
	 */
	public static final String DESTINATION_FOLDER   = "Destination_Folder";
	public static final String DESTINATION_ROOT     = "Destination_Root";
	public static final String PLAYLIST_FOLDER      = "Playlist_Folder";
}
