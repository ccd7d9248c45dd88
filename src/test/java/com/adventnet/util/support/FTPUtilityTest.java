/*
 * Checks the FTP handoff both ways. With an Apache FtpServer on local port 21, whose anonymous
 * user writes under a temporary root, the zip must arrive under pub, the customer name and a dated
 * folder. With no server, the zip stays in the working directory and the printed steps name it.
 */
package com.adventnet.util.support;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.MessageFormat;
import java.util.Calendar;
import java.util.List;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FTPUtilityTest extends SupportTestBase
{
	static final String RULES = "<FTPDetails FTPServer='localhost' UserName='anonymous' Password='test@'/>"
		+ "<IssueType Name='T'><Module Name='M' Categories='c'/></IssueType>"
		+ "<Module Name='M'><Category Name='c'><Zip_File Name='ftp/notes.txt'/></Category></Module>";

	@Test
	void zipIsUploadedUnderCustomerAndDate(@TempDir File root) throws Exception
	{
		// The upload is expected under pub/Acme, and only pub is made here.
		new File(root, "pub").mkdir();
		FtpServerFactory factory = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		listener.setPort(21);
		factory.addListener("default", listener.createListener());
		BaseUser user = new BaseUser();
		user.setName("anonymous");
		user.setHomeDirectory(root.getPath());
		user.setAuthorities(List.of(new WritePermission()));
		factory.getUserManager().save(user);
		FtpServer server = factory.createServer();
		server.start();
		write("ftp/notes.txt", "n");
		// Set directly because run builds a fresh DebuggingFramework, and resetStatics clears it
		// again before the next test.
		DebuggingFramework.requiresFileFTP = true;
		DebuggingFramework.customerName = "Acme";
		ByteArrayOutputStream out = captureOut();
		String zip = run(RULES, "T");
		server.stop();
		Calendar now = Calendar.getInstance();
		File[] uploads = new File(root, "pub/Acme").listFiles();
		assertEquals(1, uploads.length);
		// Calendar.MONTH counts from 0, hence the +1. The folder name starts day_month_year_ with
		// no zero padding.
		assertTrue(uploads[0].getName().startsWith(now.get(Calendar.DATE) + "_" + (now.get(Calendar.MONTH) + 1) + "_" + now.get(Calendar.YEAR) + "_"));
		assertTrue(new File(uploads[0], zip).isFile());
		assertTrue(out.toString().contains(DebuggingFramework.getString("javaui.debugger.ftpresult")));
	}

	@Test
	void withNoServerTheStepsNameTheZip() throws Exception
	{
		write("ftp/notes.txt", "n");
		DebuggingFramework.requiresFileFTP = true;
		ByteArrayOutputStream out = captureOut();
		String zip = run(RULES, "T");
		assertTrue(new File(zip).isFile());
		// The failure steps are the failureinstruction message, with the zip's file name as its
		// first argument.
		assertTrue(out.toString().contains(MessageFormat.format(DebuggingFramework.getString("javaui.debugger.failureinstruction"), zip)));
		assertTrue(out.toString().contains(DebuggingFramework.getString("javaui.debugger.instruction6")));
	}
}
