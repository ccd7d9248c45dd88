/*
 * Gathers diagnostic material for one issue category that is chosen from an XML rules file, and
 * packs it into a zip. main loads the rules, lists the issue types and reads a choice from
 * standard input, or takes the first type when the second argument is "Automatic". It then calls
 * startDebugging, which maps each module to its categories and has listOfReqDetails walk the
 * matching rule nodes. That walk fills the directory and file lists, runs Execute and Invoke_Class
 * steps, and prompts for extra files. The parser, the customer name and the flags are static, so
 * every setter changes them for all instances and for FTPUtility.
 */
package com.adventnet.util.support;

import com.adventnet.nms.util.NmsUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;

import org.w3c.dom.Node;

public class DebuggingFramework
{
	public static boolean requireServerJVM = false;
	public static String customerName = "";
	public static XMLParser parser = null;
	private static ResourceBundle resBundle = null; 
	Vector directoriesVector = null;
	Vector filesVector = null;
	DatabaseCheck dbCheck = null;
	// One reader serves every prompt, so lines piped in ahead are kept for the later ones.
	static BufferedReader inputReader = null;
	boolean endOfInput = false;
	public static boolean parseModuleClasses = true;
	public static boolean runByServerJVM = false; 
	public static boolean requiresFileFTP = true;
	
	public DebuggingFramework()
	{
		// The bundle base name defaults to "DebuggerMessages", and RESOURCE_LOCALE is split at its
		// first underscore, so "fr_FR" gives language "fr" and country "FR".
		String resProperties = System.getProperty("RESOURCE_PROPERTIES", "DebuggerMessages");
		String resLocale = System.getProperty("RESOURCE_LOCALE");
		
		String language = null ;
		String country = null ;
		if(resLocale!=null && !resLocale.equals(""))
		{
			int index = resLocale.indexOf("_");
			language =  resLocale.substring(0,index);
			country = resLocale.substring(index+1,resLocale.length());
		}else{
			language = "en";
			country = "US";
		}		
		// resBundle is static, so the most recently constructed instance decides the bundle that
		// the static getString uses.
		resBundle = ResourceBundle.getBundle(resProperties,new Locale(language,country));
	}

	/**
	 * Method to instantiate the DebuggingFramework
	 * @param dataFile xml file name in which all the rules are written
	 */
	public DebuggingFramework(String dataFile) { 	
		// Only the parser is set here, so getString still needs resBundle from the no-argument
		// constructor unless runByServerJVM is true.
		parser =  new XMLParser(dataFile); 
	}

	/**
	 *
	 *	This method sets whether the tool requires the server JVM
	 */
	public void setToolOption(boolean options)
	{
		// The field is static, so this value applies to every instance.
		this.requireServerJVM = options;  
	}

	public boolean getToolOption() 
	{
		return requireServerJVM; 	
	}
	
	/**
	 * this method sets flag to parse the module classes
	 */
	public void setParseModuleClasses(boolean parse)
	{
		this.parseModuleClasses = parse;
	}
	
	public boolean getParseModuleClasses()
	{
		return parseModuleClasses;
	}
	
	public void setRunByServerJVM(boolean runByServerJVM)
	{
		this.runByServerJVM = runByServerJVM;
	}
	
	public boolean getRunByServerJVM()
	{
		return runByServerJVM;
	}
	
	public void setRequiresFileFTP(boolean requiresFileFTP)
	{
		this.requiresFileFTP = requiresFileFTP;
	}
	
	/**
	 * Order matters: the log file is opened first, listOfReqDetails creates both vectors before
	 * the log file is added, and the zip is built last. The zip name from generateZip is returned.
	 */
	public String startDebugging(String dataFile, String issueType)
	{
		// Truncates DebuggerOutput.log and installs the shared stream, so every later
		// LogsDumper.log call writes there.
		new LogsDumper("DebuggerOutput.log");
		if(parser == null)
			parser = new XMLParser(dataFile); 
		HashMap categoriesList = parser.getModuleAndCategoryMappings(parser.getAllChildNodes(), issueType); 
		dbCheck = new DatabaseCheck();
		listOfReqDetails(categoriesList);
		ZipUtility zipObj = new ZipUtility();
		filesVector.add(new File("DebuggerOutput.log"));
		try{
			// Waits five seconds before zipping, and any interruption is ignored.
			Thread.sleep(5000);
		}catch(Exception e) { }	
		String zipFile = zipObj.generateZip(directoriesVector, filesVector, requiresFileFTP, runByServerJVM); 	
		return zipFile;
	}
	
	/**
	 * Each value in detailsHash is a comma-separated category list. Nodes for every module and
	 * category pair are gathered in map iteration order first, then handled in that order. Both
	 * vectors are reset on each call.
	 */
	public void listOfReqDetails(HashMap detailsHash)
	{
		directoriesVector = new Vector();
		filesVector =  new Vector();
		Iterator itr = detailsHash.keySet().iterator();
		Vector requiredChilds = new Vector();
		while(itr.hasNext())
		{
			String module = (String) itr.next();
			String categories = (String) detailsHash.get(module);
			// "a,b" becomes the categories "a" and "b", while a value with no comma is looked up
			// whole.
			if(categories.indexOf(",") != -1)
			{
				StringTokenizer st = new StringTokenizer(categories,",");
				while(st.hasMoreTokens())
				{
					Vector reqChilds = parser.getRequiredChildNodes(module, st.nextToken());
					for(int i = 0; i < reqChilds.size(); i++)
					{
						requiredChilds.add(reqChilds.elementAt(i));
					}
				}
			}else
			{
				Vector reqChilds = parser.getRequiredChildNodes(module, categories);
				for(int i = 0; i < reqChilds.size(); i++)
				{
					requiredChilds.add(reqChilds.elementAt(i));
				}
			}	
		}
		for(int i = 0; i < requiredChilds.size(); i++)
		{
			Node child = (Node) requiredChilds.elementAt(i);
			// Only these five node names are acted on, and any other node is skipped.
			if(child.getNodeName().equals("Zip_Directory"))
			{
				String value = parser.getNodeDetails(child,"Name");
				directoriesVector.add(directoriesVector.size(),value);
			}
			else if(child.getNodeName().equals("Zip_File"))
			{
				String value = parser.getNodeDetails(child, "Name");
				// Script names follow the platform: "collect.sh" becomes "collect.bat" on Windows,
				// and "collect.bat" becomes "collect.sh" everywhere else.
				if(value.endsWith(".bat") || value.endsWith(".sh"))
				{
					String osName = System.getProperty("os.name").toLowerCase();
					LogsDumper.log("OS NAME " + osName + "\n" );
					String fileName = value.substring(0, value.lastIndexOf("."));
					if(osName.indexOf("windows") != -1)
						value = fileName + ".bat";
					else
						value = fileName + ".sh"; 	
				}
				filesVector.add(filesVector.size(),value);
			}
			else if(child.getNodeName().equals("Execute"))
			{
				dbCheck.init(child);
			}
			else if(child.getNodeName().equals("Invoke_Class"))
			{	
				// Runs only when parseModuleClasses is set, and opens a database connection first
				// if none exists. The named class is loaded by reflection and must implement
				// CustomDebugInterface. Any failure is logged and printed, and the loop goes on
				// with the next node.
				if(parseModuleClasses)
				{
					if(DatabaseCheck.conn == null)
						dbCheck.init();
					String className = parser.getNodeDetails(child, "Name");
					String args = parser.getNodeDetails(child, "args");
					try{
						Class cls = Class.forName(className);
						CustomDebugInterface obj = (CustomDebugInterface) cls.newInstance();
						obj.execute(args, runByServerJVM, parseModuleClasses);

					}catch(Exception e) { 
						LogsDumper.log(" Exception in executing the CustomDebugInterfaceImpl class");
						e.printStackTrace();
					}
				}
			}else if(child.getNodeName().equals("GetUserInput"))
			{
				String name = parser.getNodeDetails(child,"Name");
				// FindFile is the only GetUserInput kind handled.
				if(name.equals("FindFile"))
				{
					String fileName = parser.getNodeDetails(child,"FileName");
					String path = ".";
					// An empty FileName attribute means the name is asked of the user, using the
					// node's InputString as the prompt.
					if(fileName.equals(""))
					{
						System.out.print("\n" + parser.getNodeDetails(child,"InputString"));
						fileName = this.getInput();
					}
					path = parser.getNodeDetails(child,"SearchDir");
					if(path==null || path.equals(""))
						path = ".";
					System.out.println("\nSearching for "+fileName+" file under "+path+" directory. Please Wait.....\n");
					// Typed numbers are zero-based positions in this vector, so "0,2" adds the
					// first and third files found.
					Vector foundFiles = SupportZipUtil.findFile(path, fileName);
					System.out.print("\nSelect Files from the Above List : ");
					// Comma-separated numbers; one that is not on the list adds nothing.
					StringTokenizer picks = new StringTokenizer(this.getInput(), ",");
					while(picks.hasMoreTokens())
					{
						try{
							filesVector.add(foundFiles.elementAt(Integer.parseInt(picks.nextToken().trim())));
						}catch(Exception e) { }
					}
				}
			}
		}	
	}	

	/**
	 * Inside the server JVM the lookup is delegated to NmsUtil.GetString. Otherwise the bundle is
	 * used, and an empty value falls back to the key itself.
	 */
	public static String getString(String str)
	{
		if(runByServerJVM){
			return NmsUtil.GetString(str);
		}
		String tempStr = resBundle.getString(str);
		if(tempStr==null || tempStr.equals("")) {
			tempStr = str;
		}
		return tempStr;
	}


	/**
	 * Returns "" on any read error, and at end of input, which sets endOfInput.
	 */
	private String getInput()
	{
		String str ="";
		try
		{
			// The reader is created on first use and then kept.
			if(inputReader == null)
				inputReader = new BufferedReader(new InputStreamReader(System.in));
			str = inputReader.readLine();
			// endOfInput reflects only the most recent read.
			endOfInput = (str == null);
			str = endOfInput ? "" : str.trim();
		}catch(Exception ex)
		{
			System.err.println(ex.toString());
		}
		return str;
	}

	/**
	 * Main method of the DebuggingFramework tool. 
	 */
	public static void main(String[] args) 
	{
		// args[0] is the rules file, and an optional args[1] of "Automatic" skips the prompt.
		String issueType = null;
		boolean askForIssueType = true;
		DebuggingFramework framework = new DebuggingFramework(); 
		System.out.println("\n\n\t"+getString("javaui.debugger.initmessage")+" ........\n");
		// This local parser is separate from the static field, so startDebugging still builds its
		// own from args[0].
		XMLParser parser = new XMLParser(args[0]);
		customerName = parser.getCustomerName();
		// The default name is used as the customer directory on the FTP server.
		if(customerName == null || customerName.equals(""))
			customerName = "NMS_Customer";
		Vector issueTypes = parser.getAllTypes();
		// Starting at -1 means a first line that is not a number is rejected as out of range.
		// After that, a non-numeric line keeps the previous invalid choice.
		int choice = -1;
		if(args.length > 1 && args[1] != null && args[1].equals("Automatic"))
		{
			choice = 0;
			issueType = (String) issueTypes.elementAt(choice);
			askForIssueType = false;
		}
		if(askForIssueType)
		{
			for (int i = 0; i < issueTypes.size(); i++)
			{
				System.out.println("\t\t" + i + ". " + issueTypes.elementAt(i));
			}
			System.out.print("\nSelect the Issue Category[0/1/2..] : ");
		}
		while(askForIssueType)
		{
			try
			{
				choice = Integer.parseInt(framework.getInput()); 	
			}catch(Exception ex){ }	
			// No valid number can follow the end of input, so the tool stops.
			if(framework.endOfInput)
			{
				System.out.println("\nNo Issue Type specified before the end of input.\n");
				return;
			}
        		// With three types, 0 to 2 are accepted, and 3 brings back the list.
        		if(choice >= 0 && choice < issueTypes.size())
			{
				issueType = (String) issueTypes.elementAt(choice);
				System.out.println("\nIssue Type is " + issueType +  "\n");
				askForIssueType = false;
				continue;
			}else	
			{
				System.out.println("\nInvalid Issue Type specified. Enter proper Issue Type : \n");
				for (int i = 0; i < issueTypes.size(); i++)
				{
					System.out.println("\t\t" + i + ". " + issueTypes.elementAt(i));
				}
				System.out.print("\nSelect the Issue Category : ");
			}	
		}	
		// The zip name returned here is not used.
		framework.startDebugging(args[0], issueType); 

	}
}
