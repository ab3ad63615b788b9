/*
 * Copies a file into a named subfolder of the shared Downloads directory, reporting failure as
 * false instead of throwing. It creates the subfolder when missing, keeps the source name and
 * overwrites a same-named target.
 */
package ir.peltetec;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileHelper {

    public static boolean copyFileToDownloads(Context ctx, String sourceFilePath, String downloadsFolderName) {
        File sourceFile = new File(sourceFilePath);
        if (!sourceFile.exists()) {
            return false;
        }

        // Without all-files access the copy is not attempted.
        if (!Environment.isExternalStorageManager()) {
            return false;
        }

        File downloadsDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        File targetDir = new File(downloadsDir, downloadsFolderName);
        if (!targetDir.exists()) {
            if (!targetDir.mkdirs()) {
                return false;
            }
        }

        File destFile = new File(targetDir, sourceFile.getName());
        try {
            // Same file on both sides counts as success; opening the output first would truncate
            // the source before reading.
            if (destFile.getCanonicalFile().equals(sourceFile.getCanonicalFile())) {
                return true;
            }
        } catch (IOException e) {
            return false;
        }

        try (FileInputStream in = new FileInputStream(sourceFile);
             FileOutputStream out = new FileOutputStream(destFile)) {

            byte[] buffer = new byte[1024];
            int read;
            // read returns -1 at end of file; each chunk is written with its actual length.
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            return false;
        }

        return true;
    }
}
