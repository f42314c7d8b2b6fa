package com.lanledor.profile.ide.editors.psleditor;

import com.lanledor.profile.ide.editors.psleditor.utils.PSLColorConstConfig;

import java.util.Hashtable;
import java.util.Vector;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.text.source.ISourceViewer;

/**
 * The first line always starts a section named "NotSpecified". After that, every line not skipped
 * by the prefix or comment test starts a new section.
 */
public class PSLSectionsParser implements IPSLFileParser {

	/*
	 * Method finds the parent of a section.  It looks at the section's number and chops it off to the last "."
	 * to find the parent section number.
	 * */
	protected IAdaptable getParent(Hashtable toc, String number) {
		int lastDot = number.lastIndexOf('.');
		if (lastDot < 0)
			return null; // no parent
		String parentNumber = number.substring(0, lastDot);
		IAdaptable parent = (IAdaptable) toc.get(parentNumber);
		return parent;
	}

	public PSLMarkElement[] parse(ISourceViewer source, PSLEditor editor) {
		
		//create PSLColorConstConfig for routines inside the section
		PSLColorConstConfig procConst = new PSLColorConstConfig(editor);


		Hashtable markTable = new Hashtable(40); // start offset to mark element
		Vector topLevel = new Vector(); // mark elements in document order

		String text = source.getDocument().get();
		//if text doesn't end with a cr/lf, add one so parser knows where the end of the last line is.
		if (!text.endsWith(System.getProperties().getProperty("line.separator")))
			text += System.getProperties().getProperty("line.separator");

		int start = 0;
		int end = -1; // end of line & start of next line
		int keyEnd = 0;
		int lineno = 0;
		int lastlineno = 0;
		PSLMarkElement me, lastme = null;

		int ix = text.indexOf('\n', start);
		boolean isFirstElement = true;

		// used to hand off multi-line comments so you can discard comment lines when building PSLMarkElements
		int multilines = -1;

		while (ix != -1) {
			// start follows the previous newline; end is this line's newline, or -1 on the pass
			// after the last newline.
			start = end + 1;
			end = ix = text.indexOf('\n', start);
			lineno++;
			String markName;
			String markNumber;
			IAdaptable parent;

			// set the multi-line comment status for next line
			multilines = getMultiLineCommentStatus(text, start, end, multilines);

			// The final pass finds no newline and builds nothing; the last element is closed after
			// the loop.
			if (ix != -1) {
				keyEnd = end;
				if (isFirstElement) {
					// Closes the previous section at the newline before this line. With headings
					// on lines 3 and 7, it gets 7 - 3 - 1 = 3 body lines.
					if (lastme != null) {
						lastme.setNumberOfLines(lineno - lastlineno - 1);
						lastme.setEnd(start - 1);
						lastme.createMappingTable();
					}
					lastlineno = lineno;

					markName = "NotSpecified";
					markNumber = new Integer(start).toString();
					// Offsets contain no '.', so getParent returns null for every element built
					// here.
					parent = getParent(markTable, markNumber); // may be null
					me = new PSLMarkElement(parent, markName, text
							.substring(start), start, keyEnd - start, procConst);
					lastme = me;
					markTable.put(markNumber, me);
					topLevel.add(me);
					
					isFirstElement = false;

				} else if (((text.charAt(start) == ' ')
						|| (text.charAt(start) == '\r')
						|| (text.charAt(start) == '\n')
						|| (text.charAt(start) == '\t') || (text.charAt(start) == '/'))
						|| (text.charAt(start) == '-') || (multilines == 2)
						|| (multilines == 0)) {
					// ignore lines that start with these prefix characters or are part of multi-line comments
					continue;
				} else {
					if (lastme != null) {
						lastme.setNumberOfLines(lineno - lastlineno - 1);
						lastme.setEnd(start - 1);
						lastme.createMappingTable();
					}
					lastlineno = lineno;
					markName = parseHeading(text, start, keyEnd);
					markNumber = new Integer(start).toString();
					parent = getParent(markTable, markNumber); // may be null
					me = new PSLMarkElement(parent, markName, text
							.substring(start), start, keyEnd - start,
							procConst);
					lastme = me;
					markTable.put(markNumber, me);
					topLevel.add(me);
				}

			}

		}

		if (lastme != null) {
			lastme.setNumberOfLines(lineno - lastlineno - 1);
			lastme.setEnd(start - 1);
			lastme.createMappingTable();
		}

		PSLMarkElement[] results = new PSLMarkElement[topLevel.size()];
		topLevel.copyInto(results);
		return results;
	}

	/**
	 * Drops trailing whitespace, including the '\r' of CRLF line ends; "foo()  \r" becomes
	 * "foo()".
	 */
	private String parseHeading(String buffer, int start, int end) {
		// strip trailing whitespace from the heading line
		while (Character.isWhitespace(buffer.charAt(end - 1)) && end > start) {
			--end;
		}
		return buffer.substring(start, end);
	}

	private int getMultiLineCommentStatus(String buffer, int start, int end,
			int status) {
		/*
		 * The status values are used as follows: -1 not inside a multi-line
		 * comment, 1 a multi-line comment starts on this line, 2 the line is
		 * inside a multi-line comment, 0 a multi-line comment ends on this line
		 */
		int lineStatus = status;

		// States 0 and 1 last one line and become -1 and 2 before the next line is examined.
		if (status == 0) {
			lineStatus = -1;
		}

		if (status == 1) {
			lineStatus = 2;
		}

		if (end == -1)
			return lineStatus;

		String line = buffer.substring(start, end);

		if (isMultiLine(line)) {

			if (lineStatus != 2) {
				lineStatus = 1;
			} else
				lineStatus = 2;
		}

		else
		if (line.indexOf("*/") != -1) {
			if (lineStatus == 2)
				lineStatus = 0;
		}
		return lineStatus;
	}

	private boolean isMultiLine(String line) {
		if (line.indexOf("//") == -1 && line.indexOf("/*") == -1)
			return false;
		if (line.indexOf("//") < line.indexOf("/*")
				&& line.indexOf("//") != -1)
			return false;
		if (line.indexOf("/*") != -1 && line.indexOf("*/") != -1) {
			if (line.lastIndexOf("/*") < line.lastIndexOf("*/"))
				return false;
			else
				return true;
		}
		if (line.indexOf("/*") != -1 && line.indexOf("*/") == -1)
			return true;
		return false;
	}

}
