/*
 * Tests FsLogger writing one file per thread under a dated folder inside a temporary path. Each
 * test runs in a named thread through inThread, which joins the thread and rethrows its failure so
 * JUnit sees it. lines rebuilds the file path from the logger's key value: everything but its last
 * seven characters is a millisecond timestamp that gives the yyyyMMdd folder, and the file is
 * Fslog_ followed by the thread name and .log. Checks cover line layout, sequence numbers, level
 * filtering, console echo, the hex dump and separate files per thread.
 */
package com.fs.util.log;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FsLoggerTest {
	@TempDir
	Path dir;

	interface Job {
		void run() throws Exception;
	}

	static void inThread(String name, Job job) throws Throwable {
		AtomicReference<Throwable> err = new AtomicReference<>();
		Thread t = new Thread(() -> {
			try {
				job.run();
			} catch (Throwable e) {
				err.set(e);
			}
		}, name);
		t.start();
		t.join();
		if (err.get() != null)
			throw err.get();
	}

	FsLogger logger() {
		FsLogger log = FsLogger.getLogger(FsLoggerTest.class.getName());
		log.setLogPath(dir.toString());
		return log;
	}

	List<String> lines(FsLogger log, String thread) throws Exception {
		String key = log.getKeyValue();
		// Drops the last seven characters of the key and parses the rest as epoch milliseconds.
		long ts = Long.parseLong(key.substring(0, key.length() - 7));
		String day = new SimpleDateFormat("yyyyMMdd").format(ts);
		return Files.readAllLines(dir.resolve(day).resolve("Fslog_" + thread + ".log"));
	}

	@Test
	void infoLineLayoutAndSequence() throws Throwable {
		inThread("fsInfo", () -> {
			FsLogger log = logger();
			// Within one thread, a different logger name still returns the same instance.
			assertSame(log, FsLogger.getLogger("other"));
			// The line number is taken on the same source line as the info call, so it equals the
			// caller line the logger records.
			int line = new Throwable().getStackTrace()[0].getLineNumber(); log.info("a {} b", 1);
			log.info("second");
			List<String> l = lines(log, "fsInfo");
			log.close();
			assertEquals(2, l.size());
			// Expected layout: thread, level, HH:mm:ss.SSS time, file and line, key and sequence
			// in brackets, then -> and the message.
			Pattern p = Pattern.compile("\\[fsInfo\\]\\[(\\w+)\\]\\[\\d\\d:\\d\\d:\\d\\d\\.\\d{3}\\]\\[FsLoggerTest\\.java:(\\d+)\\]\\["
					+ log.getKeyValue() + "\\]\\[(\\d+)\\]->(.*)");
			Matcher a = p.matcher(l.get(0)), b = p.matcher(l.get(1));
			assertTrue(a.matches(), l.get(0));
			assertTrue(b.matches(), l.get(1));
			assertEquals("INFO", a.group(1));
			assertEquals(String.valueOf(line), a.group(2));
			assertEquals("a 1 b", a.group(4));
			assertEquals("second", b.group(4));
			// Sequence numbers rise by one per written line.
			assertEquals(Integer.parseInt(a.group(3)) + 1, Integer.parseInt(b.group(3)));
		});
	}

	@Test
	void levelFilterAndConsole() throws Throwable {
		inThread("fsLevel", () -> {
			FsLogger log = logger();
			// At WARN the info call is dropped, so only warn and error reach the file.
			log.setLogLevel(FsLogger.LOG_FS_LEVEL_WARN);
			log.info("i");
			log.warn("w");
			log.error("e {}", 2);
			log.setLogLevel(FsLogger.LOG_FS_LEVEL_DEBUG);
			PrintStream old = System.out;
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			System.setOut(new PrintStream(out, true));
			try {
				log.debugAndConsole("c {}", 3);
				log.debugAndConsole("plain");
			} finally {
				System.setOut(old);
			}
			List<String> l = lines(log, "fsLevel");
			log.close();
			assertEquals(4, l.size());
			assertTrue(l.get(0).contains("[WARN]") && l.get(0).endsWith("->w"), l.get(0));
			assertTrue(l.get(1).contains("[ERROR]") && l.get(1).endsWith("->e 2"), l.get(1));
			assertTrue(l.get(2).endsWith("->c 3"), l.get(2));
			assertTrue(l.get(3).endsWith("->plain"), l.get(3));
			String s = out.toString().trim();
			// Console lines carry the logger name in brackets, then :message, one per line.
			assertTrue(s.startsWith("[" + FsLoggerTest.class.getName() + "][") && s.contains("]:c 3" + System.lineSeparator()) && s.endsWith("]:plain"), s);
		});
	}

	@Test
	void printHexLines() throws Throwable {
		inThread("fsHex", () -> {
			FsLogger log = logger();
			// Twenty bytes give two dump lines of up to 16 bytes, with decimal start and end
			// offsets and the ASCII text at the end.
			log.printHex("ABCDEFGHIJKLMNOPQRST".getBytes("US-ASCII"));
			List<String> l = lines(log, "fsHex");
			log.close();
			assertEquals(2, l.size());
			assertTrue(l.get(0).endsWith("->0000: 41 42 43 44 45 46 47 48 49 4A 4B 4C 4D 4E 4F 50 :0015 ABCDEFGHIJKLMNOP"), l.get(0));
			// The second line holds 4 bytes, so 12 missing bytes of three characters each become
			// 36 spaces that keep the ASCII column aligned.
			assertTrue(l.get(1).endsWith("->0016: 51 52 53 54" + new String(new char[36]).replace('\0', ' ') + " :0031 QRST"), l.get(1));
		});
	}

	@Test
	void threadsWriteOwnFiles() throws Throwable {
		FsLogger[] logs = new FsLogger[2];
		String[] names = { "fsOne", "fsTwo" };
		for (int i = 0; i < 2; i++) {
			int n = i;
			inThread(names[n], () -> {
				logs[n] = logger();
				// Plain file and file-size log types both produce the same single line.
				logs[n].setLogType(n == 0 ? FsLogger.LOG_TYPE_FILE : FsLogger.LOG_TYPE_FILESIZE);
				logs[n].info("from {}", names[n]);
				List<String> l = lines(logs[n], names[n]);
				logs[n].close();
				assertEquals(1, l.size());
				assertTrue(l.get(0).startsWith("[" + names[n] + "]") && l.get(0).endsWith("->from " + names[n]), l.get(0));
			});
		}
		// Each thread received its own logger instance.
		assertNotSame(logs[0], logs[1]);
	}
}
