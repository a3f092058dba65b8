package com.torsavan.winutility;

import java.io.File;
import java.net.URL;
import java.security.CodeSource;

/**
 * Windows folder is a JNI wrapper class for retrieving default paths for default Windows system folders
 */
public class WinFolder {
    /**
     * WinFolder constructor initialize the JNI calls to the underlying Windows 
     * dll.  The dll to load can be pulled from the same folder as this jar file 
     * or the current working directory.
     * @throws MissingDLLException If either DLL is missing this exception will be given 
     * 
     */
    public WinFolder() throws MissingDLLException{
        // Any failure in the lookup below is swallowed, and the search still goes on to the
        // current directory.
        String defaultLocation = "";
        try{
            // Default location is the directory containing this class's code source
            String qualifiedClassName = this.getClass().getName();
            Class clazz = Class.forName(qualifiedClassName);
            // getCodeSource can return null; the exception that follows lands in the empty catch
            // below.
            CodeSource source = clazz.getProtectionDomain().getCodeSource();
            URL location = source.getLocation();
            File srcFile = new File(location.toURI());
            // For a jar this is the folder holding the jar; for a class directory it is that
            // directory's parent.
            defaultLocation = srcFile.getParent();
        }catch (Exception e){
            
        }
        // This ends in the separator and ".". For example, C:\work\. gives
        // C:\work\.\JNI_getwinfolder.dll, which still names a file in C:\work.
        String alternateLocation = (new File(".")).getAbsolutePath();
        
        // Paths are joined with the platform separator, a backslash on Windows.
        File DLL32bitDefault = new File(defaultLocation+File.separator+"JNI_getwinfolder.dll");
        File DLL64bitDefault = new File(defaultLocation+File.separator+"JNI_getwinfolder64.dll");
        
        File DLL32bitAlternate = new File(alternateLocation+File.separator+"JNI_getwinfolder.dll");
        File DLL64bitAlternate = new File(alternateLocation+File.separator+"JNI_getwinfolder64.dll");
        
        // The default location is tried before the working directory. The DLL's bitness must match
        // the running JVM, not the OS.
        if (!is64bit){
            if (DLL32bitDefault.exists()){
                // System.load needs an absolute path. A file that exists but cannot be loaded
                // throws UnsatisfiedLinkError, which is not caught here.
                System.load(DLL32bitDefault.toString());
            }else if (DLL32bitAlternate.exists()){
                System.load(DLL32bitAlternate.toString());
            }else{
                throw new MissingDLLException("Can't Find JNI_getwinfolder.dll\nDefault Location: Same Directory as WinFolderLibrary.jar\nAlternate Location: Current Directory");
            }
        }else{
            if (DLL64bitDefault.exists()){
                System.load(DLL64bitDefault.toString());
            }else if (DLL64bitAlternate.exists()){
                System.load(DLL64bitAlternate.toString());
            }else{
                throw new MissingDLLException("Can't Find JNI_getwinfolder64.dll\nDefault Location: Same Directory as WinFolderLibrary.jar\nAlternate Location: Current Directory");
            }
        }
    }
    /**
     * 
     * @param CSIDL - Use CSIDLs constants defined in this class to get folder paths
     * @return default Windows path
     */
    public native String getFolderLocation(int CSIDL);
    /**
     * os.arch describes the JVM: "amd64" selects the 64-bit DLL and "x86" the 32-bit one.
     * getFolderLocation is an instance method, so it can only be called after a constructor has
     * loaded the DLL.
     */
    private static final boolean is64bit = System.getProperty("os.arch").indexOf("64") != -1;
/**
 * These are Windows shell CSIDL values, passed unchanged to getFolderLocation. Some names share a
 * value: CSIDL_PERSONAL and CSIDL_MYDOCUMENTS are both 0x0005.
 */
public static final int CSIDL_ADMINTOOLS = 0x0030;
public static final int CSIDL_ALTSTARTUP = 0x001d;
public static final int CSIDL_APPDATA = 0x001a;
public static final int CSIDL_BITBUCKET = 0x000a;
public static final int CSIDL_CDBURN_AREA = 0x003b;
public static final int CSIDL_COMMON_ADMINTOOLS = 0x002f;
public static final int CSIDL_COMMON_ALTSTARTUP = 0x001e;
public static final int CSIDL_COMMON_APPDATA = 0x0023;
public static final int CSIDL_COMMON_DESKTOPDIRECTORY = 0x0019;
public static final int CSIDL_COMMON_DOCUMENTS = 0x002e;
public static final int CSIDL_COMMON_FAVORITES = 0x001f;
public static final int CSIDL_COMMON_MUSIC = 0x0035;
public static final int CSIDL_COMMON_OEM_LINKS = 0x003a;
public static final int CSIDL_COMMON_PICTURES = 0x0036;
public static final int CSIDL_COMMON_PROGRAMS = 0x0017;
public static final int CSIDL_COMMON_STARTMENU = 0x0016;
public static final int CSIDL_COMMON_STARTUP = 0x0018;
public static final int CSIDL_COMMON_TEMPLATES = 0x002d;
public static final int CSIDL_COMMON_VIDEO = 0x0037;
public static final int CSIDL_COMPUTERSNEARME = 0x003d;
public static final int CSIDL_CONNECTIONS = 0x0031;
public static final int CSIDL_CONTROLS = 0x0003;
public static final int CSIDL_COOKIES = 0x0021;
public static final int CSIDL_DESKTOP = 0x0000;
public static final int CSIDL_DESKTOPDIRECTORY = 0x0019;
public static final int CSIDL_DRIVES = 0x0011;
public static final int CSIDL_FAVORITES = 0x0006;
public static final int CSIDL_FONTS = 0x0014;
public static final int CSIDL_HISTORY = 0x0022;
public static final int CSIDL_INTERNET = 0x0001;
public static final int CSIDL_INTERNET_CACHE = 0x0020;
public static final int CSIDL_LOCAL_APPDATA = 0x001c;
public static final int CSIDL_MYDOCUMENTS = 0x0005;
public static final int CSIDL_MYMUSIC = 0x000d;
public static final int CSIDL_MYPICTURES = 0x0027;
public static final int CSIDL_MYVIDEO = 0x000e;
public static final int CSIDL_NETHOOD = 0x0013;
public static final int CSIDL_NETWORK = 0x0012;
public static final int CSIDL_PERSONAL = 0x0005;
public static final int CSIDL_PRINTERS = 0x0004;
public static final int CSIDL_PRINTHOOD = 0x001b;
public static final int CSIDL_PROFILE = 0x0028;
public static final int CSIDL_PROGRAM_FILES = 0x0026;
public static final int CSIDL_PROGRAM_FILESX86 = 0x002a;
public static final int CSIDL_PROGRAM_FILES_COMMON = 0x002b;
public static final int CSIDL_PROGRAM_FILES_COMMONX86 = 0x002c;
public static final int CSIDL_PROGRAMS = 0x0002;
public static final int CSIDL_RECENT = 0x0008;
public static final int CSIDL_RESOURCES = 0x0038;
public static final int CSIDL_RESOURCES_LOCALIZED = 0x0039;
public static final int CSIDL_SENDTO = 0x0009;
public static final int CSIDL_STARTMENU = 0x000b;
public static final int CSIDL_STARTUP = 0x0007;
public static final int CSIDL_SYSTEM = 0x0025;
public static final int CSIDL_SYSTEMX86 = 0x0029;
public static final int CSIDL_TEMPLATES = 0x0015;
public static final int CSIDL_WINDOWS = 0x0024;
}
