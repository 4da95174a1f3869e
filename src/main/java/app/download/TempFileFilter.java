/*
 * Accepts file names ending in ".tmp", the suffix of partial downloads; null names are rejected,
 * and the constructor keeps nothing.
 */
package app.download;

import java.io.File;
import java.io.FilenameFilter;

public class TempFileFilter implements FilenameFilter {
    public TempFileFilter(DownloadHelper helper) {
    }

    @Override
    public boolean accept(File file, String s) {
        if (s != null && s.endsWith(".tmp")) {
            return true;
        }
        return false;
    }
}
