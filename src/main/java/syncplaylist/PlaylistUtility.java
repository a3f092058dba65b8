/*
 * Reads WPL playlist files as plain text and builds PlaylistSet pairs that join a computer-side
 * Playlist with a USB-side Playlist. makeToUSBPlaylistSet and makeToComputerPlaylistSet both load
 * the file through getPlaylistContents and getPlaylistTitle, cut out the text between "<seq>" and
 * "</seq>", and pull the quoted path out of each "<media src=" entry. They then rewrite those
 * paths for the other side and rebuild the sequence text. makeToUSBPlaylistSetM3U reuses the USB
 * result and swaps in M3U text, and writePlaylistContents saves whichever contents the caller
 * picks. convertToASCII makes titles and paths ASCII-only, and the only shared state is the static
 * logger.
 */
package syncplaylist;

import com.torsavan.winutility.MissingDLLException;
import com.torsavan.winutility.WinFolder;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang3.CharUtils;
import org.apache.commons.lang3.StringUtils;

import syncplaylist.exceptions.PlaylistException;

public class PlaylistUtility {

    private static final boolean LOG_ON = true; // Logging switch
    private static final Logger LOG = SimpleConsoleLogger.getLogger(LOG_ON);

    public static File getPlaylistFolder() {
        // Load the System properties
        Properties prop = System.getProperties();
        // Set default value used if the operation below fails
        String playlistDir = prop.getProperty("user.home");
        // Set only when one of the two playlist subfolders exists, so a My Music folder that has
        // neither still falls through to the user.home search below.
        boolean foundMusic = false;
        // Call native Windows Dynamic Link Library to retrieve the "My Music"
        // folder location
        try {
            WinFolder win = new WinFolder();
            String myMusic = win.getFolderLocation(WinFolder.CSIDL_MYMUSIC);
            // Test to see if the returned folder has a playlist folder within.
            File checkDefaultFirst = new File(myMusic + File.separator
                    + "Playlists");
            File checkDefaultSecond = new File(myMusic + File.separator
                    + "My Playlists");
            if (checkDefaultFirst.exists()) {
                playlistDir = checkDefaultFirst.getAbsolutePath();
                foundMusic = true;
            } else if (checkDefaultSecond.exists()) {
                playlistDir = checkDefaultSecond.getAbsolutePath();
                foundMusic = true;
            }
        } catch (MissingDLLException e) {
            // The native library is missing.
            // The user.home property will be used as a default.
            LOG.log(Level.INFO, "CSIDL_MYMUSIC Failed - MissingDLL", e);
        }
        if (!foundMusic) {
            LOG.info("My Music not found with WinFolderPath");
            // playlistDir still holds user.home here, because it changes only when foundMusic is
            // set. For a home of C:\Users\x this tries C:\Users\x\Music\Playlists and then the
            // older My Documents layout, and returns the home folder itself if neither exists.
            File tryThisFirst = new File(playlistDir + "\\Music\\Playlists");
            File tryThisSecond = new File(playlistDir
                    + "\\My Documents\\My Music\\My Playlists");
            if (tryThisFirst.exists()) {
                playlistDir = tryThisFirst.toString();
            } else if (tryThisSecond.exists()) {
                playlistDir = tryThisSecond.toString();
            }
        } else {
            LOG.info("My Music found with WinFolderPath");
        }

        return new File(playlistDir);
    }

    /**
     * ordered puts every track in a folder named after the ASCII title, with a zero-padded "(NN) "
     * filename prefix. noWPL drops the "Ordered Lists" lead from that folder, and altLocation
     * changes the relative lead from "..\" to "..\Music\". Any other track is either re-led or,
     * when it lies outside the music tree, moved under "Scattered Music".
     */
    public static PlaylistSet makeToUSBPlaylistSet(File playlist, boolean ordered, boolean noWPL, boolean altLocation) throws Exception {

        // System File.line.separator --> "\n" or "\r\n"
        String linesep = System.getProperty("line.separator", "\n");
        String trackIndent = "            ";// 12 spaces

        String title = getPlaylistTitle(playlist);
        String usbTitle = convertToASCII(title);

        String contents = PlaylistUtility.getPlaylistContents(playlist);

        int headEnd = contents.indexOf("<seq>");

        int tailStart = contents.indexOf("</seq>");

        // Adding 5 skips the "<seq>" tag itself. Both tags must be present, because a missing
        // "</seq>" gives -1 and makes substring throw.
        String trackSeq = contents.substring(headEnd + 5, tailStart);
        ArrayList<String> computerTracks = new ArrayList<>();
        ArrayList<String> usbTracks = new ArrayList<>();
        String usbSEQ = "";

        // Relative lead for the USB paths; altLocation places them under Music
        String dirLead = "..\\";
        if (altLocation) {
            dirLead = "..\\Music\\";
        }

        ArrayList<String> tracks = new ArrayList<>();
        boolean found = true;
        // Each pass takes the text after "<media src=" (11 characters) up to the first "/>" that
        // follows, then drops everything through that "/>". For <media src="..\A\b.mp3"/> the list
        // gets "..\A\b.mp3" with its quotes and any further attributes, which the loop below
        // strips.
        while (found) {
            int trackStart = trackSeq.indexOf("<media src=");
            if (trackStart > -1) {
                int trackEnd = trackSeq.indexOf("/>");
                tracks.add(trackSeq.substring(trackStart + 11, trackEnd));
                trackSeq = trackSeq.substring(trackEnd + 2, trackSeq.length());
            } else {
                found = false;
            }
        }

        // Counts the decimal digits in the track count, so 120 tracks give (int) 2.07 + 1 = 3 and
        // numbers pad to "007". With no tracks the value is meaningless, but the loop that uses it
        // never runs.
        int digits = (int) Math.log10(tracks.size()) + 1;

        for (int i = 0; i < tracks.size(); i++) {
            String track = tracks.get(i);
            // Drops the opening quote, then cuts at the next quote so that only the path is left.
            track = track.substring(1, track.length());
            int endOfFile = track.indexOf("\"");
            String trackFile = track.substring(0, endOfFile);
            String usbTrackFile = convertToASCII(trackFile);
            computerTracks.add(trackFile);
            if (!ordered) {
                // Check to see if the track is outside of the Music folder
                int complex = track.indexOf("..\\..\\");
                int drive = track.indexOf(":");
                // Test for incidental network references
                boolean network = track.startsWith("\\\\");

                // Paths that climb two levels, carry a drive colon or start with "\\" are treated
                // as outside the music tree. They are placed under "Scattered Music" and keep up
                // to two of their parent folder names.
                if (complex > -1 || drive > -1 || network) {
                    // Used as is only when the path has a single backslash. For example,
                    // "C:\song.mp3" becomes "..\Scattered Music\Uncatagorized\song.mp3".
                    String location = dirLead + "Scattered Music\\"
                            + "Uncatagorized";
                    int startOfFile = usbTrackFile.lastIndexOf("\\");
                    String file = usbTrackFile.substring(startOfFile,
                            usbTrackFile.length());
                    String parents = usbTrackFile.substring(0, startOfFile);
                    int startOfFirstParent = parents.lastIndexOf("\\");
                    if (startOfFirstParent > -1) {
                        // Parents equal to "\.." are dropped. Tracing "..\..\Other\song.mp3" gives
                        // file "\song.mp3", first parent "\Other" and second parent "\.." turned
                        // into "", so the result is "..\Scattered Music\Other\song.mp3".
                        String firstParent = parents.substring(startOfFirstParent, parents.length());
                        if (firstParent.equals("\\..")) {
                            firstParent = "";
                        }
                        location = dirLead + "Scattered Music" + firstParent;
                        parents = parents.substring(0, startOfFirstParent);
                        int startOfSecondParent = parents.lastIndexOf("\\");
                        if (startOfSecondParent > -1) {
                            String secondParent = parents.substring(startOfSecondParent, parents.length());
                            if (secondParent.equals("\\..")) {
                                secondParent = "";
                            }
                            // For "C:\Music\Artist\Album\song.mp3" this yields "..\Scattered
                            // Music\Artist\Album\song.mp3". The grandparent comes first, so the
                            // folder order is kept.
                            location = dirLead + "Scattered Music"
                                    + secondParent + firstParent;
                        }
                    }
                    usbTracks.add(location + file);
                    usbSEQ += trackIndent + "<media src=\"" + location + file
                            + "\"/>" + linesep;
                } else {
                    // Replace the relative lead with the USB lead
                    if (usbTrackFile.startsWith("..\\")) {
                        // Only the first three characters, "..\", are swapped. With altLocation,
                        // "..\Artist\a.mp3" becomes "..\Music\Artist\a.mp3".
                        usbTrackFile = dirLead
                                + usbTrackFile.substring(3);
                    }
                    usbTracks.add(usbTrackFile);
                    usbSEQ += trackIndent + "<media src=\"" + usbTrackFile
                            + "\"/>" + linesep;
                }
            } else {
                // Get the index of the track in the playlist and 
                // pad it with leading zeros
                String number = "" + (i + 1);
                StringBuilder zeros = new StringBuilder();
                for (int z = number.length(); z < digits; z++) {
                    zeros.append("0");
                }
                number = zeros.toString() + number;
                // Get the filename
                int startOfFile = usbTrackFile.lastIndexOf("\\");
                String file = "\\" + usbTrackFile.substring(startOfFile + 1,
                        usbTrackFile.length());
                // Replace the "\" with "\(<index>) 
                file = file.replace("\\", "\\(" + number + ") ");
                String folder = usbTitle;
                // Prevent a clash with the Music folder
                if (folder.equals("Music") && noWPL) {
                    folder += "0";
                }

                // Ordered tracks go into a folder named after the playlist,
                // under "Ordered Lists" unless noWPL is set.
                String orderedLeader = dirLead + "Ordered Lists\\";
                if (noWPL) {
                    orderedLeader = "";
                }
                // With noWPL there is no lead at all, so a playlist titled "Road Trip" gives "Road
                // Trip\(01) a.mp3".
                String location = orderedLeader + folder;
                usbTracks.add(location + file);
                usbSEQ += trackIndent + "<media src=\"" + location + file
                        + "\"/>" + linesep;
            }
        }

        // The USB header is built fresh from the ASCII title. Any other elements in the original
        // head, such as meta entries, are not carried over.
        StringBuilder usbHeadBuilder = new StringBuilder();
        usbHeadBuilder.append("<?wpl version=\"1.0\"?>");
        usbHeadBuilder.append(linesep);
        usbHeadBuilder.append("<smil>");
        usbHeadBuilder.append(linesep);
        usbHeadBuilder.append("    <head>");
        usbHeadBuilder.append(linesep);
        usbHeadBuilder.append("        <title>");
        usbHeadBuilder.append(usbTitle);
        usbHeadBuilder.append("</title>");
        usbHeadBuilder.append(linesep);
        usbHeadBuilder.append("    </head>");
        usbHeadBuilder.append(linesep);
        usbHeadBuilder.append("    <body>");
        usbHeadBuilder.append(linesep);
        usbHeadBuilder.append("        <seq>");
        usbHeadBuilder.append(linesep);

        StringBuilder usbTailBuilder = new StringBuilder();
        usbTailBuilder.append("        </seq>");
        usbTailBuilder.append(linesep);
        usbTailBuilder.append("    </body>");
        usbTailBuilder.append(linesep);
        usbTailBuilder.append("</smil>");
        usbTailBuilder.append(linesep);

        String usbContents = usbHeadBuilder.toString() + usbSEQ
                + usbTailBuilder.toString();

        // The computer side keeps the original text and source file. The USB side carries a null
        // file, because its contents have only been built and not yet written.
        return new PlaylistSet(new Playlist(title, contents, computerTracks,
                playlist), new Playlist(usbTitle, usbContents, usbTracks, null));
    }

    /**
     * Reverses the USB direction: the source file is treated as the USB playlist, and each path is
     * re-led under "..\SyncBack Music\". Unlike the USB builder, the original head and tail text
     * is kept verbatim and only the sequence is rebuilt.
     */
    public static PlaylistSet makeToComputerPlaylistSet(File playlist) throws Exception {
        // System File.line.separator --> "\n" or "\r\n"
        String linesep = System.getProperty("line.separator", "\n");
        String trackIndent = "            ";// 12 spaces

        String title = getPlaylistTitle(playlist);

        String contents = PlaylistUtility.getPlaylistContents(playlist);
        int headEnd = contents.indexOf("<seq>");
        // The head keeps "<seq>" and gets a line separator, so the first rebuilt media line starts
        // on its own line.
        String head = contents.substring(0, headEnd + 5) + linesep;

        int tailStart = contents.indexOf("</seq>");
        // The indentation that came before "</seq>" belonged to the cut-out sequence, so the
        // closing tag now starts at column zero.
        String tail = contents.substring(tailStart, contents.length());

        String trackSeq = contents.substring(headEnd + 5, tailStart);
        ArrayList<String> computerTracks = new ArrayList<>();
        ArrayList<String> usbTracks = new ArrayList<>();
        String computerSEQ = "";

        ArrayList<String> tracks = new ArrayList<>();
        boolean found = true;
        while (found) {
            int trackStart = trackSeq.indexOf("<media src=");
            if (trackStart > -1) {
                int trackEnd = trackSeq.indexOf("/>");
                tracks.add(trackSeq.substring(trackStart + 11, trackEnd));
                trackSeq = trackSeq.substring(trackEnd + 2, trackSeq.length());
            } else {
                found = false;
            }
        }

        for (int i = 0; i < tracks.size(); i++) {
            String track = tracks.get(i);
            track = track.substring(1, track.length());
            int endOfFile = track.indexOf("\"");
            String trackFile = track.substring(0, endOfFile);
            usbTracks.add(trackFile);
            // if the track lead is the old Synced Path, change to the new one
            int syncedBack = trackFile.indexOf("SyncBack Music");
            if (syncedBack > -1) {
                trackFile = trackFile.substring(syncedBack + 15, trackFile
                        .length());
            }
            if (trackFile.startsWith("..\\")) {
                trackFile = trackFile.substring(3, trackFile.length());
            }
            trackFile = "..\\SyncBack Music\\" + trackFile;
            computerTracks.add(trackFile);
            computerSEQ += trackIndent + "<media src=\"" + trackFile
                    + "\"/>" + linesep;
        }

        String computerContents = head + computerSEQ + tail;

        return new PlaylistSet(new Playlist(title, computerContents,
                computerTracks, null), new Playlist(title, contents, usbTracks,
                playlist));
    }

    /**
     * Reads the whole file again and takes the text between the first "<title>" and "</title>". If
     * there is no usable title, it falls back to the filename without its ".wpl" ending, in any
     * letter case.
     */
    public static String getPlaylistTitle(File pl) throws PlaylistException {
        /*
         * Get the title of the playlist from the XML header, use this as the
         * playlist name instead of the filename.
         */
        String contents = null;
        String title = null;
        // Get the contents of the Playlist
        try {
            contents = PlaylistUtility.getPlaylistContents(pl);
        } catch (Exception e) {
            String error = "Could not read Playlist contents to retrieve Title";
            LOG.log(Level.INFO, error, e);
            throw new PlaylistException(error);
        }
        // Get the Playlist Title
        int start = contents.indexOf("<title>") + 7;
        int end = contents.indexOf("</title>");
        if (start >= 0 && end > start) {
            title = contents.substring(start, end);
        } else {
            // If there was no title found use the filename
            String fileName = pl.getName();
            // The result must be greater than 0, so a file named just ".wpl" is rejected. "Road
            // Trip.WPL" gives "Road Trip".
            int wpl = fileName.toLowerCase().lastIndexOf(".wpl");
            // If this is a valid Playlist, get the name, else throw exception.
            if (wpl > 0) {
                title = fileName.substring(0, wpl);
                // The ampersand must be escaped first; otherwise the & in "&apos;" would be
                // escaped again. getFilteredString reverses these two escapes.
                title = title.replace("&", "&amp;");
                title = title.replace("'", "&apos;");
            } else {
                throw new PlaylistException("This is not a valid Playlist");
            }
        }
        return title;
    }

    /**
     * Builds the WPL set first with the same flags, then replaces only the USB contents with
     * "#EXTM3U" and one unescaped path per line. The computer playlist and the USB track list are
     * left as the WPL builder made them.
     */
    public static PlaylistSet makeToUSBPlaylistSetM3U(File playlist, boolean ordered, boolean noWPL, boolean altLocation) throws Exception {
        // System File.line.separator --> "\n" or "\r\n"
        String linesep = System.getProperty("line.separator", "\n");

        PlaylistSet wpl = makeToUSBPlaylistSet(playlist, ordered, noWPL, altLocation);
        Playlist usb = wpl.getUSBPlaylist();
        ArrayList<String> tracks = usb.getTracks();
        StringBuilder builder = new StringBuilder();
        builder.append("#EXTM3U");
        builder.append(linesep);
        for (String track : tracks) {
            builder.append(PlaylistUtility.getFilteredString(track));
            builder.append(linesep);
        }
        usb.setContents(builder.toString());

        return wpl;
    }

    /**
     * readLine removes the file's own line endings, and each line is joined again with the
     * platform separator. A non-empty result therefore always ends with a separator. An
     * IOException is logged and rethrown as a PlaylistException.
     */
    public static String getPlaylistContents(File playlist) throws Exception {
        // System File.line.separator --> "\n" or "\r\n"
        String linesep = System.getProperty("line.separator", "\n");
        StringBuilder contents = new StringBuilder();
        try (BufferedReader input = new BufferedReader(new FileReader(playlist))) {
            String line = null;
            while ((line = input.readLine()) != null) {
                contents.append(line);
                contents.append(linesep);
            }
        } catch (IOException ex) {
            String error = "Unable To Read Playlist";
            LOG.log(Level.INFO, error, ex);
            throw new PlaylistException(error);
        }
        return contents.toString();
    }

    /**
     * Overwrites any existing file. The parent folder is taken from the last platform separator in
     * the path and is created first if it is missing.
     */
    public static void writePlaylistContents(File playlist, String playlistContents)
            throws Exception {
        // Create the parent folder if it does not exist yet.
        int filePos = playlist.toString().lastIndexOf(File.separator);
        String outdir = null;
        if (filePos > -1 && filePos < playlist.toString().length()) {
            outdir = playlist.toString().substring(0, filePos);
        }
        if (outdir != null) {
            File outDir = new File(outdir);
            if (!outDir.exists()) {
                outDir.mkdirs();
            }
        }
        try (BufferedWriter output = new BufferedWriter(new FileWriter(playlist))) {
            output.write(playlistContents, 0, playlistContents.length());
        } catch (IOException ex) {
            String error = "Unable To Write a Playlist File:\n"
                    + playlist.toString();
            LOG.log(Level.INFO, error, ex);
            throw new PlaylistException(error);
        }
    }

    /**
     * On systems that use '/', "..\A\b.mp3" becomes the relative File "../A/b.mp3".
     */
    public static File getFilteredTrackFile(String track) {
        // Replace any escaped Characters and Windows separators and return as a File.
        return new File(getFilteredString(track).replace('\\', File.separatorChar));
    }
    
    /**
     * Undoes only the two escapes that getPlaylistTitle adds, "&amp;" first and then "&apos;".
     * Other entities such as "&quot;" are left as they are.
     */
    public static String getFilteredString(String text) {
        String filtered = text;
        filtered = filtered.replace("&amp;", "&");
        filtered = filtered.replace("&apos;", "'");
        return filtered;
    }

    // Convert accented characters to MTP Friendly ASCII.
    // Non-ASCII characters are written as "U" plus their hex code; if the
    // result is too long, each is instead reduced to a single alphanumeric
    // character (see charToAscii).
    public static String convertToASCII(String in) {
        // stripAccents runs first, so accented letters turn into their base letters and never
        // reach the hex branch. Only characters still outside ASCII are encoded.
        String stripped = StringUtils.stripAccents(in);
        char[] chars = stripped.toCharArray();
        char c;
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < chars.length; i++) {
            c = chars[i];
            // Both halves of a surrogate pair are encoded, so one supplementary character becomes
            // two "U"-plus-four-hex groups. A lone high surrogate at the end falls to the
            // non-ASCII branch instead.
            if (Character.isHighSurrogate(c) && i < (chars.length - 1)) {
                builder.append("U");
                builder.append(charToHex(c));
                c = chars[++i];
                builder.append("U");
                builder.append(charToHex(c));
            } else if (!CharUtils.isAscii(c)) {
                builder.append("U");
                builder.append(charToHex(c));
            } else {
                builder.append(c);
            }
        }
        String result = builder.toString();
        // If the String is too long, strip it further.
        int limit = 245;
        if (result.length() > limit) {
            chars = stripped.toCharArray();
            builder = new StringBuilder();
            for (int i = 0; i < chars.length; i++) {
                c = chars[i];
                if (Character.isHighSurrogate(c) && i < (chars.length - 1)) {
                    c = chars[++i]; // Move to the next character ignoring the first char
                    builder.append(charToAscii(c));
                } else if (!CharUtils.isAscii(c)) {
                    builder.append(charToAscii(c));
                } else {
                    builder.append(c);
                }
            }
            return builder.toString();
        } else {
            return result;
        }
    }

    /**
     * Splits the 16-bit char into its high and low bytes, so 0x4E2D gives "4E" + "2D". Upper-case
     * digits come from byteToHex.
     */
    private static String charToHex(char c) {
        byte hi = (byte) (c >>> 8);
        byte lo = (byte) (c & 0xff);
        return byteToHex(hi) + byteToHex(lo);
    }

    private static String byteToHex(byte b) {
        char hexDigit[] = {
            '0', '1', '2', '3', '4', '5', '6', '7',
            '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'
        };
        // The shift keeps the byte's sign, so masking with 0x0f is needed for bytes 0x80 and
        // above. For 0xE5, which is -27, the shift gives 0xFE and the mask leaves 0xE.
        char[] array = {hexDigit[(b >> 4) & 0x0f], hexDigit[b & 0x0f]};
        return new String(array);
    }

    private static char charToAscii(char c) {
        /*
         * Adds the four 4-bit groups of the character together (0-60) and
         * maps the sum onto A-Z, then a-z, then 0-9. Any sum beyond those
         * becomes a hyphen.
         */
        byte one = (byte) (c & 0x000f);  //First digit of four
        byte two = (byte) ((c >> 4) & 0x000f); // Second digit of four
        byte three = (byte) ((c >> 8) & 0x000f); // Third digit of four
        byte four = (byte) ((c >> 12) & 0x000f);  // Fourth digit of four
        // For 0x00E9 the groups are 9, 14, 0 and 0, so the sum is 23 and the result is (char) 88,
        // which is 'X'. Different characters with equal sums map to the same letter.
        int i = one + two + three + four;
        char ch;
        if (i < 26) {
            ch = (char) (i + 65); // Alphabet shifted to 65-90 (upper case)
        } else if (i - 26 < 26) {
            ch = (char) ((i - 26) + 97); // Alphabet shifted to 97-122 (lower case)
        } else if ((i - 26 - 26) < 10) {
            ch = (char) ((i - 26 - 26) + 48); // Numerals start at 48 (0-9)
        } else {
            ch = '-';
        }
        return ch;
    }
}
