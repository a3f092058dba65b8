/*
 * Pairs the computer-side and USB-side versions of one playlist, both fixed at construction.
 */
package syncplaylist;

public class PlaylistSet
	{ private Playlist computer;
		private Playlist usb;
		
		public PlaylistSet(Playlist c, Playlist u)
			{	computer = c;
				usb = u;
			}
	
		public Playlist getComputerPlaylist() { return computer; }
		public Playlist getUSBPlaylist() { return usb; }
	}
