/*
 * Pages through the device's MediaStore image table newest ID first, at most 500 rows per call,
 * and turns each row into a FilePictureData holding its path and id. startNewFileData must run
 * first to open the cursor and raise next. Later getFilePaths calls continue from the same cursor
 * until next drops, and close releases it. The static helpers walk public storage folders
 * recursively and only log directory names.
 */
package tv.selrerix.ad.hitomebo.lib;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;

import timber.log.Timber;

import tv.selrerix.ad.hitomebo.model.FilePictureData;

public class FilePathLibrary {
    /**
     * Shared by every page call, so its position carries over from one page to the next.
     */
    private Cursor cursor = null;
    /**
     * Stays true while the last page came back full, telling callers to ask for more.
     */
    public boolean next = false;
    private int max_count = 500;

    public FilePathLibrary() {

    }

    public ArrayList<FilePictureData> startNewFileData(Context context) {
        ContentResolver localContentResolver = context.getContentResolver();
        String order;
        // Releases above Q sort on the plain ID descending, while Q and below add COLLATE
        // LOCALIZED to the same sort.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            order = MediaStore.Images.Media._ID + " DESC";
        } else {
            order = MediaStore.Images.Media._ID + " COLLATE LOCALIZED DESC";
        }
        this.cursor =
                localContentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, order);
        this.next = true;
        return getFilePaths();
    }

    public ArrayList<FilePictureData> getFilePaths() {
        ArrayList<FilePictureData> image_list = new ArrayList<>();
        int count = 0;
        while (this.cursor.moveToNext()) {
            FilePictureData obj = new FilePictureData();
            obj.path = cursor.getString(this.cursor.getColumnIndex(MediaStore.Images.Media.DATA));
            obj.id = this.cursor.getLong(this.cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
            image_list.add(obj);
            count++;
            if (count >= max_count) {
                break;
            }
        }
        // A short page ends paging: with 1200 images the calls return 500, 500, then 200 and clear
        // next. An exact multiple such as 1000 needs one more call, which returns an empty list.
        if (image_list.size() < max_count) {
            this.next = false;
        }
        return image_list;
    }

    public void close() {
        if (this.cursor != null) {
            this.cursor.close();
        }
    }

    public static void getDCIM() {
        File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        getFileName(file);
    }

    public static void getPicture() {
        File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        getFileName(file);
    }

    public static void getDownload() {
        File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        getFileName(file);
    }

    /**
     * Goes depth-first through subdirectories only, logging each name before descending into it,
     * and returns nothing.
     */
    public static void getFileName(File root_file) {
        File[] files = root_file.listFiles();
        // listFiles gives null for a folder that cannot be read.
        if (files == null) return;

        for (int i = 0; i < files.length; i++) {
            if (files[i].isDirectory()) {
                File[] copy_files = files[i].listFiles();
                for (int k = 0; copy_files != null && k < copy_files.length; k++) {
                    String name = copy_files[k].getName();
                    if (name.indexOf(".png") != -1) {

                    } else if (name.indexOf(".jpg") != -1) {

                    }

                }
                Timber.d("====" + files[i].getName());
                getFileName(files[i]);
            }
        }
    }

    public static void getFileName() {
    }
}
