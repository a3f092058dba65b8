/*
 * Deletes selected playlist files on a background thread, along with the tracks they reference,
 * while keeping any track that another playlist on the destination still uses. run works in
 * phases: it counts every file under the destination, parses each .wpl file there, and collects
 * the canonical track paths of the playlists that were not selected. It then parses the selected
 * playlists, lists the files and folders to delete, and deletes them. current and target are
 * volatile counters that are reset for each phase and polled by the UI timer. Every loop checks
 * action.getError(), so Cancel or an abort stops the work at its next check.
 */
package syncplaylist;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;
import javax.swing.filechooser.FileSystemView;

public class RemovePlaylistsActivity implements Runnable {

    private static final boolean LOG_ON = true;
    private static final Logger LOG = SimpleConsoleLogger.getLogger(LOG_ON);
    
    private final RemovePlaylistsAction action;

    private final ArrayList<File> playlistFiles;
    /**
     * The progress counts for the active phase. This thread writes them and the event thread reads
     * them through the getters.
     */
    private volatile int current;
    private volatile int target;
    
    public RemovePlaylistsActivity(ArrayList<File> playlistFiles, RemovePlaylistsAction action) {
        this.action = action;
        this.playlistFiles = playlistFiles;
        current = 0;
    }

    public int getTarget() { return target; }
    public int getCurrent() { return current; }

    @Override
    public void run() {
        
        // Registered once per run. Cancel runs on the event thread, sets error, and shows CANCELED
        // through abortRemoval.
        action.getCancelButton().addActionListener((final ActionEvent event) -> {
            action.setError(true);
            abortRemoval();
        });
        action.setRemoveState(true);
        action.getRemoveStatus().setBackground(Color.YELLOW);
        action.getRemoveStatus().setText("Analyzing Files...");
        // The bar stays indeterminate while analyzeWPL counts files, since no total is known yet.
        action.setIndeterminent(true);
        
        // Playlists not marked for removal may share tracks with those that are,
        // so all playlists on the destination are read for the deletion analysis
        File destination = action.getDestination();
        
        // A missing destination aborts. That sets error, so the monitor stops and the controls
        // unlock.
        if (destination == null) {
            abortRemoval();
            return;
        }

        String destinationPath;
        try {
            // The canonical form is needed so isWithin compares it against track paths that are
            // also canonical.
            destinationPath = destination.getCanonicalPath();
        } catch (IOException e) {
            LOG.log(Level.INFO, "Could not convert destination to Canonical Path", e);
            abortRemoval();
            return;
        }

        FileSystemView fsv = FileSystemView.getFileSystemView();
        // Passing false to getFiles lists hidden entries too, so they are counted and searched as
        // well.
        File[] files = fsv.getFiles(destination, false);

        // The total file count becomes target, and fillWPL raises current once per file it visits.
        // For example, 40 files give target 40, and the bar climbs to 40 as fillWPL walks the same
        // tree.
        target = analyzeWPL(files, fsv);
        
        action.setIndeterminent(false);
        // analyzeWPL returns 0 when cancelled, so its result is not used after an error.
        if (action.getError()) {
            return;
        }
        
        ArrayList<Playlist> allPlaylists = new ArrayList<>();
        fillWPL(files, fsv, allPlaylists);

        if (action.getError()) {
            return;
        }
        
        // Collect tracks referenced by playlists not marked for removal;
        // these are protected from deletion.
        current = 0;
        target = allPlaylists.size();
        ArrayList<String> otherTracks = new ArrayList<>();
        for (Playlist p : allPlaylists) {
            if (action.getError()) {
                return;
            }
           
            try {
                boolean found = false;
                // A playlist counts as selected when its canonical path equals that of any
                // selected file. The inner loop does not break, so every selected file is checked.
                String test = p.getFile().getCanonicalPath();
                for (File file : playlistFiles) {
                    if (action.getError()) {
                        return;
                    }
                    
                    String canonical = file.getCanonicalPath();
                    if (canonical.equals(test)) {
                        found = true;
                    }
                }
            
                // If not found, this playlist is not to be deleted,
                // so its tracks go into otherTracks as they are in use.
                if (!found) {
                    String source = p.getFile().getParent();
                    ArrayList<String> tracks = p.getTracks();
                    for (String track : tracks) {
                        if (action.getError()) {
                            return;
                        }
                        File file = PlaylistUtility.getFilteredTrackFile(source + File.separator + track);
                        try {
                            // Get Canonical Paths but Not checking if they exist currently
                            // We only need to cull these from deletion activities
                            String path = file.getCanonicalPath();            
                            // The contains check keeps each protected path only once, however many
                            // playlists list it.
                            if (!otherTracks.contains(path)) {
                                otherTracks.add(path);
                            }
                        } catch(IOException e) {
                            LOG.log(Level.INFO, "Could not convert track to Canonical Path (otherTracks)", e );                 
                        }
                    }
                }
            } catch(IOException e) {
                // A playlist whose path cannot be resolved is skipped but still counted in
                // current.
                LOG.log(Level.INFO, "Could not convert playlist to Canonical Path (all)", e );                 
            }
            current += 1;
        }

        action.getRemoveStatus().setText("Analyzing Tracks...");
        action.setIndeterminent(true);
        ArrayList<Playlist> playlists = new ArrayList<>();
        ArrayList<PlaylistErrorSet> errorList = new ArrayList<>(); 
        
        for (File file : playlistFiles) {
            if (action.getError()) {
                return;
            }
            try {
                // A selected playlist that fails to parse is left out of playlists, so neither it
                // nor its tracks are deleted. The failures are gathered and reported together
                // afterwards.
                PlaylistSet set = PlaylistUtility.makeToUSBPlaylistSet(file, false, false, false);
                playlists.add(set.getComputerPlaylist());
            } catch (Exception e) {
               errorList.add(new PlaylistErrorSet(file, e.getMessage()));
            }
        }
        
        if (!errorList.isEmpty()) {            
            if (!action.getError()) {
                // Skipped after a Cancel. The dialog is modal, so the worker waits here until the
                // user closes it.
                JOptionPane.showMessageDialog(Main.syncFrame, 
                        new PlaylistErrorPanel(errorList), "Playlist Read Errors", JOptionPane.WARNING_MESSAGE);
            }
        }

        // One step per playlist file plus one per listed track. For example, two playlists with 10
        // and 5 tracks give target 17.
        int count = 0;
        for (Playlist p : playlists) {
            count += 1;
            count += p.getTracks().size();
        }
        current = 0;
        target = count;
        action.setIndeterminent(false);

        // Final Deletion

        ArrayList<File> filesToDelete = new ArrayList<>();
        ArrayList<String> trackFolders = new ArrayList<>();
        for (Playlist p : playlists) {
            if (action.getError()) {
                return;
            }

            String source = p.getFile().getParent(); 
            // The playlist file itself is always queued, even if all of its tracks are protected.
            filesToDelete.add(p.getFile());
            current +=1;
            ArrayList<String> tracks = p.getTracks();
            for (String track : tracks) {
                if (action.getError()) {
                    return;
                }
                File file = PlaylistUtility.getFilteredTrackFile(source + File.separator + track);
                if (file.exists()) {
                    // Get Canonical Paths
                    try {
                        String path = file.getCanonicalPath();            
                        // A track is queued only if it exists, no unselected playlist uses it, and
                        // it lies under the destination. Its folder is recorded for cleanup when
                        // no USB folder is set.
                        if (!otherTracks.contains(path) && isWithin(path, destinationPath)) {
                            File t = new File(path);
                            filesToDelete.add(t);
                            if (!trackFolders.contains(t.getParent())) {
                                trackFolders.add(t.getParent());
                            }
                        }
                    } catch( IOException e) {
                        LOG.log(Level.INFO, "Could not convert track to Canonical Path (filesToDelete)", e );                         
                    }
                }
                // Counted whether or not the track was queued, so current ends at count.
                current +=1;                
            }
        }

        // Folders
        ArrayList<File> foldersToDelete = new ArrayList<>();
        // With a USB folder, its whole folder tree becomes a candidate for deletion, subfolders
        // first. Otherwise only the folders of queued tracks are candidates.
        File usbFolder = action.getUSBFolder();
        if ((usbFolder != null) && (!action.getError())) {
            fillFolders(usbFolder, fsv, foldersToDelete);
        } else {
            if (!action.getError()) {
                for (String trackFolder : trackFolders) {
                    foldersToDelete.add(new File(trackFolder));
                }
            }
        }

        action.getRemoveStatus().setText("Deleting Playlists...");
        
        current = 0;
        target = filesToDelete.size() + foldersToDelete.size();
        
        for (File file : filesToDelete) {
            if (action.getError()) {
                return;
            }
            // File.delete returns false instead of throwing, so a file that cannot be removed is
            // passed over and still counted.
            file.delete();
            current += 1;
        }

        for (File folder : foldersToDelete) {
            if (action.getError()) {
                return;
            }
            // File.delete removes only empty directories, so folders still holding files survive.
            // Because fillFolders lists subfolders before their parents, a parent can be removed
            // once its subfolders are gone.
            folder.delete();
            current += 1;
        }         

        action.getRemoveStatus().setBackground(Color.GREEN);
        // The reported count includes both the playlist files and the track files queued for
        // deletion.
        action.getRemoveStatus().setText("Done Removing " + filesToDelete.size() + " files.");
        // Setting done lets the monitor stop its timer, and the refresh drops the deleted
        // playlists from the list.
        action.setRemoveActivityDone(true);
        action.setRemoveState(false);
        action.updateRemovalPane();
    }

    // Tells whether a canonical path lies below the canonical base folder
    private static boolean isWithin(String path, String base) {
        // The trailing separator stops a sibling folder with the same prefix from matching. For
        // example, base /media/usb does not contain /media/usb2/a.mp3. A path equal to the base is
        // not counted as within it.
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return path.startsWith(prefix);
    }

    // Counts the files in the folders recursively, for the target count
    private int analyzeWPL(File[] files, FileSystemView fsv) {
        if (action.getError()) {
            return 0;
        }
        
        int fileCount = 0;
        for (File file : files) {
            if (action.getError()) {
                return 0;
            }                

            if (file.isDirectory()) {
                fileCount += analyzeWPL(fsv.getFiles(file, false), fsv);
            } else {
                fileCount += 1;
            }   
        }
        return fileCount;
    }
    
    // Iterates through folders looking for Playlists and adding to all playlists
    private void fillWPL(File[] files, FileSystemView fsv, ArrayList<Playlist> allPlaylists) {
        if (action.getError()) {
            return;
        }
        
        for (File file : files) {
            if (action.getError()) {
                return;
            }              

            if (file.isDirectory()) {
                fillWPL(fsv.getFiles(file, false), fsv, allPlaylists);
            } else {
                current +=1;                
                
                String pl = file.toString().toLowerCase();
                int k = pl.lastIndexOf(".wpl");
                if (k > 0)
                    if (k == pl.length() - 4) {
                        try {
                            PlaylistSet set = PlaylistUtility.makeToUSBPlaylistSet(file, false, false, false);
                            allPlaylists.add(set.getComputerPlaylist());
                        } catch (Exception e) {
                            LOG.log(Level.INFO, "Invalid Playlist when searching all playlists.", e);
                        }
                    }                
            }            
        }        
    }

    // Collects the folder and all its subfolders, subfolders before their parents
    private void fillFolders(File folder, FileSystemView fsv, ArrayList<File> folders){
        if (action.getError()) {
            return;
        }
        
        if (!folder.isDirectory()) {
            return;
        }
        
        File[] files = fsv.getFiles(folder, false);
        for (File file : files) {
            if (action.getError()) {
                return;
            }
            
            if (file.isDirectory()) {
                fillFolders(file, fsv, folders);
            }
        }
        // The folder is added after its subfolders, giving the child-first order that the delete
        // loop needs.
        folders.add(folder);
    }

    /**
     * Setting error stops the monitor and every loop here. The controls unlock, but unlike a
     * finished run the list is not refreshed.
     */
    private void abortRemoval() {
        action.setError(true);      
        action.getRemoveStatus().setText("CANCELED");
        action.getRemoveStatus().setBackground(Color.GREEN);
        action.setRemoveState(false);
    }
}
