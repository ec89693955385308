/*
 * Turns a level and scale into a truncated whole percentage; a zero scale gives -1.
 */
package com.qihoo.utils;

public class BatteryPercentCalc{
	private static int defaultValue = -1;
	public static int calcPercent(int level, int scale){		
		return scale != 0? (int)(level * 100.0f / (float)scale) : defaultValue;
	}
	
}
