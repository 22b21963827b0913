/*
 * Wraps a jets3t S3Service to create buckets, upload to them and download from them, keeping each
 * bucket found in a map by name so later calls skip the lookup. Credentials must be set, through
 * the two-argument constructor or both setters, and connect called before any bucket method, since
 * those all use the service field. Uploads compare the MD5 hex of the local object with the one on
 * the object putObject returns. Downloads stream an object's data into a file or a caller's stream
 * in 1024-byte chunks.
 */
package com.evdalor.common.util.amazon.s3;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.jets3t.service.S3Service;
import org.jets3t.service.impl.rest.httpclient.RestS3Service;
import org.jets3t.service.model.S3Bucket;
import org.jets3t.service.model.S3Object;
import org.jets3t.service.security.AWSCredentials;

public class S3Utils {
	
	private String awsAccessKey  = null;
	private String awsSecretKey  = null;
	private S3Service s3Service = null;
	/**
	 * Filled by createBucket and getBucket; entries are never removed.
	 */
	private Map<String,S3Bucket> bucketsMap = new HashMap<String,S3Bucket>();
	
	public S3Utils() {}
	
	/**
	 * Connects immediately, so a null key makes the constructor throw.
	 */
	public S3Utils(String awsAccessKey, String awsSecretKey) throws Exception {
		this.awsAccessKey = awsAccessKey;
		this.awsSecretKey = awsSecretKey;
		connect();
	}
	
	public void setAwsAccessKey(String awsAccessKey) {
		this.awsAccessKey = awsAccessKey;
	}

	public void setAwsSecretKey(String awsSecretKey) {
		this.awsSecretKey = awsSecretKey;
	}

	public void connect() throws Exception {
		if(awsAccessKey != null && awsSecretKey != null) {
			AWSCredentials awsCredentials = new AWSCredentials(awsAccessKey, awsSecretKey);
			s3Service = new RestS3Service(awsCredentials);
		} else
			throw new Exception("The awsAccessKey and awsSecretKey must be set prior to invoking this method.");
	}
	
	public String createBucket(String bucketName) throws Exception {
		// getOrCreateBucket returns the existing bucket or creates it; a non-null result is cached
		// for later uploads and downloads.
		S3Bucket bucket = s3Service.getOrCreateBucket(bucketName);
		if(bucket == null)
			return null;
		bucketsMap.put(bucketName, bucket);
		return bucketName;
	}
	
	private S3Bucket getBucket(String bucketName) throws Exception {
		S3Bucket bucket = bucketsMap.get(bucketName);
		// A bucket the service cannot find is not cached, so the next call asks the service again.
		if(bucket == null) {
			bucket = s3Service.getBucket(bucketName);
			if(bucket == null)
				return null;
			bucketsMap.put(bucketName, bucket);
		}
		return bucket;
	}
	
	public String uploadFileToBucket(String bucketName, File file) throws Exception {
		S3Bucket bucket = getBucket(bucketName);
		if(bucket == null)
			throw new Exception("The bucket could not be found. bucketName: "+bucketName);
		S3Object fileObject = new S3Object(file);
		S3Object sentObject = s3Service.putObject(bucket, fileObject);
		// Objects.equals counts two null hashes as equal, so the check passes when neither side
		// has a hash.
		if(!Objects.equals(fileObject.getMd5HashAsHex(), sentObject.getMd5HashAsHex()))
			throw new Exception("The object upload failed. bucketName: "+bucketName+" file: "+file.getName()+" fileObject.hash: "+fileObject.getMd5HashAsHex()+" sentObject.hash: "+sentObject.getMd5HashAsHex());
		// The key returned is the one set on the local object, not read from the service's reply.
		return fileObject.getKey();
	}
	
	public String uploadFileToBucket(String bucketName, String  fileName, InputStream  inputStream,long contentLength) throws Exception {
		S3Bucket bucket = getBucket(bucketName);
		if(bucket == null)
			throw new Exception("The bucket could not be found. bucketName: "+bucketName);
		// The object is keyed by fileName, and its content type is always
		// application/octet-stream.
		S3Object fileObject = new S3Object(fileName);
		fileObject.setDataInputStream(inputStream);
		fileObject.setContentLength(contentLength);
		fileObject.setContentType("application/octet-stream");
		S3Object sentObject = s3Service.putObject(bucket, fileObject);
		if(!Objects.equals(fileObject.getMd5HashAsHex(), sentObject.getMd5HashAsHex()))
			throw new Exception("The object upload failed. bucketName: "+bucketName+" file: "+fileName+" fileObject.hash: "+fileObject.getMd5HashAsHex()+" sentObject.hash: "+sentObject.getMd5HashAsHex());
		return fileObject.getKey();
	}
	
	public void downloadFileFromBucket(String bucketName, File file) throws Exception {
		S3Bucket bucket = getBucket(bucketName);
		if(bucket == null)
			throw new Exception("The bucket could not be found. bucketName: "+bucketName);
		BufferedInputStream bis = null;
		FileOutputStream fos = null;
		try {
			// The object key is only the file's name, without parent directories, so this pairs
			// with the File upload variant.
			S3Object fileObject = s3Service.getObject(bucket, file.getName());
			if(fileObject.getDataInputStream() == null) 
				throw new Exception("There is no data associated with this object. bucketName: "+bucketName+" file: "+file.getName());
			bis = new BufferedInputStream(fileObject.getDataInputStream());
			
			// createNewFile does nothing if the file exists; the FileOutputStream then truncates
			// its contents.
			file.createNewFile();
			fos = new FileOutputStream(file);
			byte[] buffer = new byte[1024];
			int bytesRead = 0;
			while((bytesRead = bis.read(buffer)) != -1) {
				fos.write(buffer, 0, bytesRead);
			}
			fos.flush();
			bis.close();
			fos.close();
		} catch(Exception e) {
			// Every failure, including the no-data case above, reaches the caller wrapped as the
			// cause of a new Exception.
			throw new Exception(e);
		} finally {
			// After a successful copy these streams are already closed, and closing them again
			// does nothing for these stream types.
			if(bis != null) {
				bis.close();
			}
			if(fos != null) {
				fos.close();
			}
		}
	}
	
	/**
	 * The caller's stream is flushed and closed by this method, on success and on failure.
	 */
	public void downloadFileFromBucket(String bucketName, String objectKey, OutputStream os) throws Exception {
		S3Bucket bucket = getBucket(bucketName);
		if(bucket == null)
			throw new Exception("The bucket could not be found. bucketName: "+bucketName);
		BufferedInputStream bis = null;
		try {
			S3Object fileObject = s3Service.getObject(bucket, objectKey);
			if(fileObject.getDataInputStream() == null) 
				throw new Exception("There is no data associated with this object. bucketName: "+bucketName+" objectKey: "+objectKey);
			bis = new BufferedInputStream(fileObject.getDataInputStream());
			
			byte[] buffer = new byte[1024];
			int bytesRead = 0;
			while((bytesRead = bis.read(buffer)) != -1) {
				os.write(buffer, 0, bytesRead);
			}
			os.flush();
			bis.close();
			os.close();
		} catch(Exception e) {
			throw new Exception(e);
		} finally {
			if(bis != null) {
				bis.close();
			}
			if(os != null) {
				// The caller's stream is closed here even when the copy fails.
				os.close();
			}
		}
	}
}
