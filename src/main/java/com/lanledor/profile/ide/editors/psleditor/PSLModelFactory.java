package com.lanledor.profile.ide.editors.psleditor;

import org.eclipse.jface.text.source.ISourceViewer;

/**
 * Gives the sections (table of contents) of a PSL source through its section parser.
 */
public class PSLModelFactory {

	private static PSLModelFactory instance = new PSLModelFactory();

	private IPSLFileParser parser = new PSLSectionsParser();

	public static PSLModelFactory getInstance() {
		return instance;
	}

	public PSLMarkElement[] getToc(ISourceViewer viewer, PSLEditor editor) {
		return parser.parse(viewer, editor);
	}
}
