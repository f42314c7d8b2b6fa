package com.lanledor.profile.ide.actions;

import com.lanledor.profile.ide.editors.psleditor.utils.SourceFormatter;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.text.source.ISourceViewer;

/**
 * Editor context menu action that re-indents the whole document with SourceFormatter.
 */
public class FormatSourceAction extends Action {

	private ISourceViewer viewer;

	public FormatSourceAction(String label, ISourceViewer viewer) {
		super(label);
		this.viewer = viewer;
	}

	public void run() {
		viewer.getDocument().set(new SourceFormatter().doConversion(viewer));
	}
}
