// The device's MediaStore, which Robolectric lacks: the host's image rows (_id, _data), newest
// first, queried by the app's camera roll and filled by the app's own inserts.
package stubhost;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.ContentUris;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

public class HostMediaStore extends ContentProvider {
    private static final String[] COLUMNS = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.MIME_TYPE};
    private final List<Object[]> rows = new ArrayList<>();

    /** Registers the store under the "media" authority, as the device has it. */
    public static HostMediaStore install() {
        ProviderInfo info = new ProviderInfo();
        info.authority = MediaStore.AUTHORITY;
        return Robolectric.buildContentProvider(HostMediaStore.class).create(info).get();
    }

    /** A picture on the device, as the camera app leaves it; the newest gets the highest id. */
    public Uri add(String path) {
        long id = rows.size() + 1;
        rows.add(new Object[]{id, path, path.substring(path.lastIndexOf('/') + 1), "image/jpeg"});
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(COLUMNS);
        for (int i = rows.size() - 1; i >= 0; i--) {
            Object[] row = rows.get(i);
            if (selectionArgs == null || String.valueOf(row[0]).equals(selectionArgs[0])) {
                cursor.addRow(row);
            }
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return add(values.getAsString(MediaStore.Images.Media.DATA));
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
