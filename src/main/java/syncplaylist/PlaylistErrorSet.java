/*
 * Pairs a playlist file with the error message raised while reading it.
 */
package syncplaylist;

import java.io.File;

public class PlaylistErrorSet
	{	public File file;
		public String error;
		
		public PlaylistErrorSet(File file, String error)
			{	this.file = file;
				this.error = error;
			}
	
	}
