/*
 * Asks the editor's page to reconcile whenever a full-document reconcile sees text different from
 * the last text recorded. last is shared by both reconcile methods. setDocument must run before
 * reconcile(IRegion), and a null editor or page stops after last is updated.
 */
package com.lanledor.profile.ide.editors.psleditor;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.reconciler.DirtyRegion;
import org.eclipse.jface.text.reconciler.IReconcilingStrategy;

public class PSLReconciler implements IReconcilingStrategy {
	
	private PSLEditor editor;
	private IDocument doc;
	private String last;
	
	public PSLReconciler(PSLEditor editor) {
		this.editor = editor;
	}
	
	public void setDocument(IDocument doc) {
		this.doc = doc;
	}

	/**
	 * @see org.eclipse.jface.text.reconciler.IReconcilingStrategy#reconcile(DirtyRegion, IRegion)
	 */
	public void reconcile(DirtyRegion dirty, IRegion region) {
		String text = dirty.getText();
		if (text == last) return;
		last = text;
		
		text = this.doc.get();
	}

	/**
	 * @see org.eclipse.jface.text.reconciler.IReconcilingStrategy#reconcile(IRegion)
	 */
	public void reconcile(IRegion region) {
		String text = doc.get();
		if (text.equals(last)) return;
		last = text;
				
		if (editor == null) return;
		if (editor.getPage() != null) {
			editor.getPage().reconcile();
		}
	}
}
