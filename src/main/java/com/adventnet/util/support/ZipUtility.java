package com.adventnet.util.support;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Zips the collected directories and files into one new zip in the working directory, and hands
 * it on to the FTP server when that is asked for.
 */
public class ZipUtility
{
	/**
	 * Directories go in recursively. Entries keep the paths as given; a path that does not exist
	 * is logged and left out. Returns the zip's plain file name.
	 */
	public String generateZip(Vector directories, Vector files, boolean requiresFileFTP, boolean runByServerJVM)
	{
		String zipName = "SupportFiles_" + System.currentTimeMillis() + ".zip";
		try{
			ZipOutputStream zipOut = new ZipOutputStream(new FileOutputStream(zipName));
			for(int i = 0; i < directories.size(); i++)
				addToZip(zipOut, new File(String.valueOf(directories.elementAt(i))));
			for(int i = 0; i < files.size(); i++)
				addToZip(zipOut, new File(String.valueOf(files.elementAt(i))));
			zipOut.close();
		}catch(IOException e) {
			LogsDumper.log("Exception in creating the zip " + zipName + " : " + e + "\n");
		}
		if(requiresFileFTP)
		{
			HashMap ftpDetails = DebuggingFramework.parser.getFTPDetails();
			new FTPUtility().transferFile((String) ftpDetails.get("FTPServer"), (String) ftpDetails.get("UserName"), (String) ftpDetails.get("Password"), zipName);
		}
		return zipName;
	}

	private void addToZip(ZipOutputStream zipOut, File file)
	{
		if(!file.exists())
		{
			LogsDumper.log(file.getPath() + " does not exist, so it is not in the zip\n");
			return;
		}
		File[] children = file.listFiles();
		if(children != null)
		{
			for(int i = 0; i < children.length; i++)
				addToZip(zipOut, children[i]);
			return;
		}
		String entryName = file.toPath().normalize().toString().replace(File.separatorChar, '/');
		try{
			// A path listed twice is a duplicate entry: it is logged, and the rest still goes in.
			zipOut.putNextEntry(new ZipEntry(entryName.replaceFirst("^/+", "")));
			Files.copy(file.toPath(), zipOut);
			zipOut.closeEntry();
		}catch(IOException e) {
			LogsDumper.log("Exception in adding " + file.getPath() + " to the zip : " + e + "\n");
		}
	}
}
