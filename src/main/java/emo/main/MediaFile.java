package emo.main;

import java.util.Locale;

/**
 * What kind of media a file holds, told by its name's extension.
 */
public class MediaFile {

    private static final String[] AUDIO_TYPES = {
            "mp3", "wav", "wma", "aac", "m4a", "ogg", "oga", "flac", "amr", "awb", "mid", "midi", "xmf", "rtttl",
            "imy", "ota", "mka", "opus", "3ga"
    };

    private MediaFile() {
    }

    /** Whether path (a file name, path or URL) names an audio file. */
    public static boolean isAudioFileType(String path) {
        if (path == null) {
            return false;
        }
        int query = path.indexOf('?');
        if (query >= 0) {
            path = path.substring(0, query);
        }
        int dot = path.lastIndexOf('.');
        if (dot < 0 || dot < path.lastIndexOf('/')) {
            return false;
        }
        String ext = path.substring(dot + 1).toLowerCase(Locale.ROOT);
        for (String type : AUDIO_TYPES) {
            if (type.equals(ext)) {
                return true;
            }
        }
        return false;
    }
}
