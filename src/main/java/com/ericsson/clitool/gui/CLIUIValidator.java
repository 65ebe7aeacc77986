/*
 * Static checks the GUI runs on user input: blank strings and char arrays, network element
 * addresses, existing regular files and timeout text.
 */
package com.ericsson.clitool.gui;

import com.ericsson.clitool.auto.AutoUtil;

import java.io.File;

public final class CLIUIValidator {

	private CLIUIValidator() {
		
	}
	
	public static boolean isEmptyString(String input) {
		if(input == null || input.trim().length() < 1) {
			return true;
		}
		return false;
	}
	
	public static boolean isEmptyArrayChar(char[] array) {
		if(array == null || array.length < 1) {
			return true;
		}
		return false;
	}
	
	public static boolean validNE(String ne) {
		return AutoUtil.isWellFormedIPAddress(ne);
	}
	
	public static boolean validFile(String filePath) {
		File scriptFile = new File(filePath);
		return validFile(scriptFile);
	}
	
	public static boolean validFile(File file) {
		if(file == null || !file.isFile() || !file.exists()) {
			return false;
		}
		return true;
	}
	
	public static boolean validTimeout(String timeout) {
		try {
			int timeoutInt = Integer.parseInt(timeout);
			// Accepts 0 to 99999 inclusive, so "100000" and "-1" both fail. Null or non-numeric
			// text fails through the NumberFormatException catch.
			if(timeoutInt >= 0 && timeoutInt < 100000) {
				return true;
			} else {
				return false;
			}
		} catch(NumberFormatException e) {
			return false;
		}
	}
}
