/*
 * Radio button titled with a playlist name; remembers its file and whether it is M3U, and shows
 * the file name as tooltip.
 */
package syncplaylist;

import java.io.File;

import javax.swing.JRadioButton;

public class PlaylistButton extends JRadioButton
	{	private final File file;
		private final boolean m3u;
		
		public PlaylistButton(File file, String title, boolean m3u)
			{	super(title);
				this.file = file;
				setToolTipText(file.getName());
				this.m3u = m3u;
			}
	
		public File getFile()			{ return file; }
		public boolean isM3U()			{ return m3u; }
	}
