// Stand-in for the maker's framework (com.selsatec.*), which is not published: written from its callers.
package com.selsatec.common.file;

import java.io.File;

/**
 * File helpers.
 */
public class FileBaseUtil {

    /** Deletes the file at path; true when it existed and is gone. */
    public static boolean deleteFile(String path) {
        if (path == null) {
            return false;
        }
        File file = new File(path);
        return file.exists() && file.delete();
    }
}
