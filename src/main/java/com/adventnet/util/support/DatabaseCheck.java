package com.adventnet.util.support;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.HashMap;

import org.w3c.dom.Node;

/**
 * Runs the queries of Execute rules against the database of the rules file's DatabaseDetails,
 * and writes their results to the log, so that they reach the zip.
 */
public class DatabaseCheck
{
	/**
	 * Opened once and shared, with the custom classes of Invoke_Class too.
	 */
	public static Connection conn = null;

	/**
	 * Opens conn from DatabaseDetails' URL, UserName and Password. A failure is only logged.
	 */
	public void init()
	{
		HashMap details = DebuggingFramework.parser.getDatabaseDetails();
		try{
			conn = DriverManager.getConnection((String) details.get("URL"), (String) details.get("UserName"), (String) details.get("Password"));
		}catch(Exception e) {
			LogsDumper.log("Exception in connecting to the database : " + e + "\n");
		}
	}

	/**
	 * Runs the node's Query as it is written, and logs the column names, then each row. A query
	 * that fails is only logged.
	 */
	public void init(Node node)
	{
		if(conn == null)
			init();
		String query = DebuggingFramework.parser.getNodeDetails(node, "Query");
		LogsDumper.log("\nQuery : " + query + "\n");
		try{
			Statement stmt = conn.createStatement();
			ResultSet rs = stmt.executeQuery(query);
			ResultSetMetaData metaData = rs.getMetaData();
			int columns = metaData.getColumnCount();
			for(int i = 1; i <= columns; i++)
				LogsDumper.log(metaData.getColumnName(i) + "\t");
			while(rs.next())
			{
				LogsDumper.log("\n");
				for(int i = 1; i <= columns; i++)
					LogsDumper.log(rs.getString(i) + "\t");
			}
			LogsDumper.log("\n");
			stmt.close();
		}catch(Exception e) {
			LogsDumper.log("Exception in executing the query " + query + " : " + e + "\n");
		}
	}
}
