/*
 * Lets the user pick a picture and returns its file path to the calling activity. onCreate fills a
 * grid from FilePathLibrary.startNewFileData, and tapping a cell sends that item's path back. The
 * all_text button instead opens the system image picker; onActivityResult turns the returned URI
 * into a path through getPath, which picks one of three static resolvers by API level. Both routes
 * end in sendBackPath, which sets RESULT_OK and finishes. pathLibrary is created in onCreate and
 * closed in onDestroy.
 */
package tv.selrerix.ad.hitomebo.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;

import androidx.loader.content.CursorLoader;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnItemClick;

import java.util.ArrayList;

import timber.log.Timber;

import tv.selrerix.ad.hitomebo.R;
import tv.selrerix.ad.hitomebo.adapter.CameraRollGridAdapter;
import tv.selrerix.ad.hitomebo.lib.FilePathLibrary;
import tv.selrerix.ad.hitomebo.model.FilePictureData;

public class CamerarollActivity extends Activity {

    /**
     * Built in onCreate over the grid data; onListItemClick reads each tapped item's path from it.
     */
    private CameraRollGridAdapter adapter;
    /**
     * Stays null until onCreate, so onDestroy checks it before calling close.
     */
    private FilePathLibrary pathLibrary = null;

    @BindView(R.id.grid) GridView gridView;

    /**
     * Bound by CamerarollActivity_ViewBinding, which passes the tapped position; the item's path
     * is returned to the caller at once.
     */
    @OnItemClick(R.id.grid)
    public void onListItemClick(int position) {
        Timber.d("====position:"+adapter.getItem(position).path);

        sendBackPath(adapter.getItem(position).path);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cameraroll);
        ButterKnife.bind(this);

        // The library supplies the grid's picture list and is kept so onDestroy can close it.
        pathLibrary = new FilePathLibrary();

        ArrayList<FilePictureData> grid = pathLibrary.startNewFileData(this);

        // The adapter gets the application context rather than the activity, with gridview_item as
        // each cell's layout.
        adapter = new CameraRollGridAdapter(getApplicationContext(),R.layout.gridview_item, grid);
        gridView.setAdapter(adapter);

    }

    //アルバムを開く
    public void intentCameraRoll(){

        Intent intent;
        // Below KitKat the plain content chooser is used. From KitKat the document picker is used,
        // with CATEGORY_OPENABLE limiting it to items that can be opened as streams. Both ask only
        // for image MIME types.
        if (Build.VERSION.SDK_INT< Build.VERSION_CODES.KITKAT) {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
        } else {
            intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/*");
        }
        // The result comes back to onActivityResult under the same request code.
        startActivityForResult(intent, CAMERA_REQUEST_ROLL);

    }

    @OnClick(R.id.all_text)
    void onClickAll(View v){
        intentCameraRoll();
    }
    @OnClick(R.id.navi_close)
    void onClickClose(){
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if(pathLibrary!=null) {
            pathLibrary.close();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful pick from intentCameraRoll is handled, so a cancel or another request
        // leaves this activity open. A result without a URI also returns nothing.
        if (requestCode == CAMERA_REQUEST_ROLL && resultCode == RESULT_OK) {
            Uri uri = data.getData();
            if(uri==null) return;
            filePath = getPath(uri);
            sendBackPath(filePath);
        }
    }

    /**
     * Returns the path under "result_path", together with a fixed "key.canceledData" extra, always
     * with RESULT_OK, then closes. A null path is sent as it is.
     */
    private void sendBackPath(String path){
        //ここでデータを持って返る
        Intent intent1 = new Intent();
        intent1.putExtra("result_path",path);
        intent1.putExtra("key.canceledData", "CANCEL");
        setResult(Activity.RESULT_OK, intent1);

        finish();
    }

    /**
     * Request code shared by intentCameraRoll and onActivityResult.
     */
    public static final int CAMERA_REQUEST_ROLL = 6500;
    /**
     * Holds the last path resolved in onActivityResult.
     */
    private String filePath = null;

    private String getPath(Uri uri) {
        String picturePath = null;

        Timber.d("====uri:"+uri.toString());

        int currentapiVersion = Build.VERSION.SDK_INT;
        // Below API 11 the media query runs directly, API 11 to 18 goes through a CursorLoader,
        // and API 19 and above also handles document URIs.
        if(currentapiVersion < Build.VERSION_CODES.HONEYCOMB){
            picturePath = getRealPathFromURI_BelowAPI11(this, uri);
        }else if(currentapiVersion < Build.VERSION_CODES.KITKAT){
            picturePath = getRealPathFromURI_API11to18(this, uri);
        }else{
            picturePath = getRealPathFromURI_API19(this, uri);
        }

        Timber.d("====getFilePath:"+picturePath);

        return picturePath;
    }

    public static String getRealPathFromURI_API19(Context context, Uri uri){
        String filePath = "";
        String wholeID="";
        // For a document URI the id is split at ':'. An id of "image:42" gives two parts, so image
        // _ID 42 is looked up in the external media store and its DATA path is returned, or "" if
        // no row matches. Any other part count, such as an id with no colon, takes the else
        // branch.
        if (DocumentsContract.isDocumentUri(context, uri)) {
            wholeID = DocumentsContract.getDocumentId(uri);
            // Split at colon, use second item in the array
            String[] splits = wholeID.split(":");
            String[] column = { MediaStore.Images.Media.DATA };
            String idStr = splits[0];
            Timber.d("====wholeId:"+wholeID);
            if(splits.length==2) {
                idStr = splits[1];
                String where = MediaStore.Images.Media._ID + "=?";
                // where id is equal to
                Cursor cursor = context.getContentResolver().
                        query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, column, where, new String[]{idStr}, null);
                int columnIndex = cursor.getColumnIndex(column[0]);
                if (cursor.moveToFirst()) {
                    filePath = cursor.getString(columnIndex);
                }
                cursor.close();
                return filePath;
            } else {
                idStr = splits[0];
                // Reads the fourth column (index 3) of the URI's own first row; the scan below
                // searches the stored image paths for that value.
                Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
                if (cursor.moveToFirst()){
                    filePath = cursor.getString(3);
                    Timber.d("====filePath1:"+filePath);
                }
                cursor.close();

                Cursor finder = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, column, null, null, null);
                int savedColumn = finder.getColumnIndex(column[0]);
                // Scans every external image and keeps the first DATA path that contains the value
                // read above. If none contains it, that value is returned unchanged. An empty or
                // missing value, which every path would contain, and an empty store skip the scan.
                if (filePath != null && !filePath.equals("") && finder.moveToFirst()) {
                    do {
                        String item = finder.getString(savedColumn);
                        if (item.indexOf(filePath) != -1) {
                            filePath = item;
                            break;
                        }
                    } while (finder.moveToNext());
                }
                finder.close();

                return filePath;
            }
        } else {
            // A URI that is not a document URI is returned as its path component, without any
            // query.
            filePath =  uri.getPath();
        }

        return filePath;
    }
    public static String getRealPathFromURI_API11to18(Context context, Uri contentUri){
        String[] proj = { MediaStore.Images.Media.DATA };
        String result = null;

        CursorLoader cursorLoader = new CursorLoader(
                context,
                contentUri, proj, null, null, null);
        // loadInBackground runs the query on the calling thread and returns its cursor directly,
        // so this lookup is synchronous.
        Cursor cursor = cursorLoader.loadInBackground();

        if(cursor != null){
            int column_index =
                    cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            // Only the first row's DATA value is read.
            cursor.moveToFirst();
            result = cursor.getString(column_index);
            cursor.close();
        }
        return result;
    }

    public static String getRealPathFromURI_BelowAPI11(Context context, Uri contentUri){
        String[] proj = { MediaStore.Images.Media.DATA };
        String result = null;

        // Same lookup as the API 11 to 18 variant, but queried directly through the content
        // resolver.
        Cursor cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        result = cursor.getString(column_index);

        return result;
    }

}
