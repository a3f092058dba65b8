package syncplaylist;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;

import javax.swing.JOptionPane;

/**
 * SyncBackActivity is a file copy activity that gets the
 * paths for a list of playlists taken from the user's USB.  Prior to any file
 * copy activity, it examines each entry and makes sure that the corresponding
 * media file for each entry exists; otherwise the user may skip the playlist
 * or cancel the transfer....
 *
 *    NOTE: 
 *		There are a number of considerations that need to be resolved in order to make
 *		SyncBack a little more robust ....include checking for redundancy in MyMusic
 */

public class SyncBackActivity implements Runnable {
	
	public SyncBackActivity(ArrayList<File> playlistFiles, SyncBackAction action) {
		this.action = action;
		playlists = playlistFiles;
		playlistsFolder = PlaylistUtility.getPlaylistFolder().getAbsolutePath() + File.separator;
		current = 0;
	}

	public int getTarget() {
		return target;
	}
	
	public int getCurrent() {
		return current;
	}

	/**
	 * SyncBackActivity runnable process
	 * 
	 * Transfers each playlist selected by the user
	 */
	
	public void run() {
		
		action.getCancelButton().addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				action.setError(true);
				abortTransfer();
			}
		});
		
		action.setSyncBackState(true);
		action.getSyncBackStatus().setBackground(Color.YELLOW);
		action.getSyncBackStatus().setText("Copying");
		tracksIN = new ArrayList<String>();
		tracksOUT = new ArrayList<String>();
		target = 0;
		ArrayList<PlaylistSet> sets = new ArrayList<PlaylistSet>();
		
		// Make SyncBackActivity sets
	
		for (int i = 0; i < playlists.size() && action.getError() == false; ++i) {
			try {
				boolean noTrack = false;
				PlaylistSet playlistSet = PlaylistUtility.makeToComputerPlaylistSet(playlists.get(i));
				Playlist IN_playlist = playlistSet.getUSBPlaylist();
				tracksIN = IN_playlist.getTracks();
				for (int t = 0; t < tracksIN.size(); t++) {
					File test = PlaylistUtility.getFilteredTrackFile(playlistSet.getUSBPlaylist().getFile().getParent() + "//" + tracksIN.get(t));
					if (!test.exists()) {
						noTrack = true;
					}
				}
				if (noTrack) {
					String[] options = { "Skip This Playlist", "Cancel Transfer" };
					int choice = JOptionPane.showOptionDialog(null,
							"Some Tracks could not be found for the following Playlist file:\n\n"
							+ playlists.get(i).toString() + "\n\nThey may have been previously deleted.\n\n",
							"Playlist Missing Track Error", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE,
							null, options, 0);
					if (choice == JOptionPane.NO_OPTION) {
						action.setError(true);
						abortTransfer();
					}
				} else {
					sets.add(playlistSet);
					target += playlistSet.getUSBPlaylist().getTracks().size();
				}
			} catch (Exception e) {
				String err = e.toString();
				err = err.substring(err.lastIndexOf(":") + 1, err.length());
				String[] options = { "Skip This Playlist", "Cancel Transfer" };
				int choice = JOptionPane.showOptionDialog(null,
						"Could not read the following Playlist file:\n" + playlists.get(i).toString()
					    + "\nit may be corrupt.\n\nThe following Error occured: \n\n"
					    + err, "Playlist Read Error", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, null, options,
					    0);
					if (choice == JOptionPane.YES_OPTION) {
						playlists.remove(i--);
					} else {
						action.setError(true);
						abortTransfer();
					}
			}
		}

		// Do copy activity
		
		for (int j = 0; j < sets.size() && action.getError() == false; ++j) {
			PlaylistSet thisSet = sets.get(j);
			action.getSyncBackStatus().setText("Copying: "
					+ thisSet.getUSBPlaylist().getTitle());
			
			try {
				int n = 0;
				tracksIN =  thisSet.getUSBPlaylist().getTracks();
				tracksOUT =  thisSet.getComputerPlaylist().getTracks();
				
				if (tracksOUT.size() != tracksIN.size()) {
					JOptionPane.showMessageDialog(action.getFullSyncBackPanel(), 
							"Playlist Alignment Error\n" + "Number of tracks in source playlist does not\n"
							+ "match number of tracks in destination playlist\n", "Internal Error", JOptionPane.WARNING_MESSAGE);
					abortTransfer();
				}

				for (;  n < tracksIN.size() && action.getError() == false; ++n) {
					current++;
					File srcFile = PlaylistUtility.getFilteredTrackFile(
							thisSet.getUSBPlaylist().getFile().getParent() + "\\" + tracksIN.get(n));
					File destFile = PlaylistUtility.getFilteredTrackFile(
									playlistsFolder + tracksOUT.get(n));
					FileUtility.copyFile(srcFile, destFile);
				}
			} catch (Exception e) {
				action.setError(true);
				String err = e.toString();
				err = err.substring(err.lastIndexOf(":") + 1, err.length());
				JOptionPane.showMessageDialog(action.getFullSyncBackPanel(), "Could not copy a track - Operation Canceled\n"
								+ "The following Error occured: \n\n"
								+ err, "Track Copy Error", JOptionPane.WARNING_MESSAGE);
				abortTransfer();
			}
			
			// Now Transfer the playlist file, unless its tracks were not all copied
			if (action.getError()) {
				break;
			}
			try {
				String playlistFileName = thisSet.getUSBPlaylist().getFile().getName();
				if (playlistFileName.isEmpty()) {
					playlistFileName = "Unknown" + j;
				}
				File computerPlaylistFile = new File(playlistsFolder 
														+ addTimeStamp(playlistFileName));
				thisSet.getComputerPlaylist().writeContents(computerPlaylistFile);
			} catch (Exception e) {
				action.setError(true);
				String err = e.toString();
				err = err.substring(err.lastIndexOf(":") + 1, err.length());
				JOptionPane.showMessageDialog(action.getFullSyncBackPanel(), "Could not transfer the Playlist file\n"
					+ "The following Error occured: \n\n" + err, "File Transfer Error", JOptionPane.WARNING_MESSAGE);
				action.getSyncBackStatus().setText("IDLE");
				action.getSyncBackStatus().setBackground(Color.GREEN);
				abortTransfer();
			}
		}
		
		if (action.getError() == false)  {
			action.getSyncBackStatus().setText("DONE");
			JOptionPane.showMessageDialog(action.getFullSyncBackPanel(), 
					"SyncBack Completed\n\n"
					+ "It may take a few seconds for your  Playlists to\n"
					+ "appear in Windows Media Player after it is started.\n\n"
					+ "If your Playlists or media do not appear, perform\n"
					+ "an Add to Library... funtion under the Library menu\n\n",
					"SyncBack Playlist", JOptionPane.INFORMATION_MESSAGE);
			action.getSyncBackStatus().setText("IDLE");
			action.getSyncBackStatus().setBackground(Color.GREEN);
		}
		action.setSyncBackActivityDone(true);	
		action.setSyncBackState(false);	
	}
	
	/**
	 * Add date/time stamp to the filename for the playlist
	 * 
	 * @param filename is the original name of the playlist before SyncBack 
	 * @return name.m3u  becomes (SyncBack MM-dd-yyyy HHmmss) name.m3u
	 */

	private String addTimeStamp(String filename) {
		String syncBack = "(SyncBack ";
		GregorianCalendar c = new GregorianCalendar();
		SimpleDateFormat df = new SimpleDateFormat("MM-dd-yyyy HHmmss");
		String stamp = df.format(c.getTime());
		String fileStamp = syncBack + stamp + ") ";
		int existingStamp = filename.lastIndexOf(syncBack);
		String fn = filename;
		if (existingStamp >= 0) {
			fn = fn.substring(existingStamp + fileStamp.length(), fn.length());
		}
			return fileStamp + fn;
	}
	
	/**
	 * Cancel a SyncBack activity
	 * 
	 * An error dialog that informarms the user of an Exception can cause an
	 * activity to be cancled as well.
	 * 
	 */
	
	private void abortTransfer() {
		action.setError(true);
		action.getSyncBackStatus().setText("CANCELED");
		action.getSyncBackStatus().setBackground(Color.GREEN);	
		action.setSyncBackState(false);
	}
	
	/**
	 *	Members
	 */
	
	private final SyncBackAction action;
	private ArrayList<String> tracksIN;
	private ArrayList<String> tracksOUT;
	private final ArrayList<File> playlists;
	private final String playlistsFolder;
	private volatile int current;
	private volatile int target;
}
