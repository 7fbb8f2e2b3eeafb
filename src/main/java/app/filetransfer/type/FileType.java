/*
 * Lists file categories and maps integer codes 0 to 6 onto them; any other code gives UNKNOWN.
 */
package app.filetransfer.type;

public enum FileType {

    APK, IMAGE, VIDEO, AUDIO, DOCUMENT, CONTACT, OTHER, UNKNOWN;

    public static FileType fromCode(int code) {
        return code == 0 ? APK : (code == 4 ? DOCUMENT : (code == 1 ? IMAGE :  (code == 3 ? AUDIO : (code == 2 ? VIDEO : (code == 5 ? CONTACT : (code == 6 ? OTHER : UNKNOWN))))));
    }

}
