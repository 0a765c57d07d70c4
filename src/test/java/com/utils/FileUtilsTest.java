/*
 * Checks that two overlapping writes of one picture name both return the same three-byte file and
 * leave only that file in the image folder. A pipe holds the first write open after two bytes
 * while the second write runs to the end on the test thread.
 */
package com.utils;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {

	@Test
	public void twoDownloadsOfOnePictureAtOnceBothSucceed() throws Exception {
		final PipedOutputStream feed = new PipedOutputStream();
		final PipedInputStream slow = new PipedInputStream(feed);
		final Object[] first = new Object[1];
		Thread t = new Thread() {
			public void run() {
				try {
					first[0] = FileUtils.writeToFile(slow, "image/", "_upload_pic_801_1.jpg");
				} catch (Exception e) {
					first[0] = e;
				}
			}
		};
		feed.write(new byte[] { 1, 2 });
		t.start();
		// Polls up to 200 times, 10 ms apart, until the writer has drained both buffered bytes, so
		// the first write is really mid-file.
		for (int i = 0; i < 200 && slow.available() > 0; i++) {
			Thread.sleep(10);
		}
		// the second download starts and ends while the first is half written
		File second = FileUtils.writeToFile(new ByteArrayInputStream(new byte[] { 1, 2, 3 }), "image/", "_upload_pic_801_1.jpg");
		feed.write(3);
		feed.close();
		t.join(10000);
		assertEquals(second, first[0]);
		assertEquals(3, second.length());
		// no temporary file is left beside the picture
		assertEquals(1, new File(FileUtils.sdPath + "image/").list().length);
	}
}
