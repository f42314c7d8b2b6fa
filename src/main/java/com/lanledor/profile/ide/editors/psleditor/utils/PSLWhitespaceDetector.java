package com.lanledor.profile.ide.editors.psleditor.utils;

import org.eclipse.jface.text.rules.IWhitespaceDetector;

/**
*<p><b>Definition:</b></p>
*<p>This class defines a whitespace detector.  Additionally, the = sign
*  is treated as a whitespace instead of an operator.
*</p>
*/
public class PSLWhitespaceDetector implements IWhitespaceDetector {

	/**
	 * This checks the character passed in to determine if it is a whitespace
	 * character or not.  In this overriden method, the = sign is checked so that
	 * it can be handled as whitespace instead of an operator.
	 * @param c : character to be checked
	 * @return : true if a whitespace, false otherwise
	 */
	public boolean isWhitespace(char c) {
		// Returning true for '=' makes a whitespace rule consume it, together with adjacent
		// spaces, before any other rule sees it.
		if (c == '=') return true;
		return Character.isWhitespace(c);
	}
}
