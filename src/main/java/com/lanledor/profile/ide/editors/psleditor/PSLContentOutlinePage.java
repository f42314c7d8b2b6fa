/*
 * Feeds the editor's Outline view with the PSL section list and moves the editor to a section when
 * one is chosen. The content provider ignores the tree's input and asks PSLModelFactory to parse
 * the stored viewer and editor again on every refresh. Edits reach the tree through reconcile(),
 * which moves to the UI thread and calls update().
 */
package com.lanledor.profile.ide.editors.psleditor;

import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.views.contentoutline.ContentOutlinePage;

/**
 * The Outline of a PSL editor: one entry a section; selecting one reveals its heading.
 */
public class PSLContentOutlinePage extends ContentOutlinePage {

	private PSLEditor editor;
	private ISourceViewer viewer;

	public PSLContentOutlinePage(PSLEditor editor, ISourceViewer viewer) {
		this.editor = editor;
		this.viewer = viewer;
	}

	public void createControl(Composite parent) {
		super.createControl(parent);
		TreeViewer treeViewer = getTreeViewer();
		treeViewer.setContentProvider(new ITreeContentProvider() {
			public Object[] getElements(Object input) {
				return PSLModelFactory.getInstance().getToc(viewer, editor);
			}
			public Object[] getChildren(Object element) {
				return ((PSLMarkElement) element).getChildren(element);
			}
			public Object getParent(Object element) {
				return null;
			}
			public boolean hasChildren(Object element) {
				return getChildren(element).length > 0;
			}
			public void dispose() {
			}
			public void inputChanged(Viewer v, Object oldInput, Object newInput) {
			}
		});
		treeViewer.setLabelProvider(new PSLLabelProvider());
		treeViewer.setSorter(new PSLElementSorter());
		// Set last because setting the input makes the tree read its elements, which needs the
		// content provider, label provider and sorter already in place.
		treeViewer.setInput(viewer);
	}

	public void selectionChanged(SelectionChangedEvent event) {
		super.selectionChanged(event);
		Object element = ((IStructuredSelection) event.getSelection()).getFirstElement();
		if (element instanceof PSLMarkElement) {
			PSLMarkElement mark = (PSLMarkElement) element;
			// Selects the section's range, with the offset and length the section parser recorded,
			// and scrolls it into view.
			editor.selectAndReveal(mark.getStart(), mark.getLength());
		}
	}

	/**
	 * Reads the sections again.
	 */
	public void update() {
		TreeViewer treeViewer = getTreeViewer();
		// The tree is null before createControl runs, and its widget may already be disposed after
		// the view closes.
		if (treeViewer != null && !treeViewer.getControl().isDisposed()) {
			treeViewer.refresh();
		}
	}

	/**
	 * Called by the reconciler outside the UI thread after an edit.
	 */
	public void reconcile() {
		Control control = getControl();
		if (control != null && !control.isDisposed()) {
			// The reconciler thread must not touch SWT widgets, so the refresh is posted to the UI
			// thread. update() checks disposal again because the view may close before the
			// runnable runs.
			control.getDisplay().asyncExec(new Runnable() {
				public void run() {
					update();
				}
			});
		}
	}
}
