// Stand-in for the support library's android.support.v4.content.FileProvider (not served here):
// a ContentProvider that gives files under the roots of its paths XML (meta-data
// android.support.FILE_PROVIDER_PATHS on the <provider>) content:// URIs of its authority,
// content://<authority>/<root name>/<path below the root>, and serves those files back.
// Root tag: <external-path name="..." path="..."/> (the external storage directory), the one the
// app's paths XML uses.
package android.support.v4.content;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FileProvider extends ContentProvider {

    private static final String META_DATA_FILE_PROVIDER_PATHS = "android.support.FILE_PROVIDER_PATHS";
    private static final String TAG_EXTERNAL = "external-path";

    /** Root name → canonical root directory, read from the paths XML. */
    private Map<String, File> mRoots;

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public void attachInfo(Context context, ProviderInfo info) {
        // Unlike the support library's FileProvider, which throws SecurityException here when the
        // provider is exported or does not grant URI permissions, this stub checks neither.
        super.attachInfo(context, info);
        mRoots = readRoots(context, info.authority);
    }

    /**
     * The content URI of a file lying under one of the roots configured for this authority.
     *
     * @throws IllegalArgumentException if no configured root holds the file
     */
    public static Uri getUriForFile(Context context, String authority, File file) {
        Map<String, File> roots = readRoots(context, authority);
        String path;
        try {
            path = file.getCanonicalPath();
        } catch (IOException e) {
            throw new IllegalArgumentException("Failed to resolve canonical path for " + file);
        }
        // The deepest root holding the file names it.
        Map.Entry<String, File> best = null;
        for (Map.Entry<String, File> root : roots.entrySet()) {
            String rootPath = root.getValue().getPath();
            if (isUnder(path, rootPath)
                    && (best == null || rootPath.length() > best.getValue().getPath().length())) {
                best = root;
            }
        }
        if (best == null) {
            throw new IllegalArgumentException("Failed to find configured root that contains " + path);
        }
        String rootPath = best.getValue().getPath();
        String relative = path.length() == rootPath.length() ? ""
                : path.substring(rootPath.endsWith("/") ? rootPath.length() : rootPath.length() + 1);
        return new Uri.Builder().scheme("content").authority(authority)
                .encodedPath(Uri.encode(best.getKey()) + '/' + Uri.encode(relative, "/")).build();
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        File file = getFileForUri(uri);
        if (projection == null) {
            projection = new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE};
        }
        MatrixCursor cursor = new MatrixCursor(projection, 1);
        Object[] row = new Object[projection.length];
        for (int i = 0; i < projection.length; i++) {
            // A projection column other than these two stays in the cursor with a null value in
            // this stub, whereas the support library drops such columns from the result.
            if (OpenableColumns.DISPLAY_NAME.equals(projection[i])) {
                row[i] = file.getName();
            } else if (OpenableColumns.SIZE.equals(projection[i])) {
                row[i] = file.length();
            }
        }
        cursor.addRow(row);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        File file = getFileForUri(uri);
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        if (dot >= 0) {
            String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1));
            if (mime != null) {
                return mime;
            }
        }
        return "application/octet-stream";
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(getFileForUri(uri), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("No external inserts");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("No external updates");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // The support library's FileProvider deletes the file and returns 1 or 0, while this stub
        // throws for every delete.
        throw new UnsupportedOperationException("No external deletes");
    }

    private File getFileForUri(Uri uri) {
        List<String> segments = uri.getPathSegments();
        if (segments.isEmpty() || !mRoots.containsKey(segments.get(0))) {
            throw new IllegalArgumentException("Unable to find configured root for " + uri);
        }
        File root = mRoots.get(segments.get(0));
        File file = root;
        for (String segment : segments.subList(1, segments.size())) {
            file = new File(file, segment);
        }
        try {
            file = file.getCanonicalFile();
        } catch (IOException e) {
            throw new IllegalArgumentException("Failed to resolve canonical path for " + file);
        }
        if (!isUnder(file.getPath(), root.getPath())) {
            throw new SecurityException("Resolved path jumped beyond configured root");
        }
        return file;
    }

    private static boolean isUnder(String path, String rootPath) {
        return path.equals(rootPath) || path.startsWith(rootPath.endsWith("/") ? rootPath : rootPath + '/');
    }

    /** Reads the <paths> XML named by the meta-data of the provider with this authority. */
    private static Map<String, File> readRoots(Context context, String authority) {
        ProviderInfo info = context.getPackageManager()
                .resolveContentProvider(authority, PackageManager.GET_META_DATA);
        if (info == null) {
            throw new IllegalArgumentException("Couldn't find meta-data for provider with authority " + authority);
        }
        XmlResourceParser in = info.loadXmlMetaData(context.getPackageManager(), META_DATA_FILE_PROVIDER_PATHS);
        if (in == null) {
            throw new IllegalArgumentException("Missing " + META_DATA_FILE_PROVIDER_PATHS + " meta-data");
        }
        Map<String, File> roots = new LinkedHashMap<>();
        try {
            int type;
            while ((type = in.next()) != XmlPullParser.END_DOCUMENT) {
                // Only external-path roots are read here; the support library also accepts
                // files-path, cache-path, external-files-path and external-cache-path, which this
                // stub skips without error.
                if (type == XmlPullParser.START_TAG && TAG_EXTERNAL.equals(in.getName())) {
                    String name = in.getAttributeValue(null, "name");
                    String path = in.getAttributeValue(null, "path");
                    File root = Environment.getExternalStorageDirectory();
                    if (path != null) {
                        root = new File(root, path);
                    }
                    roots.put(name, root.getCanonicalFile());
                }
            }
        } catch (XmlPullParserException | IOException e) {
            throw new IllegalArgumentException("Failed to parse " + META_DATA_FILE_PROVIDER_PATHS + " meta-data", e);
        } finally {
            in.close();
        }
        return roots;
    }
}
