/*
 * Re-indents PSL source by brace depth. doConversion reads the viewer's document line by line,
 * uses compareOccurrences to count braces outside quoted or delimited spans, and prefixes each
 * indented line with one tab per open block. Comment blocks go to handleMLComments, which reads
 * the rest of the comment from the same reader, so those lines never reach the main loop and their
 * braces never change the depth. The text is returned and the document is left as it is.
 */
package com.lanledor.profile.ide.editors.psleditor.utils;

import com.lanledor.profile.ide.IdePlugin;

import gnu.regexp.RE;
import gnu.regexp.REException;
import gnu.regexp.REMatch;

import java.io.BufferedReader;
import java.io.StringReader;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.source.ISourceViewer;

public class SourceFormatter {

	public static String crlf = System.getProperties().getProperty(
			"line.separator");

	/**
	 * Attempts to parse the source of a PSL procedure, determines where
	 * { and } are occuring, and returns the text with the lines
	 * indented appropriately.
	 * 
	 * @param sourceViewer : current source viewer
	 */
	public String doConversion(ISourceViewer sourceViewer) {

		// Get the current document
		IDocument document = sourceViewer.getDocument();
		// Get the text of the document
		String text = document.get();

		String result = "";

		try {
			int index = 0;
			int blockCount = 0;
			String lineIn;
			BufferedReader br = new BufferedReader(new StringReader(text));

			while ((lineIn = br.readLine()) != null) {
				if (lineIn.trim().equals("")) {
					result += lineIn.trim() + crlf;
					continue;
				}

				index++;

				if (lineIn.trim().startsWith("/*")) {
					String pod = handleMLComments(lineIn, br, blockCount, index, document);
					// A non-empty comment block is added to the result as is;
					// an empty one falls through to the normal line handling.
					if (pod.length() > 0) {
						result += pod;
						continue;
					}
				}
						
				// A line with more closing than opening braces is printed one level further out.
				// The depth moves by at most one per line: '}}' lowers it once, and '} else {'
				// nets zero and stays at the inner level.
				if (compareOccurrences(lineIn, "}", "{") > 0) {
					blockCount--;
				}

				String prefix = "";
				int y = 0;
				while (y < blockCount) {
					prefix += '\t';
					y++;
				}
				
				if (lineIn.equals("")) {		
					lineIn = lineIn.trim();
					result += prefix + lineIn + crlf;
				}
				else
				if (lineIn.startsWith("\t")) {
					lineIn = lineIn.trim();
					result += prefix + lineIn + crlf;	
				}
				else 
				if (Character.isSpaceChar(lineIn.charAt(0))) {
					lineIn = lineIn.trim();
					result += prefix + lineIn + crlf;						
				}
				else {
					// Unindented lines are kept as they are and reset the block level
					blockCount = 1;
					// For example, an unindented label line sets the depth to 1, so the indented
					// lines after it get one tab, or two if the label line itself opens a brace.
					result += lineIn + crlf;					
				}

				if (compareOccurrences(lineIn, "{", "}") > 0) {
					blockCount++;
				}
			}
			// If an exception ends the loop early, this step is skipped and the partial result
			// keeps its trailing separator.
			if (result.lastIndexOf(crlf) != -1) {
				result = result.substring(0, result.lastIndexOf(crlf));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return result;
	}

	private int compareOccurrences(String line, String string1, String string2) {
		String[] doNotInspectBetween = new String[] { "\"", "'", "/", "~", "\\|" };

		try {
			// Backslash pairs are removed first, so escaped quotes and braces are neither counted
			// nor taken as delimiters. Then the shortest span between two equal delimiters (double
			// quote, single quote, slash, tilde, pipe) is removed in that order. For x="{" only x=
			// is left, so no brace is counted.
			RE re = new RE("\\\\.");
			line = re.substituteAll(line, "");

			for (int i = 0; i < doNotInspectBetween.length; i++) {
				re = new RE(doNotInspectBetween[i] + ".*?"
						+ doNotInspectBetween[i]);
				line = re.substituteAll(line, "");
			}

			re = new RE(string1);

			REMatch[] matches1 = re.getAllMatches(line);

			re = new RE(string2);

			REMatch[] matches2 = re.getAllMatches(line);

			return (matches1.length - matches2.length);
		} catch (REException rex) {
			rex.printStackTrace();
		}

		return 0;
	}

	private String handleMLComments(String line, BufferedReader br, int indent, int lineNum, IDocument document){
		int ind = indent;
		if (ind == 0) ind = 1;
		String podBlock = "";
		try {
			String prefix = "";
			// The width preference is the number of spaces one tab stands for; indentSpace is that
			// width multiplied by the depth, which is at least 1.
			int indentValue = IdePlugin.getDefault().getPreferenceStore().getInt("com.lanledor.profile.ide.width");
			String oneIndentSpace = "";
			for (int i=0; i<indentValue; i++) oneIndentSpace += " ";
			String indentSpace = "";	
			for (int i=0; i<ind; i++){
				prefix += '\t';
				indentSpace += oneIndentSpace;
			}
			
			podBlock = prefix + line.trim() + crlf;			
			// A comment that closes on its own line ends here.
			if (line.indexOf("*/", line.indexOf("/*") + 2) != -1) return podBlock;
			
			RE tabRE = new RE("\t");	
			String content = "";
			while ((content = br.readLine()) != null){
				
				if (content.trim().equals("")){					
					podBlock += content.trim() + crlf;
				}
				else{
					// Only the first tab is replaced before the check. A line whose first run of
					// indentSpace starts at column 0 is already indented deeply enough and is kept
					// verbatim; any other line gets the comment's tab prefix. With depth 1 and
					// width 4, '\t* a' is kept with its tab, while ' * a' becomes a tab followed
					// by '* a'.
					String tmpContent = tabRE.substitute(content, oneIndentSpace);
					RE indentRE = new RE(indentSpace);
					REMatch[] match = indentRE.getAllMatches(tmpContent);			
					if (match.length>0){
						if (match[0].getEndIndex() <= indentSpace.length()){
							podBlock += content + crlf;
						}
						else {
							podBlock += prefix + content.trim() + crlf;	
						}
					}
					else{
						 podBlock += prefix + content.trim() + crlf;	
					}
				}
				if (content.trim().endsWith("*/")) break;
			}
		}catch (Exception e){
			e.printStackTrace();
		}
		return podBlock;
	}
}
