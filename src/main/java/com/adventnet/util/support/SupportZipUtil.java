package com.adventnet.util.support;

import java.io.File;
import java.util.Arrays;
import java.util.Vector;

public class SupportZipUtil
{
	/**
	 * Searches path and every directory below it for files named fileName, prints them as a list
	 * numbered from 0, as the issue-type menu is, and returns their paths in that order.
	 */
	public static Vector findFile(String path, String fileName)
	{
		Vector found = new Vector();
		search(new File(path), fileName, found);
		for(int i = 0; i < found.size(); i++)
			System.out.println("\t\t" + i + ". " + found.elementAt(i));
		return found;
	}

	private static void search(File dir, String fileName, Vector found)
	{
		File[] children = dir.listFiles();
		if(children == null)
			return;
		Arrays.sort(children);
		for(int i = 0; i < children.length; i++)
		{
			if(children[i].isDirectory())
				search(children[i], fileName, found);
			else if(children[i].getName().equals(fileName))
				found.add(children[i].getPath());
		}
	}
}
