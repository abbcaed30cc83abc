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

/**
 * basePath is static, and zipFolder sets it before each walk. Every entry name depends on it.
 */
public class ZipUtils {
    private static String basePath = "";
    private static String className = ZipUtils.class.getName().toString();
    static Context appContext;

    /**
     * Only stores the context that zipFolder uses for its class when logging failures.
     */
    public ZipUtils(Context context){
        appContext = context;
    }

    private static void addFolderToZip( ZipOutputStream zipOutputStream,String srcFolder) throws IOException {

        File folder = new File(srcFolder);
        int BUFFER = 8192;

        // Subfolders are walked recursively. Only files become entries, so empty folders leave
        // nothing in the archive.
        for (File f : folder.listFiles()) {
            if (f.isDirectory()) {
                addFolderToZip( zipOutputStream, f.getPath());
            } else {
                BufferedInputStream origin;
                byte data[] = new byte[BUFFER];
                FileInputStream fi = new FileInputStream(f.getPath());
                origin = new BufferedInputStream(fi, BUFFER);
                // With basePath "/sdcard/p/" and file "/sdcard/p/site/index.html", the entry name
                // is "site/index.html".
                String relativePath = f.getAbsolutePath().replace(basePath,"");
                ZipEntry entry = new ZipEntry(relativePath);
                zipOutputStream.putNextEntry(entry);
                int count;
                while ((count = origin.read(data, 0, BUFFER)) != -1) {
                    zipOutputStream.write(data, 0, count);
                }
                // Each input stream is closed per file. The open entry is closed by the next
                // putNextEntry or by closing the zip stream.
                origin.close();
            }
        }
    }

    public static boolean zipFolder(String srcFolder, String destZipFolder, String destFileName, Boolean zipRelative) {

        ZipOutputStream zipOutputStream = null;
        FileOutputStream fileOutputStream;

        File newDir = new File(destZipFolder);
        newDir.mkdirs();

        try {
            if(!destZipFolder.endsWith("/")) destZipFolder +="/";
            destZipFolder +=destFileName;
            File file = new File(destZipFolder);
            // An existing file is truncated by the output stream opened below.
            if (!file.exists()) file.createNewFile();

            fileOutputStream = new FileOutputStream(file);
            zipOutputStream = new ZipOutputStream(new BufferedOutputStream(fileOutputStream));
            if(zipRelative){
                // Relative mode keeps the source folder's own name in entries. For
                // "/sdcard/p/site", basePath is "/sdcard/p/" and names start with "site/".
                // Otherwise names start with "/", e.g. "/index.html".
                basePath = new File(srcFolder).getParent()+"/";
            }else {
                basePath = srcFolder;
            }
            addFolderToZip( zipOutputStream, srcFolder);

            return true;
        } catch(IOException ex) {
            Logger.logException(appContext.getClass(),"IOException",ex);
            return false;
        } finally {
            // Closing writes the archive's central directory. It runs on both the success and
            // failure paths before the method returns.
            if(zipOutputStream != null){
                try { zipOutputStream.close(); } catch (IOException e) {}
            }
        }
    }

}
