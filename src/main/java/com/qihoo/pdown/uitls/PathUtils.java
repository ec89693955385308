package com.qihoo.pdown.uitls;

public class PathUtils {
	public static boolean isWindowsPath(String path) {
		return path != null && path.length() > 1 && path.charAt(1) == ':';
	}
}
