/*
 * Gives each test cleared DebuggingFramework and DatabaseCheck statics and restores System.out
 * afterwards. Its helpers write files relative to the working directory, write rules.xml, run one
 * issue type, read a zip back into a name-to-text map and feed standard input.
 */
package com.adventnet.util.support;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

/**
 * Runs in surefire's working directory, target/test-run, and resets the statics that a run leaves.
 */
abstract class SupportTestBase
{
	/**
	 * Taken once, when the class loads, before any test swaps System.out through captureOut.
	 */
	static final PrintStream OUT = System.out;

	@BeforeEach
	void resetStatics()
	{
		DebuggingFramework.parser = null;
		DebuggingFramework.customerName = "";
		DebuggingFramework.requiresFileFTP = false;
		DebuggingFramework.parseModuleClasses = true;
		DebuggingFramework.runByServerJVM = false;
		// With conn null, DatabaseCheck opens a fresh connection on its first query.
		DatabaseCheck.conn = null;
	}

	@AfterEach
	void restoreOut()
	{
		System.setOut(OUT);
	}

	static void write(String path, String text) throws Exception
	{
		// getAbsoluteFile gives a bare name such as rules.xml a parent directory to create.
		new File(path).getAbsoluteFile().getParentFile().mkdirs();
		Files.writeString(new File(path).toPath(), text);
	}

	static String rules(String body) throws Exception
	{
		write("rules.xml", "<DebuggingFramework CustomerName='Test'>" + body + "</DebuggingFramework>");
		return "rules.xml";
	}

	static String run(String body, String issueType) throws Exception
	{
		return new DebuggingFramework().startDebugging(rules(body), issueType);
	}

	static HashMap unzip(String zip) throws Exception
	{
		HashMap entries = new HashMap();
		ZipFile zipFile = new ZipFile(zip);
		for(ZipEntry entry : Collections.list(zipFile.entries()))
			entries.put(entry.getName(), new String(zipFile.getInputStream(entry).readAllBytes()));
		zipFile.close();
		return entries;
	}

	static String newestZip()
	{
		// Zip names are SupportFiles_ plus the time in milliseconds, so while those times have the
		// same number of digits, sorting by name puts the newest last.
		String[] zips = new File(".").list((dir, name) -> name.endsWith(".zip"));
		Arrays.sort(zips);
		return zips[zips.length - 1];
	}

	static ByteArrayOutputStream captureOut()
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		return out;
	}

	/**
	 * All the lines at once, as piped in, and a new reader for them.
	 */
	static void feed(String... lines)
	{
		// There is no trailing newline, so end of input follows the last line directly. Clearing
		// inputReader keeps a reader over an earlier System.in from being reused.
		System.setIn(new ByteArrayInputStream(String.join("\n", lines).getBytes()));
		DebuggingFramework.inputReader = null;
	}
}
