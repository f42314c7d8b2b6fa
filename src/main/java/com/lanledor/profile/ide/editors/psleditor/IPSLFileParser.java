package com.lanledor.profile.ide.editors.psleditor;

import org.eclipse.jface.text.source.ISourceViewer;

/**
 * Contract for parsers that scan an editor's source viewer and return the elements to mark.
 */
public interface IPSLFileParser {
	
	/**
	 * Parse the Source Viewer for Keywords
	 */
	public PSLMarkElement[] parse(ISourceViewer source, PSLEditor editor);
	
}
