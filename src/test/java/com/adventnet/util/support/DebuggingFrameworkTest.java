/*
 * Runs DebuggingFramework end to end from rules written by SupportTestBase, then opens the zip it
 * leaves and checks its entries and log lines. TWO_TYPES has two issue types over one module, so
 * the files that land in the zip show which type ran. Probe stores what an Invoke_Class rule hands
 * it in statics that outlive a test.
 */
package com.adventnet.util.support;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.HashMap;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

class DebuggingFrameworkTest extends SupportTestBase
{
	static final String TWO_TYPES = "<IssueType Name='First'><Module Name='M' Categories='a,b'/></IssueType>"
		+ "<IssueType Name='Second'><Module Name='M' Categories='c'/></IssueType>"
		+ "<Module Name='M'><Category Name='a'><Zip_Directory Name='build/dir'/></Category>"
		+ "<Category Name='b'><Zip_File Name='build/named.txt'/><Zip_File Name='build/x.bat'/><Zip_File Name='build/missing.txt'/></Category>"
		+ "<Category Name='c'><Zip_File Name='build/second.txt'/><Invoke_Class Name='com.adventnet.util.support.DebuggingFrameworkTest$Probe'/></Category></Module>";

	static String receivedArgs = null;
	static boolean connectionOpen = false;

	public static class Probe implements CustomDebugInterface
	{
		public void execute(String args, boolean runByServerJVM, boolean parseModuleClasses)
		{
			receivedArgs = args;
			connectionOpen = DatabaseCheck.conn != null;
		}
	}

	/**
	 * Automatic takes the first type, First. The test expects the whole build/dir tree, named.txt,
	 * and x.sh (though the rule names x.bat) in the zip, no second.txt, and missing.txt only
	 * reported in the log.
	 */
	@Test
	void automaticZipsTheFirstTypesCategoriesAndTheLog() throws Exception
	{
		write("build/dir/one.txt", "1");
		write("build/dir/sub/two.txt", "2");
		write("build/named.txt", "n");
		write("build/x.sh", "s");
		write("build/second.txt", "2");
		DebuggingFramework.main(new String[] {rules(TWO_TYPES), "Automatic"});
		HashMap zip = unzip(newestZip());
		assertEquals(Set.of("build/dir/one.txt", "build/dir/sub/two.txt", "build/named.txt", "build/x.sh", "DebuggerOutput.log"), zip.keySet());
		assertTrue(((String) zip.get("DebuggerOutput.log")).contains("build/missing.txt does not exist"));
	}

	/**
	 * Runs in its own thread under a limit, so a menu that kept reading fails the test instead of
	 * hanging it.
	 */
	@Test
	@Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
	void menuAsksAgainUntilANumberOnTheListOrTheEndOfInput() throws Exception
	{
		write("build/second.txt", "2");
		// "second" is not a number and 2 is past the list numbered from 0, so the menu shows three
		// times before 1 picks Second.
		feed("second", "2", "1");
		ByteArrayOutputStream out = captureOut();
		DebuggingFramework.main(new String[] {rules(TWO_TYPES)});
		// split gives one piece more than there are matches: 3 means two rejections, and 4 means
		// three menus.
		assertEquals(3, out.toString().split("Invalid Issue Type specified").length);
		assertEquals(4, out.toString().split("1. Second").length);
		assertEquals(Set.of("build/second.txt", "DebuggerOutput.log"), unzip(newestZip()).keySet());
		feed("2");
		DebuggingFramework.main(new String[] {"rules.xml"});
		assertTrue(out.toString().endsWith("No Issue Type specified before the end of input.\n\n"));
	}

	@Test
	void serverJvmCallsReturnTheZipWithoutRunningModuleClasses() throws Exception
	{
		write("build/second.txt", "2");
		receivedArgs = null;
		DebuggingFramework framework = new DebuggingFramework(rules(TWO_TYPES));
		framework.setRunByServerJVM(true);
		framework.setRequiresFileFTP(false);
		framework.setParseModuleClasses(false);
		DebuggingFramework.customerName = "Server";
		String zip = framework.startDebugging("rules.xml", "Second");
		assertEquals(Set.of("build/second.txt", "DebuggerOutput.log"), unzip(zip).keySet());
		assertNull(receivedArgs);
	}

	@Test
	void findFileAddsOnlyThePickedFiles() throws Exception
	{
		// Both files share a name, so the search lists find/a/dup.txt as 0 and find/b/dup.txt as
		// 1.
		write("find/a/dup.txt", "a");
		write("find/b/dup.txt", "b");
		// The first rule has an empty FileName and reads the name after its prompt, and 1 then
		// picks find/b. The second rule's answer, 2, is past its two-item list and adds nothing.
		feed("dup.txt", "1", "2");
		String zip = run("<IssueType Name='T'><Module Name='M' Categories='c'/></IssueType><Module Name='M'><Category Name='c'>"
			+ "<GetUserInput Name='FindFile' FileName='' InputString='File name : ' SearchDir='find'/>"
			+ "<GetUserInput Name='FindFile' FileName='dup.txt' SearchDir='find'/></Category></Module>", "T");
		assertEquals(Set.of("find/b/dup.txt", "DebuggerOutput.log"), unzip(zip).keySet());
	}

	@Test
	void invokeAndExecuteRulesRunAndTheirFailuresAreLogged() throws Exception
	{
		// An in-memory H2 database lasts only while a connection to it is open, so setup stays
		// open until the run has queried it.
		Connection setup = DriverManager.getConnection("jdbc:h2:mem:support");
		setup.createStatement().execute("CREATE TABLE tickets(id INT, title VARCHAR(20)); INSERT INTO tickets VALUES (1, 'disk full'), (2, 'slow login')");
		write("db/after.txt", "a");
		HashMap zip = unzip(run("<DatabaseDetails URL='jdbc:h2:mem:support'/>"
			+ "<IssueType Name='T'><Module Name='M' Categories='c'/></IssueType><Module Name='M'><Category Name='c'>"
			+ "<Invoke_Class Name='com.adventnet.util.support.DebuggingFrameworkTest$Probe' args='-v 2'/><Invoke_Class Name='no.such.Class'/>"
			+ "<Execute Query='SELECT * FROM tickets ORDER BY id'/><Execute Query='SELECT * FROM nothing'/>"
			+ "<Zip_File Name='db/after.txt'/></Category></Module>", "T"));
		setup.close();
		assertEquals("-v 2", receivedArgs);
		// The Invoke_Class rule comes before the Execute rules, yet Probe already saw
		// DatabaseCheck.conn open.
		assertTrue(connectionOpen);
		String log = (String) zip.get("DebuggerOutput.log");
		// H2 upper-cases unquoted column names, and every value is followed by a tab.
		assertTrue(log.contains("ID\tTITLE\t\n1\tdisk full\t\n2\tslow login\t\n"));
		assertTrue(log.contains("Exception in executing the CustomDebugInterfaceImpl class"));
		assertTrue(log.contains("Exception in executing the query SELECT * FROM nothing"));
		assertTrue(zip.containsKey("db/after.txt"));
	}
}
