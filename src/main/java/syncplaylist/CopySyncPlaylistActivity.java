/*
 * Runs on its own thread to replace the destination SyncPlaylist folder with the program
 * executable and every top-level directory beside it. A run deletes any existing destination
 * folder, lists the source, counts files into target, creates the folder, and copies, advancing
 * current for each file while the owning action's timer polls both counters. Status text, colors
 * and the shared error, indeterminent and done flags are all set through that action. Cancel works
 * by setting error, which run checks between phases and the copy and delete visitors check before
 * each file.
 */
package syncplaylist;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.FileVisitOption;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.filechooser.FileSystemView;

import syncplaylist.exceptions.DestinationException;

/**
 *
 * Copies the SyncPlaylist program and its directories to the destination in the background
 *
 */
public class CopySyncPlaylistActivity implements Runnable{

    private static final boolean LOG_ON = true;
    private static final Logger LOG = SimpleConsoleLogger.getLogger(LOG_ON);

    /**
     * Matched case-insensitively against top-level file names; it is the only top-level file that
     * gets copied.
     */
    private static final String PROGRAM_NAME = "SyncPlaylist.exe";
    
    private final CopySyncPlaylistAction action;
    /**
     * Only this worker's thread writes these, and the timer reads them on the event dispatch
     * thread. target is the file total, current the number of files handled so far.
     */
    private volatile int current, target;
    private final File srcDir;
    /**
     * The SyncPlaylist folder itself, not the destination, since it is deleted and recreated.
     */
    private final File destDir;
    public CopySyncPlaylistActivity(File srcDir, File destDir, CopySyncPlaylistAction action){
        this.action = action;
        this.srcDir = srcDir;
        this.destDir = destDir;
    }
    public int getTarget(){
        return target;
    }
    public int getCurrent(){
        return current;
    }
    @Override
    public void run() {
        // This runs on the event dispatch thread when Cancel is pressed. Setting error stops the
        // monitor timer at its next tick and this worker at its next file.
        action.getCancelButton().addActionListener((ActionEvent e)->{
                action.setError(true);
                abortCopy();
            });
        action.setCopyState(true);// Tell main applicaton we are active
        //Test if destDir already exists
        if (destDir.exists()){ 
            try{ // Attempt to delete Directory
                deleteSyncPlaylistFolder();//Delete SyncPlaylist Folder
            }catch (Exception e){ // Display Error
                LOG.log(Level.SEVERE, "Deleting Error", e);
                action.getCopyStatus().setBackground(Color.RED);
                action.getCopyStatus().setText("Error Deleting");
                action.setIndeterminent(false);
                action.setError(true);
                action.setCopyState(false);
                return; // Stop ASAP
            }
        }
        // A cancel during deletion ends the walk without an exception, so the flag is checked
        // here.
        if (action.getError()){ // Canceled
            return;
        }
       
        //Process Status
        action.getCopyStatus().setBackground(Color.YELLOW);
        action.getCopyStatus().setText("Analyzing Files...");
        // Makes the timer show a busy bar while target is still growing.
        action.setIndeterminent(true);
       
        //Initialize Counters
        current = 0;
        // Reset because deletion used both counters for its own progress.
        target = 0;
        
        //Find Files
        FileSystemView fsv = FileSystemView.getFileSystemView();
        // Passing false turns off file hiding, so hidden entries are listed too; only the direct
        // children of srcDir are returned.
        File[] files = fsv.getFiles(srcDir, false);
        FileSet syncFile = null;
        //Create FileSets
        ArrayList<FileSet> directories = new ArrayList<>();
        // Every subdirectory is copied whole. Of the plain files only the executable is kept; the
        // rest are left behind.
        for (File f : files){
            if (f.isDirectory()){
                File out = new File(destDir.getAbsolutePath()+File.separator+f.getName());
                FileSet set = new FileSet(f, out);
                directories.add(set);
            }else{
                String name = f.getName();
                File out = new File(destDir.getAbsolutePath()+File.separator+name);
                if (name.toLowerCase().equals(PROGRAM_NAME.toLowerCase())){
                    syncFile = new FileSet(f, out);
                }
            }
        }
        // Without the executable nothing is copied, even though the old destination folder may
        // already be gone.
        if (syncFile == null){
            LOG.log(Level.INFO, "{0}: Not Found", PROGRAM_NAME);
            action.getCopyStatus().setBackground(Color.RED);
            action.getCopyStatus().setText("Error Copying");
            action.setIndeterminent(false);
            action.setError(true);
            action.setCopyState(false);
            return;
        }
        //Add the SyncPlaylist to target
        target++;
        //Check Target Dirs
        try{
            // Each call adds to target rather than resetting it. For example, the executable plus
            // a lib folder of 3 files and a data folder of 2 gives target 6.
            for (FileSet set : directories){
                getFileCount(set.in);
            }
        }catch (Exception e){
            LOG.log(Level.SEVERE, "File Count Error", e);
            action.getCopyStatus().setBackground(Color.RED);
            action.getCopyStatus().setText("Error Copying");
            action.setIndeterminent(false);
            action.setError(true);
            action.setCopyState(false);
            return; //Stop ASAP
        }
        if (action.getError()){ // Canceled
            return;
        }
        //Start Copying
        action.getCopyStatus().setBackground(Color.YELLOW);
        action.getCopyStatus().setText("Copying Files");
        // Counting is finished, so the timer switches to the determinate bar.
        action.setIndeterminent(false);
        //Create Target Directory
        if (!destDir.exists()){
            // mkdir creates only the last path level, so the destination containing it must still
            // exist.
            if (!destDir.mkdir()){
                LOG.log(Level.INFO,"Couldn't Make Destination SyncPlaylist Directory");
                action.getCopyStatus().setBackground(Color.RED);
                action.getCopyStatus().setText("Error Copying");
                action.setIndeterminent(false);
                action.setError(true);
                action.setCopyState(false);
                return; //Stop ASAP
            }
        }
        try{
            //Copy SyncFile
            Files.copy(syncFile.in.toPath(), syncFile.out.toPath());
            // The executable counts as the first completed file.
            current++;
            //Copy Directories
            for (FileSet set : directories){
                copyDirectory(set);
            }
        }catch (Exception e){
            LOG.log(Level.SEVERE, "Copy Directory Error", e);
            action.getCopyStatus().setBackground(Color.RED);
            action.getCopyStatus().setText("Error Copying");
            current = 0;
            action.setError(true);
            action.setCopyState(false);
            return; //Stop ASAP
        }
        // A cancel terminates the current directory walk, and each later walk ends at its first
        // file, so control reaches here with error set.
        if (action.getError()){ // Canceled
            return;
        }
        //Transfer Done
        action.getCopyStatus().setBackground(Color.GREEN);
        action.getCopyStatus().setText("Done Transfering");
        // The done flag lets the timer stop; setCopyState then re-enables Start and Done.
        action.setCopyActivityDone(true);
        action.setCopyState(false);
    }
    
    /**
     * Counts destDir's files into a fresh target, then deletes them so the timer shows deletion as
     * current of target. A cancel during counting is only noticed after the count completes.
     */
    private void deleteSyncPlaylistFolder() throws Exception{
        
            //Initialize Counters
            current=0;
            target=0;
            //Interrogate SyncPlaylist Folder
            action.getCopyStatus().setBackground(Color.YELLOW);
            action.getCopyStatus().setText("Analyzing Files...");
            action.setIndeterminent(true);
            //Check SyncPlaylist Folder
            getFileCount(destDir);
            if (action.getError()){ // Canceled
                return;
            }
            //Delete SyncPlaylist Folder
            action.getCopyStatus().setBackground(Color.YELLOW);
            action.getCopyStatus().setText("Deleting Files");
            action.setIndeterminent(false);
            deleteDirectory(destDir);
    }
    
    /**
     * Adds one to target for each entry that is not a directory, at any depth, following symbolic
     * links. With links followed, a link cycle reaches SimpleFileVisitor's default
     * visitFileFailed, which rethrows, so the caller reports an error.
     */
    private void getFileCount(File directory) throws Exception{
        final Path src = directory.toPath();
            Files.walkFileTree(src, EnumSet.of(FileVisitOption.FOLLOW_LINKS), Integer.MAX_VALUE, new SimpleFileVisitor<Path>(){
                @Override
                public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException{
                    target++;
                    return FileVisitResult.CONTINUE;
                }
            });
    }
    /**
     * Recreates set.in under set.out by mapping each path through its position relative to the
     * source root. For example, source C:\app\lib, target E:\SyncPlaylist\lib and file
     * C:\app\lib\x\a.jar give E:\SyncPlaylist\lib\x\a.jar.
     */
    private void copyDirectory(FileSet set) throws Exception{
        final Path src = set.in.toPath();
        final Path dest = set.out.toPath();
        if (!set.out.exists()){
                if (!set.out.mkdir()){
                    throw new DestinationException("Could not make Target Directory");
                }
            }
            Files.walkFileTree(src, EnumSet.of(FileVisitOption.FOLLOW_LINKS), Integer.MAX_VALUE, new SimpleFileVisitor<Path>(){
                @Override
                public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs) throws IOException{
                    // Copying a directory path creates an empty directory. An existing directory,
                    // such as the root made just above, is accepted, but an existing file with
                    // that name still fails.
                    Path targetdir = dest.resolve(src.relativize(dir));
                    try{
                        Files.copy(dir, targetdir);
                    }catch (FileAlreadyExistsException e){
                        if (!Files.isDirectory(targetdir)){
                            throw e;
                        }
                    }
                    return FileVisitResult.CONTINUE;
                }
                @Override
                public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException{
                    if (action.getError()){ // Canceled
                        return FileVisitResult.TERMINATE;
                    }
                    // No replace option is given, so an existing file at the target raises
                    // FileAlreadyExistsException and ends the whole copy with an error.
                    Files.copy(file, dest.resolve(src.relativize(file)));
                    current++;
                    return FileVisitResult.CONTINUE;
                }
            });
    }
    
    /**
     * Removes the tree bottom-up: files are deleted in visitFile, and each directory in
     * postVisitDirectory once its contents are gone. Links are not followed, so a link is deleted
     * itself rather than its target. A path that is not a directory is left alone.
     */
    private void deleteDirectory(File dir) throws Exception{
        if (!dir.isDirectory()){
            return;
        }
        Path directory = dir.toPath();
        Files.walkFileTree(directory, new SimpleFileVisitor<Path>(){
            @Override
            public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException{
                if (action.getError()){ // Canceled
                    return FileVisitResult.TERMINATE;
                }
                // delete file first, then parent folder
                Files.delete(file);
                current++;
                return FileVisitResult.CONTINUE;
            }
            @Override
            public FileVisitResult postVisitDirectory(Path dir, IOException exc) throws IOException{
                Files.delete(dir);
                return FileVisitResult.CONTINUE;
            }
        });
    }
    
    /**
     * Called on the event dispatch thread by the cancel listener. setCopyState(false) restores the
     * buttons at once, while the worker stops at its next check of error.
     */
    private void abortCopy(){
        action.setError(true);
        action.getCopyStatus().setText("CANCELED");
        action.getCopyStatus().setBackground(Color.GREEN);
        action.setCopyState(false);
    }
    /**
     * Pairs a source entry with the path it is copied to.
     */
    private class FileSet{
        public File in;
        public File out;
        public FileSet(File in, File out){
            this.in = in;
            this.out = out;
        }
    }
}
