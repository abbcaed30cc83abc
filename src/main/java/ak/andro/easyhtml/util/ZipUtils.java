/*
 * Zips a folder tree into a file. zipFolder opens the output and sets the static basePath, which
 * addFolderToZip strips from every file path to form entry names. It then walks the folder
 * recursively and writes each file in 8 KB chunks. Both static fields are shared across calls:
 * each zipFolder call overwrites basePath, and appContext, set by the constructor, is used to log
 * failures.
 */
package ak.andro.easyhtml.util;

import ak.andro.logging.Logger;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtils {
    private static String basePath = "";
    private static String className = ZipUtils.class.getName().toString();
    static Context appContext;

    public ZipUtils(Context context){
        appContext = context;
    }

    private static void addFolderToZip( ZipOutputStream zipOutputStream,String srcFolder) throws IOException {

        File folder = new File(srcFolder);
        int BUFFER = 8192;

        // Subfolders are walked recursively. Only files become entries, so empty folders leave
        // nothing in the archive.
        // A folder that can't be listed fails the whole zip.
        File[] files = folder.listFiles();
        if (files == null) throw new IOException("Unable to list " + srcFolder);
        for (File f : files) {
            if (f.isDirectory()) {
                addFolderToZip( zipOutputStream, f.getPath());
            } else {
                BufferedInputStream origin;
                byte data[] = new byte[BUFFER];
                FileInputStream fi = new FileInputStream(f.getPath());
                origin = new BufferedInputStream(fi, BUFFER);
                // Example with source /a/b/site: zipRelative true gives basePath /a/b/ and turns
                // /a/b/site/index.html into site/index.html; false gives basePath /a/b/site and
                // the entry /index.html.
                String relativePath = f.getAbsolutePath().replace(basePath,"");
                ZipEntry entry = new ZipEntry(relativePath);
                int count;
                try {
                    // putNextEntry closes the previous entry, so each file's bytes land in its own
                    // entry.
                    zipOutputStream.putNextEntry(entry);
                    while ((count = origin.read(data, 0, BUFFER)) != -1) {
                        zipOutputStream.write(data, 0, count);
                    }
                } finally {
                    origin.close();
                }
            }
        }
    }

    public static boolean zipFolder(String srcFolder, String destZipFolder, String destFileName, Boolean zipRelative) {

        ZipOutputStream zipOutputStream = null;
        FileOutputStream fileOutputStream;

        File newDir = new File(destZipFolder);
        // Creates the destination folder and any parents; an existing folder is left as is.
        newDir.mkdirs();

        try {
            // A missing trailing slash is added before the file name is appended.
            if(!destZipFolder.endsWith("/")) destZipFolder +="/";
            destZipFolder +=destFileName;
            File file = new File(destZipFolder);
            if (!file.exists()) file.createNewFile();

            // FileOutputStream truncates an existing file, so an old archive of the same name is
            // replaced.
            fileOutputStream = new FileOutputStream(file);
            zipOutputStream = new ZipOutputStream(new BufferedOutputStream(fileOutputStream));
            if(zipRelative){
                basePath = new File(srcFolder).getParent()+"/";
            }else {
                basePath = srcFolder;
            }
            addFolderToZip( zipOutputStream, srcFolder);
            // Closing writes the rest of the archive, so a failure here is a failed zip.
            zipOutputStream.close();
            return true;
        } catch(IOException ex) {
            // appContext must have been set by the constructor before a failing call reaches this
            // log.
            Logger.logException(appContext.getClass(),"IOException",ex);
            return false;
        } finally {
            // Closes the stream on the failure path too; a second close does nothing.
            if(zipOutputStream != null){
                try { zipOutputStream.close(); } catch (IOException e) {}
            }
        }
    }

}
