// Stand-in for the speech-scoring SDK's text utility.
package com.lanvatia.common;

public class AiUtil {
	/** Words are the runs of text between white space. */
	public static int getWordCount(String text) {
		String s = text.trim();
		return s.length() == 0 ? 0 : s.split("\\s+").length;
	}
}
