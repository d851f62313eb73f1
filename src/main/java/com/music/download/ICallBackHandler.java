/*
 * Base callback whose run accepts any data and returns true; callers override run.
 */
package com.music.download;

public class ICallBackHandler {
	public boolean run(Object receivedData)
	{
		return true;
	}
}
