/*
 * Holds one playlist's title, raw text contents, track list and source file as plain mutable
 * references. writeContents writes the stored contents string unchanged to a destination, first
 * creating missing parent directories. An I/O failure is logged with its cause and rethrown as a
 * PlaylistException that carries the destination path.
 */
package syncplaylist;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import syncplaylist.exceptions.PlaylistException;

public class Playlist
	{ 
		private static final boolean LOG_ON = true;
        /**
         * One logger shared by all instances, obtained with the LOG_ON flag.
         */
        private static final Logger LOG = SimpleConsoleLogger.getLogger(LOG_ON);

		private String title;
		private String contents;
		private ArrayList<String> tracks;
		private File file;
		
		public Playlist(String ti, String c, ArrayList<String> t, File f)
			{	title = ti;
				contents = c;
				tracks = t;
				file = f;
			}
	
		/**
		 * Writes contents, not tracks, so contents must be non-null and must already reflect any
		 * change to the track list.
		 */
		public void writeContents(File destination) throws Exception
            {	int filePos = destination.toString().lastIndexOf(File.separator);
                String outdir = null;
                if(filePos > -1 && filePos < destination.toString().length())
                    outdir = destination.toString().substring(0, filePos);

                if(outdir != null)
                    {	File outDir = new File(outdir);
                        if(!outDir.exists())
                            outDir.mkdirs();
                    }

                try(BufferedWriter output = new BufferedWriter(new FileWriter(destination)))
                    {
                        output.write(contents, 0, contents.length());
                    }
				catch (IOException e) 
					{
                        LOG.log(Level.INFO, "Error Writing Playlist Contents", e);
                        // The IOException itself goes only to the log; the caller sees just this
                        // message with the path.
                        throw new PlaylistException("Unable To Write a Playlist File:\n" + destination.toString());
					}
		
			}
		public String getTitle()		{ return title; }
		public String getContents()	{ return contents; }
		public ArrayList<String> getTracks() { return tracks; }
		public File getFile() { return file; }
		
		public void setTitle(String ti) { title = ti; }
		public void setContents(String c) { contents = c; }
		public void setTracks(ArrayList<String> t) { tracks = t; }
		public void setFile(File f) { file = f; }
	}
