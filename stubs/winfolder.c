/*
 * Stand-in for the Windows shell-folder DLL (JNI_getwinfolder64.dll) that
 * com.torsavan.winutility.WinFolder loads. It implements the one native member
 * the program calls, WinFolder.getFolderLocation(int CSIDL), for this machine:
 *   CSIDL_APPDATA  gives $XDG_CONFIG_HOME, else $HOME/.config
 *   CSIDL_MYMUSIC  gives $XDG_MUSIC_DIR, else $HOME/Music
 *   any other value gives $HOME
 * The build compiles it with gcc into a shared library under the DLL's name.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>

#define CSIDL_MYMUSIC 0x000d
#define CSIDL_APPDATA 0x001a

JNIEXPORT jstring JNICALL
Java_com_torsavan_winutility_WinFolder_getFolderLocation(JNIEnv *env, jobject self, jint csidl)
{
    const char *home = getenv("HOME");
    const char *folder = NULL;
    const char *fallback = "";
    char path[4096];

    if (home == NULL)
        home = "";
    if (csidl == CSIDL_APPDATA) {
        folder = getenv("XDG_CONFIG_HOME");
        fallback = "/.config";
    } else if (csidl == CSIDL_MYMUSIC) {
        folder = getenv("XDG_MUSIC_DIR");
        fallback = "/Music";
    }
    if (folder != NULL && folder[0] != '\0')
        snprintf(path, sizeof path, "%s", folder);
    else
        snprintf(path, sizeof path, "%s%s", home, fallback);
    return (*env)->NewStringUTF(env, path);
}
