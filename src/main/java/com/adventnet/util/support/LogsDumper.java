package com.adventnet.util.support;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class LogsDumper
{
	File logFile = null;
	/**
	 * Static and shared. Each constructor truncates the file and replaces the stream; while no
	 * stream is open, log drops what it is given.
	 */
	static FileOutputStream fWriter = null;
	public LogsDumper(String filename)
	{
		logFile = new File(filename);
		try{
			fWriter = new FileOutputStream(filename);
		}catch(IOException e) { e.printStackTrace(); }
	}

	public synchronized static void log(String str)
	{
		try{
			if(fWriter != null)
				fWriter.write(str.getBytes()); 
		}catch(IOException e) { e.printStackTrace(); }
	}	
}
