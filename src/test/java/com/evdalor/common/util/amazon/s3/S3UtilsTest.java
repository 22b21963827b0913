/*
 * Starts an S3Proxy server whose blob store is jclouds' filesystem store in a temporary directory,
 * then drives S3Utils against it. The test creates a bucket, uploads a temp file, and downloads it
 * twice: once into a stream and once back onto a file. S3Utils gets no endpoint from this code, so
 * the address here must stay the one its configuration names. The proxy and the context are closed
 * in finally.
 */
package com.evdalor.common.util.amazon.s3;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.util.Properties;

import org.gaul.s3proxy.AuthenticationType;
import org.gaul.s3proxy.S3Proxy;
import org.jclouds.ContextBuilder;
import org.jclouds.blobstore.BlobStoreContext;
import org.junit.Test;

public class S3UtilsTest {

	/** a local S3 server on the endpoint that the test jets3t.properties names */
	@Test
	public void createUploadDownload() throws Exception {
		File store = Files.createTempDirectory("s3").toFile();
		Properties prop = new Properties();
		prop.setProperty("jclouds.filesystem.basedir", store.getAbsolutePath());
		BlobStoreContext context = ContextBuilder.newBuilder("filesystem").credentials("identity", "credential")
			.overrides(prop).build(BlobStoreContext.class);
		S3Proxy proxy = S3Proxy.builder().blobStore(context.getBlobStore())
			.awsAuthentication(AuthenticationType.AWS_V2_OR_V4, "access", "secret")
			.endpoint(URI.create("http://127.0.0.1:18181")).build();
		proxy.start();
		// Polls every 10 ms until the proxy reports STARTED so that no request goes out before it
		// listens; the loop itself has no time limit.
		while (!"STARTED".equals(proxy.getState())) {
			Thread.sleep(10);
		}
		try {
			S3Utils s3 = new S3Utils("access", "secret");
			assertEquals("reports", s3.createBucket("reports"));
			File file = File.createTempFile("upload", ".txt");
			Files.write(file.toPath(), "quarterly numbers".getBytes());
			s3.uploadFileToBucket("reports", file);

			ByteArrayOutputStream out = new ByteArrayOutputStream();
			s3.downloadFileFromBucket("reports", file.getName(), out);
			assertEquals("quarterly numbers", out.toString());
			// Moving the uploaded file away means the following file-based download must recreate
			// it at its original path for the last assertion to pass.
			File copy = new File(store, "copy-" + file.getName());
			file.renameTo(copy);
			// The File overload is expected to fetch the object keyed by the file's name and write
			// it to that file's path, which the next line reads back.
			s3.downloadFileFromBucket("reports", file);
			assertEquals("quarterly numbers", new String(Files.readAllBytes(file.toPath())));
		} finally {
			proxy.stop();
			context.close();
		}
	}
}
