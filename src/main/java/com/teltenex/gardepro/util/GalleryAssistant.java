/*
 * Reads images and then videos from the device's external media store whose display name contains
 * a given text, and turns each row into a Gallery object. Each query runs in its own
 * try-with-resources block, so its cursor is closed before the next query starts. Image entries
 * therefore always come before video entries in the returned list.
 */
package com.teltenex.gardepro.util;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.teltenex.gardepro.model.Gallery;

import java.util.ArrayList;
import java.util.List;

public class GalleryAssistant  {

    public static List<Gallery> getGallerys(Context context, String start, String end){
        List<Gallery> galleryList = new ArrayList<>();
        // The display-name filter uses SQL LIKE with % on both sides, so end matches anywhere in
        // the name, and any % or _ inside end also acts as a wildcard; a null sort order leaves
        // the row order to the provider.
        try(Cursor cursor
                = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, // 访问图片对应的外部存储器，返回一个画廊对象（容器）cursor
                null,
                MediaStore.MediaColumns.DISPLAY_NAME + " like ?",
                new String[]{"%" + end + "%"},
                null)) {
            // Column indexes are looked up once before the loop, and getColumnIndexOrThrow throws
            // if the provider does not return the column.
            int reIndexId = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns._ID);
            int reIndexName = cursor
                    .getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DISPLAY_NAME);
            int reIndexpath = cursor
                    .getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA);
            Gallery gallery;
            while (cursor.moveToNext()) {
                long id = cursor.getLong(reIndexId);
                String name = cursor.getString(reIndexName);
                String path = cursor.getString(reIndexpath);

                gallery = new Gallery();
                gallery.setLocalMediaId(id);
                gallery.setMediaType(".JPG");
                // The local file path from the DATA column goes into the S3 URL field; image
                // entries get only the local id, not a media id.
                gallery.setS3Url(path);
                gallery.setName(name);
                galleryList.add(gallery);
            }
        }

        //Load Video Gallery
        try(Cursor cursor
                = context.getContentResolver().query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, // external video storage
                null,
                MediaStore.MediaColumns.DISPLAY_NAME + " like ?",
                new String[]{"%" + end + "%"},
                null)) {
            // The image column constants name the same shared media columns, so they also resolve
            // on the video cursor.
            int reIndexId = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns._ID);
            int reIndexName = cursor
                    .getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DISPLAY_NAME);
            int reIndexpath = cursor
                    .getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA);

            Gallery gallery;
            while (cursor.moveToNext()) {
                long id = cursor.getLong(reIndexId);
                String name = cursor.getString(reIndexName);
                String path = cursor.getString(reIndexpath);


                ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id);

                gallery = new Gallery();
                // Unlike images, videos also carry their numeric id as a string media id.
                gallery.setMediaId(String.valueOf(id));
                gallery.setMediaType(".MP4");
                gallery.setLocalMediaId(id);
                gallery.setS3Url(path);
                gallery.setName(name);
                galleryList.add(gallery);
            }
        }

        return galleryList;
    }

    public static boolean copyMediaToSystemGallery(Context context, String fromImageFilePath, String newFileName) {
        return false;
    }
}
