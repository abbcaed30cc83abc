package ak.andro.easyhtml.util;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.net.URISyntaxException;

/**
 * Resolves content and file Uris to filesystem paths, or returns null when no path can be found.
 */
public class FilePathUtils {

    /**
     * Get a file path from a Uri. This will get the the path for Storage Access
     * Framework Documents, as well as the _data field for the MediaStore and
     * other file-based ContentProviders.
     *
     * @param context The context.
     * @param uri     The Uri to query.
     */
    public static String getPath(final Context context, Uri uri) throws URISyntaxException {
        // Document Uris are only recognised from KitKat on, where DocumentsContract exists.
        final boolean isKitKat = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
        // DocumentProvider
        String selection = null;
        String[] selectionArgs = null;
        if (isKitKat && DocumentsContract.isDocumentUri(context.getApplicationContext(), uri)) {
            if (isExternalStorageDocument(uri)) {
                final String docId = DocumentsContract.getDocumentId(uri);
                // The document id is split on colons, and the second field is appended to the
                // external storage directory. For example, "primary:Download/a.html" becomes
                // "<external storage>/Download/a.html".
                // Another volume's id, such as "1A2B-3C4D:a.html", becomes "/storage/1A2B-3C4D/a.html".
                final String[] split = docId.split(":");

                return ("primary".equalsIgnoreCase(split[0]) ? Environment.getExternalStorageDirectory().toString()
                        : "/storage/" + split[0]) + "/" + split[1];
            } else if (isDownloadsDocument(uri)) {
                final String id = DocumentsContract.getDocumentId(uri);
                // A "raw:" id holds the file's path, and any other id that is not a number has no path.
                // The id is parsed as a number and appended to the public downloads Uri. That Uri
                // then falls through to the content query below.
                if (id.startsWith("raw:")) return id.substring(4);
                if (!id.matches("\\d+")) return null;
                uri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));
            } else if (isMediaDocument(uri)) {
                final String docId = DocumentsContract.getDocumentId(uri);
                final String[] split = docId.split(":");
                // The prefix picks the MediaStore table, and the field after the colon becomes the
                // _id filter. An unknown prefix keeps the document Uri but still applies the
                // filter.
                final String type = split[0];

                if ("image".equals(type)) {
                    uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(type)) {
                    uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(type)) {
                    uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }

                selection = "_id=?";
                selectionArgs = new String[]{
                        split[1]
                };
            }
        }
        // Document Uris rewritten above arrive here as content Uris. Only media documents carry a
        // selection.
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            String[] projection = {
                    MediaStore.Files.FileColumns.DATA
            };
            Cursor cursor = null;

            // Any exception from the query or the cursor ends in the null return below.
            try {
                cursor = context.getContentResolver()
                        .query(uri, projection, selection, selectionArgs, null);
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                if (cursor.moveToFirst()) {
                    return cursor.getString(column_index);
                }
            } catch (Exception e) {
            } finally {
                if (cursor != null) cursor.close();
            }
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            // File Uris already carry the path.
            return uri.getPath();
        }
        return null;
    }

    public static boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    public static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    public static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }
}
