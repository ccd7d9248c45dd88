package com.adventnet.util.support;

/**
 * Implemented by the custom classes that a rules file names in Invoke_Class, with args from the
 * same rule. They need a no-argument constructor, and may use DatabaseCheck.conn.
 */
public interface CustomDebugInterface
{
	public void execute(String args, boolean runByServerJVM, boolean parseModuleClasses);
}
