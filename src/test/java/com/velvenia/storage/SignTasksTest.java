/*
 * Tests the sign-fetching tasks and HttpPost against the server that StorageJobs.connect sets up,
 * and Md5.md5 against known digests. Each task reports through a callback that pushes one string
 * onto the shared queue. next waits for that string, so answers are read in the order the tasks
 * were started.
 */
package com.velvenia.storage;

import static org.junit.Assert.*;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignTasksTest {
	/**
	 * A blocking queue lets the test thread wait for callbacks that arrive after execute has
	 * returned.
	 */
	final BlockingQueue<String> answers = new LinkedBlockingQueue<>();

	String next() throws InterruptedException {
		// poll gives null once 20 seconds pass with nothing queued, so a task that never answers
		// fails the test instead of hanging it.
		return answers.poll(20, TimeUnit.SECONDS);
	}

	@Test
	public void signTasksAndHttpPostReadTheLoopbackServerAndGiveNullWhenUnreachable() throws Exception {
		StorageJobs.connect("tencent");
		SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd");
		// The test expects the date part to equal today's UTC day in yyyyMMdd form.
		day.setTimeZone(TimeZone.getTimeZone("UTC"));
		new GetSignTask(Config.signUrl + "upload?accountid=7&roleid=r", (sign, date) -> answers.add(sign + "|" + date)).execute();
		// The sign and the date are joined with '|' so one queue entry holds both; split takes a
		// regex, hence the escape.
		String[] got = next().split("\\|");
		assertTrue(got[0].startsWith("7:"));
		assertEquals(day.format(new Date()), got[1]);
		// An empty accountid is expected to give null for both sign and date.
		new GetSignTask(Config.signUrl + "upload?accountid=&roleid=r", (sign, date) -> answers.add(sign + "|" + date)).execute();
		assertEquals("null|null", next());
		// Nothing listens on loopback port 1, so this expects nulls rather than an exception.
		new GetSignTask("http://127.0.0.1:1/upload", (sign, date) -> answers.add(sign + "|" + date)).execute();
		assertEquals("null|null", next());

		// A bad sign is expected to come back as the server's error text, passed on as the sign
		// itself.
		new FileDelGetSignTask(Config.filesignUrl + "del?accountid=7&time=1&sign=bad&fileid=/x", sign -> answers.add(String.valueOf(sign))).execute();
		assertEquals("check sign failed", next());
		new FileDelGetSignTask("http://127.0.0.1:1/del", sign -> answers.add(String.valueOf(sign))).execute();
		assertEquals("null", next());

		new HttpPost(Config.filesignUrl + "del_success?accountid=" + StorageJobs.ACCOUNT + "&sign=" + StorageJobs.SESSION, r -> answers.add(String.valueOf(r))).execute();
		// The raw body is expected, trailing newline included.
		assertEquals("{\"errno\":0}\n", next());
		new HttpPost("http://127.0.0.1:1/x", r -> answers.add(String.valueOf(r))).execute();
		assertEquals("null", next());
	}

	@Test
	public void md5HashesTheLowByteOfEachChar() throws Exception {
		assertEquals("900150983cd24fb0d6963f7d28e17f72", Md5.md5("abc"));
		assertEquals("d41d8cd98f00b204e9800998ecf8427e", Md5.md5(""));
		// "é" is U+00E9, and ISO-8859-1 encodes it as the single byte 0xE9, its low byte. Matching
		// this digest shows that md5 hashes each char's low byte, not the two UTF-8 bytes.
		byte[] latin = MessageDigest.getInstance("MD5").digest("é".getBytes(StandardCharsets.ISO_8859_1));
		// %032x restores the leading zeros that BigInteger drops.
		assertEquals(String.format("%032x", new java.math.BigInteger(1, latin)), Md5.md5("é"));
	}
}
