/*
 * Gathers app-wide paths, names and settings in static fields and methods. The log, cache and DCIM
 * paths come from the external app cache or DCIM directory, and getCacheDir and getDCIMDir also
 * create their folders. The S3 feedback fields pair a Region object with its region name, a bucket
 * and key strings, each readable and replaceable through static getters and setters. Since every
 * field is static and mutable, a setter call changes the value that every later caller in the
 * process sees.
 */
package com.teltenex.gardepro.util;

import android.os.Build;

import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.DeviceUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.PathUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.TimeUtils;

import java.io.File;
import java.util.Date;
import java.util.UUID;

import zuo.biao.library.util.StringUtil;

public class Constant {

    /**
     * Resolved once when the class loads; unlike getCacheDir, nothing here creates the folder.
     */
    private static String LOGDIR = PathUtils.getExternalAppCachePath() + "/zp";

    /**
     * Feedback uploads use the US_WEST_2 region
     */
    private static Region s3FeedBackRegion = Region.getRegion(Regions.US_WEST_2);
    /**
     * Kept beside the Region object but set separately, so changing one through its setter leaves
     * the other as it was.
     */
    private static String s3FeedBackRegionName = "us-west-2";
    private static String s3FeedBackBucketName = "tc-app-debug";
    private static String s3FeedBackAwsAccessKey = "h/p8Qm+tprJrQVwsOMYYNH8NRHShU7T/Eezt1vUA3vv=";
    private static String s3FeedBackAwsSecretKey = "xXYfETzH19uD93Mhq9VEVURhWfc632HEL8ZdlcHajTKOV+WQn6V7c2tDkeMlzaUO";

    private static String feedBackDir = "feedback";
    private static String mediaBucketName = "trailcamera-media";

    public static String getLogDir(){
        return LOGDIR;
    }

    public static String getLogZipFilePath() {
        // Builds a name like <yyMMddHHmmss>_<versionCode>_<manufacturer><model>_<androidId>_<4
        // chars>.zip, with manufacturer and model joined and no separator between them.
        String fileName = TimeUtils.date2String(new Date(), "yyMMddHHmmss") + "_" + AppUtils.getAppVersionCode()
                + "_" + Build.MANUFACTURER + Build.MODEL;
        String androidId = DeviceUtils.getAndroidID();
        fileName += "_" + androidId;

        try {
            // The first four characters of a random UUID make it unlikely that two archives
            // created in the same second get the same name.
            fileName += "_" + UUID.randomUUID().toString().substring(0, 4);
        } catch (Exception e) {
            //Silently ignored
        }
        fileName += ".zip";
        return Constant.getLogDir() + "/" + fileName;
    }

    /**
     * Creates the application directory in the external app cache
     * @return the directory path, ending with a separator
     */
    public static String getCacheDir(){
        String destFilePath = PathUtils.getExternalAppCachePath() + File.separator + "GardePro Mobile" + File.separator;
        FileUtils.createOrExistsDir(destFilePath);
        return destFilePath;
    }

    public static String getDCIMDir(){
        // Returns an empty string when the DCIM path is blank, so callers must check for it before
        // appending a file name.
        if(StringUtils.isTrimEmpty(PathUtils.getExternalDcimPath())){
            return "";
        }
        String destFilePath = PathUtils.getExternalDcimPath() + File.separator + "GardePro Mobile" + File.separator;
        FileUtils.createOrExistsDir(destFilePath);
        return destFilePath;
    }

    /**
     * Generate the prefix of the name for the S3 object:
     * feedback dir / date / time + "_V" + version code + "-" + device model
     *
     * @return the object key prefix
     */
    public static String getS3ObjectPrefix() {
        // One Date feeds both formats, so the day folder and the time stamp describe the same
        // instant; with version code 12 the key looks like
        // feedback/<yy-MM-dd>/<yyMMdd_HHmmss>_V12-<model>, and setFeedBackDir changes the first
        // segment.
        Date now = new Date();
        return getFeedBackDir() + "/" + TimeUtils.date2String(now, "yy-MM-dd") + "/" + TimeUtils.date2String(now, "yyMMdd_HHmmss") + "_V" + AppUtils.getAppVersionCode() + "-" +
                StringUtil.trimSpecChar(Build.MODEL);
    }


    public static String getFeedBackDir() {
        return feedBackDir;
    }

    public static void setFeedBackDir(String feedBackDir) {
        Constant.feedBackDir = feedBackDir;
    }

    /**
     * Appends the extension to the given path as is, so "logs/a" becomes "logs/a.zip".
     */
    public static String getZipObjectKey(String filePath){
        return filePath + ".zip";
    }

    public static String getMediaBucketName() {
        return mediaBucketName;
    }

    public static void setMediaBucketName(String mediaBucketName) {
        Constant.mediaBucketName = mediaBucketName;
    }
    
    public static String getS3FeedBackRegionName() {
        return s3FeedBackRegionName;
    }

    public static void setS3FeedBackRegionName(String s3FeedBackRegionName) {
        Constant.s3FeedBackRegionName = s3FeedBackRegionName;
    }

    public static String getS3FeedBackBucketName() {
        return s3FeedBackBucketName;
    }

    public static void setS3FeedBackBucketName(String s3FeedBackBucketName) {
        Constant.s3FeedBackBucketName = s3FeedBackBucketName;
    }

    public static String getS3FeedBackAwsAccessKey() {
        return s3FeedBackAwsAccessKey;
    }

    public static void setS3FeedBackAwsAccessKey(String s3FeedBackAwsAccessKey) {
        Constant.s3FeedBackAwsAccessKey = s3FeedBackAwsAccessKey;
    }

    public static String getS3FeedBackAwsSecretKey() {
        return s3FeedBackAwsSecretKey;
    }

    public static void setS3FeedBackAwsSecretKey(String s3FeedBackAwsSecretKey) {
        Constant.s3FeedBackAwsSecretKey = s3FeedBackAwsSecretKey;
    }

    public static Region getS3FeedBackRegion() {
        return s3FeedBackRegion;
    }

    public static void setS3FeedBackRegion(Region s3FeedBackRegion) {
        Constant.s3FeedBackRegion = s3FeedBackRegion;
    }

    public static String getLogUploadServerUrl() {
        return "http://203.0.113.10:8088/upload_file.php";
    }
}
