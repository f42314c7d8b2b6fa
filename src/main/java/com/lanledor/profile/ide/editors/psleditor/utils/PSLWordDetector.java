package com.lanledor.profile.ide.editors.psleditor.utils;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.rules.IWordDetector;
import org.eclipse.swt.graphics.Point;

/**
 * Uses Java identifier rules, so letters, digits, '_' and '$' are word characters, and "$maxlines"
 * scans as one word.
 */
public class PSLWordDetector implements IWordDetector{

	/**
	 * Returns true if character is a legal part of a valid PSL word
	 * @param character : character to check
	 */
	public boolean isWordPart(char character) {
		return Character.isJavaIdentifierPart(character);
	}

	/**
	 * Returns true if character is a legal start of a valid PSL word
	 */
	public boolean isWordStart(char character) {
		return Character.isJavaIdentifierStart(character);
	}
	
	/**
	 * Scans backwards and forwards from offset over identifier characters.
	 * The returned region starts just after the position where the backward
	 * scan stopped; null if nothing was found or the document could not be read.
	 */
	public static Point findWord(IDocument document, int offset) {

		int start = -1;
		int end = -1;

		try {
			int pos = offset;
			char c;

			// The scan includes the character at offset. An offset on a non-identifier character
			// gives start > end, and so null.
			while (pos >= 0) {
				c = document.getChar(pos);
				if (!Character.isJavaIdentifierPart(c))
					break;
				--pos;
			}

			start = pos + 1;

			pos = offset;
			int length = document.getLength();

			while (pos < length) {
				c = document.getChar(pos);
				if (!Character.isJavaIdentifierPart(c))
					break;
				++pos;
			}

			end = pos;

		} catch (BadLocationException x) {
			// Also reached when offset equals the document length, because getChar is called at
			// offset first.
			return null;
		}

		if (end > start)
			return new Point(start, end - start);
		return null;

	}

}
