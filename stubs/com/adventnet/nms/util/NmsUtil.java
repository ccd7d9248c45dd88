// Stand-in for the host server's NmsUtil: that server, which runs this tool inside its own JVM and
// looks up its messages, is not rebuilt here. This lookup gives back the key itself.
package com.adventnet.nms.util;

public class NmsUtil
{
	public static String GetString(String key)
	{
		return key;
	}
}
