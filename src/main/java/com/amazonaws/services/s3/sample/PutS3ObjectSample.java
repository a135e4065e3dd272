/*
 * Uploads a local file to an Amazon S3 bucket with the AWS SDK. The two-argument overload reads
 * the feedback region, bucket name and encrypted key pair from Constant, decrypts the keys with
 * AESUtils, then passes everything to the six-argument overload, which builds credentials and a
 * client and makes one put.
 */
package com.amazonaws.services.s3.sample;

import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.regions.Region;
import com.amazonaws.services.s3.AmazonS3Client;
import com.teltenex.gardepro.util.AESUtils;
import com.teltenex.gardepro.util.Constant;

import java.io.File;

/**
 * 用AWS SDK进行PUT上传
 */
public class PutS3ObjectSample {

    public static void putS3ObjectWithAWSSdkToLogBucket(String key, File file) {
        String apiKey = "YOUR_AES_KEY_PLACEHOLDER";
        Region s3FeedBackRegion = Constant.getS3FeedBackRegion();
        String bucketName = Constant.getS3FeedBackBucketName();
        String s3FeedBackAwsSecretKey = Constant.getS3FeedBackAwsSecretKey();
        String s3FeedBackAwsAccessKey = Constant.getS3FeedBackAwsAccessKey();
        // Both stored key values are decrypted with the same apiKey, and the results become the
        // credential pair.
        String awsAccessKey = AESUtils.decrypt(apiKey, s3FeedBackAwsAccessKey);
        String awsScrectKey = AESUtils.decrypt(apiKey, s3FeedBackAwsSecretKey);
        putS3ObjectWithAWSSdkToLogBucket(bucketName, s3FeedBackRegion,
                key, awsAccessKey, awsScrectKey, file);
    }

    public static void putS3ObjectWithAWSSdkToLogBucket(String bucketName, Region region, String key,
                                                        String awsAccessKey, String awsScrectKey, File file) {
        AWSCredentials credentials = new BasicAWSCredentials(awsAccessKey, awsScrectKey);
        // A new client is built on every call, and any exception from putObject propagates
        // uncaught to the caller.
        AmazonS3Client s3 = new AmazonS3Client(credentials, region);
        s3.putObject(bucketName, key, file);
    }
}
