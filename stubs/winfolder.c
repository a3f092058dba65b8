/*
 * Stand-in for the Windows shell-folder DLL (JNI_getwinfolder64.dll) that
 * com.torsavan.winutility.WinFolder loads. It implements the one native member
 * the program calls, WinFolder.getFolderLocation(int CSIDL), for this machine:
 *   CSIDL_APPDATA  gives $XDG_CONFIG_HOME, else $HOME/.config
 *   CSIDL_MYMUSIC  gives $XDG_MUSIC_DIR, else $HOME/Music
 *   any other value gives $HOME
 * The folder handed back is created first, with any missing parents, as the
 * Windows shell folders always exist.
 * The build compiles it with gcc into a shared library under the DLL's name.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <sys/stat.h>

#define CSIDL_MYMUSIC 0x000d
#define CSIDL_APPDATA 0x001a

static void make_folders(char *path)
{
    char *p;

    for (p = path; *p != '\0'; p++)
        if (*p == '/' && p != path) {
            *p = '\0';
            mkdir(path, 0777);
            *p = '/';
        }
    mkdir(path, 0777);
}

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
    make_folders(path);
    return (*env)->NewStringUTF(env, path);
}
