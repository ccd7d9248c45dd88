/*
 * Uploads one local file to an FTP server under pub/<customerName>/<timestamp directory>, then
 * prints a link to the uploaded file. If any step fails, it prints localized instructions for
 * sending the file by hand instead. It reads customerName, parser and getString from
 * DebuggingFramework, so that class must be set up first.
 */
package com.adventnet.util.support;

import com.enterprisedt.net.ftp.FTPClient;
import com.enterprisedt.net.ftp.FTPException;
import com.enterprisedt.net.ftp.FTPTransferType;

import java.text.MessageFormat;
import java.util.Calendar;

public class FTPUtility
{
	/**
	 * mkdir failures are ignored so that existing directories are reused, while a failed chdir,
	 * login or put jumps to the failure message.
	 */
	public void transferFile(String ftpserver, String user, String password, String localFile)
	{
		
		Calendar now = Calendar.getInstance();
		
		int year = now.get(Calendar.YEAR);
		int day = now.get(Calendar.DATE);
		// MONTH is zero-based, so 1 is added; no field is padded: day 5 of the fourth month at
		// 14:07:09 gives "5_4_<year>_14_7_9_<zone>".
		int month = now.get(Calendar.MONTH) + 1;
		int hours = now.get(Calendar.HOUR_OF_DAY);
		int mins = now.get(Calendar.MINUTE);
		int secs = now.get(Calendar.SECOND);
		// Colons are replaced because the zone name becomes part of a directory name.
		String timeZoneName = now.getTimeZone().getDisplayName().replace(':','_');
		try{	
			FTPClient ftpObj = new FTPClient(ftpserver);
			ftpObj.login(user, password); 
			ftpObj.debugResponses(true);
			ftpObj.chdir("pub");
			try{
				ftpObj.mkdir(DebuggingFramework.customerName );
			}catch(FTPException e) {}
			ftpObj.chdir(DebuggingFramework.customerName );
			String remoteDir = day+"_"+month+"_"+year+"_"+hours+"_"+mins+"_"+secs+"_"+timeZoneName;
			try{
				ftpObj.mkdir(remoteDir);
			}catch(FTPException e) {}
			ftpObj.chdir(remoteDir);
			// Binary mode keeps the bytes unchanged instead of converting line endings.
			ftpObj.setType(FTPTransferType.BINARY);
			// The remote name is the same string as the local path.
			ftpObj.put(localFile, localFile);
			try{
			// An error while quitting is ignored, so the upload is still reported as successful.
			ftpObj.quit();
			}catch(Exception e){}
			System.out.println(DebuggingFramework.getString("javaui.debugger.ftpresult")+"\n\n");
			System.out.println("\t"+DebuggingFramework.getString("javaui.debugger.successinstruction")+"\n");
			System.out.println("------------------------------------------------------------------------------------------\n");
			// The link uses the FTPServer entry from the rules file rather than the ftpserver
			// argument, and it leaves out "pub".
			System.out.println("http://"+DebuggingFramework.parser.getFTPDetails().get("FTPServer")+"/"+DebuggingFramework.customerName+"/"+remoteDir+"/"+localFile+"\n");
			System.out.println("------------------------------------------------------------------------------------------\n");
		}catch(Exception ex) { 
			System.out.println("\n\n\t"+DebuggingFramework.getString("javaui.debugger.ftperror")+"\n\n");
			// MessageFormat puts localFile into the {0} placeholder.
			System.out.println("\t"+MessageFormat.format(DebuggingFramework.getString("javaui.debugger.failureinstruction"),new String[]{localFile})+"\n");			
			System.out.println("------------------------------------------------------------------------------------------\n");
			System.out.println(" \t\t"+DebuggingFramework.getString("javaui.debugger.instruction1")+"\n");
			System.out.println(" \t\t"+DebuggingFramework.getString("javaui.debugger.instruction2")+"\n");
			System.out.println(" \t\t"+DebuggingFramework.getString("javaui.debugger.instruction3")+"\n");
			System.out.println(" \t\t"+DebuggingFramework.getString("javaui.debugger.instruction4")+"\n");
			System.out.println(" \t\t"+DebuggingFramework.getString("javaui.debugger.instruction5")+"\n");
			System.out.println(" \t\t"+DebuggingFramework.getString("javaui.debugger.instruction6")+"\n");
			System.out.println("------------------------------------------------------------------------------------------\n");

		}
	}

	public static void main(String str[])
	{
		// Only creates an instance and transfers nothing.
		new FTPUtility();
	}
 
}
