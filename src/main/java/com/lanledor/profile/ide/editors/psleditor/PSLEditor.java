/*
 * Provides the text editor for PSL sources. The constructor wires in a source viewer configuration
 * that shares the colour manager, a PSL document provider, the plug-in preference store and a
 * context menu id. createActions registers the two content-assist actions under names that the
 * context-menu code looks up later. The outline page exists only after getAdapter has been asked
 * for it, and it is refreshed after every save, save-as or revert. Preference changes adjust the
 * tab width and show or hide the line-number ruler column.
 */
package com.lanledor.profile.ide.editors.psleditor;

import com.lanledor.profile.ide.IdePlugin;
import com.lanledor.profile.ide.actions.ActionRefreshFromProfile;
import com.lanledor.profile.ide.actions.ActionSendToProfile;
import com.lanledor.profile.ide.actions.ActionTestCompile;
import com.lanledor.profile.ide.actions.FormatSourceAction;
import com.lanledor.profile.ide.editors.psleditor.utils.ColorManager;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.source.CompositeRuler;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.IVerticalRuler;
import org.eclipse.jface.text.source.LineNumberRulerColumn;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.editors.text.TextEditor;
import org.eclipse.ui.texteditor.TextOperationAction;
import org.eclipse.ui.views.contentoutline.IContentOutlinePage;

/**
 * PSL Editor.
 *
 */
public class PSLEditor extends TextEditor {
	
	/**
	 * Color Manager.
	 */
	private ColorManager colorManager;
	
	/**
	 * line number ruler column.
	 */
	private LineNumberRulerColumn fLineNumberRulerColumn;
	
	/**
	 * format source action.
	 */
	private FormatSourceAction formatSourceAction;
	
	/**
	 * page.
	 */
	private PSLContentOutlinePage page;
	
	/**
	 * document provider.
	 */
	private PSLDocumentProvider pslDocumentProvider;
	
	/**
	 * PSLEditor Class Constructor.
	 *
	 */
	public PSLEditor() {
		// The colour manager must exist before the configuration that receives it, and dispose()
		// releases it when the editor closes.
		colorManager = new ColorManager();
		setSourceViewerConfiguration(new PSLSourceViewerConfiguration(colorManager, this));
		pslDocumentProvider = new PSLDocumentProvider();
		setDocumentProvider(pslDocumentProvider);
		setPreferenceStore(IdePlugin.getDefault().getPreferenceStore());
		setEditorContextMenuId("com.lanledor.profile.ide.editors.pslEditor.ContextMenu");
	}
	
	/**
	 * Make Action
	 *
	 */
	protected void createActions() {
		super.createActions();
		// Label and tooltip come from the message bundle under keys starting with
		// "ContentAssistProposal.". The operation code makes the source viewer open its completion
		// proposals.
		IAction action = new TextOperationAction( PSLEditorMessages.getResourceBundle(), "ContentAssistProposal.", this, ISourceViewer.CONTENTASSIST_PROPOSALS );
		// The definition id ties the action to the workbench's content-assist command, so its key
		// binding triggers it.
		action.setActionDefinitionId( "org.eclipse.ui.edit.text.contentAssist.proposals" );
		// This name is what addAction looks up in editorContextMenuAboutToShow(MenuManager), so
		// both places must use the same string.
		setAction( "ContentAssistProposal", action );
		
		// Same pattern for the context-information popup, using bundle keys with the
		// "ContentAssistTip." prefix.
		action = new TextOperationAction( PSLEditorMessages.getResourceBundle(), "ContentAssistTip.", this, ISourceViewer.CONTENTASSIST_CONTEXT_INFORMATION );
		action.setActionDefinitionId( "org.eclipse.ui.edit.text.contentAssist.contextInformation" );
		setAction( "ContentAssistTip", action );
	}
	
	/**
	 * Creates the SWT controls for this workbench part.
	 *
	 * @param parent the parent control
	 */
	public void createPartControl(Composite parent) {
		super.createPartControl(parent);
	}
	
	/**
	 * Disposes the editor with its actions.
	 *
	 */
	public void dispose() {
		colorManager.dispose();
		super.dispose();
	}
	
	/**
	 * @see org.eclipse.ui.texteditor.AbstractTextEditor#doRevertToSaved()
	 */
	public void doRevertToSaved() {
		super.doRevertToSaved();
		// page stays null until the outline view has requested an adapter, so the refresh is
		// skipped before then.
		if (page != null) {
			page.update();
		}
	}
	
	/**
	 * @see org.eclipse.ui.texteditor.AbstractTextEditor#doSave(IProgressMonitor)
	 */
	public void doSave(IProgressMonitor progressMonitor) {
		String fileStr = getEditorInput().getName();
		// Cannot change it if it is col file
		if (fileStr.indexOf(".COL") == -1) {
			super.doSave(progressMonitor);
		}
		if (page != null) {
			page.update();
		}
	}
	
	/**
	 * @see org.eclipse.ui.texteditor.AbstractTextEditor#doSaveAs()
	 */
	public void doSaveAs() {
		String fileStr = getEditorInput().getName();
		// Cannot change it if it is col file
		if (fileStr.indexOf(".COL") == -1) {
			super.doSaveAs();
		}
		if (page != null) {
			page.update();
		}
	}
	
	/**
	 * @see org.eclipse.ui.texteditor.AbstractTextEditor#doSetInput(IEditorInput)
	 */
	public void doSetInput(IEditorInput input) throws CoreException {
		super.doSetInput(input);
	}
	
	/**
	 * @see org.eclipse.ui.texteditor.AbstractTextEditor#editorContextMenuAboutToShow(org.eclipse.jface.action.IMenuManager)
	 */
	protected void editorContextMenuAboutToShow(IMenuManager menu) {
		String fileStr = getEditorInput().getName();
		// The cast selects the public MenuManager overload, so its content-assist entries come
		// before the separator and the PSL actions.
		editorContextMenuAboutToShow((MenuManager) menu);
		menu.add(new Separator());
		
		// Only names ending exactly in "proc" or "PROC" qualify, so "x.Proc" gets no Test Compile
		// entry.
		if (fileStr.endsWith("proc") || fileStr.endsWith("PROC")) {
			// Test Compile only there is .proc or .PROC.
			menu.add( new ActionTestCompile( this, "Test Compile" ) );
		}
		menu.add( new ActionSendToProfile( this, "Send to Profile" ) );
		menu.add( new ActionRefreshFromProfile( this, "Refresh from Profile" ) );
		// format menu
		formatSourceAction = new FormatSourceAction("&Format\tCtrl+Shift+F", getSourceViewer());
		formatSourceAction.setAccelerator(SWT.CTRL | SWT.SHIFT | 'F');
		menu.add(formatSourceAction);
	}
	
	/**
	 * Generates the context menu of the information viewer.
	 *
	 * @param	menu	menu for addition
	 */
	public void editorContextMenuAboutToShow(MenuManager menu) {
		super.editorContextMenuAboutToShow(menu);
		addAction(menu, "ContentAssistProposal");
		addAction(menu, "ContentAssistTip");
	}
	
	public Object getAdapter(Class request){
		// Each outline request builds a fresh page and overwrites page. Inputs that are not
		// workspace files fall through to the default adapter.
		if(request.equals(IContentOutlinePage.class)){
			IEditorInput input = getEditorInput();
			if(input instanceof IFileEditorInput){
				page = new PSLContentOutlinePage( this, getSourceViewer() );
				return page;
			}
		}
		return super.getAdapter(request);
	}
	
	/**
	 * Gets the PSLContentOutlinePage.
	 *
	 * @return PSLContentOutlinePage
	 */
	public PSLContentOutlinePage getPage() {
		return page;
	}
	
	/**
	 * Gets PSLSourceViewer.
	 */
	public ISourceViewer getPSLSourceViewer() {
		return getSourceViewer();
	}

	/**
	 * @see org.eclipse.ui.texteditor.AbstractDecoratedTextEditor#handlePreferenceStoreChanged(PropertyChangeEvent)
	 * handlePreferenceStoreChanged Setting Properties
	 *
	 * @param	event PropertyChangeEvent
	 */
	protected void handlePreferenceStoreChanged(PropertyChangeEvent event) {
		
		// The finally block repeats the superclass handling on every path, including the early
		// returns below.
		try{
			super.handlePreferenceStoreChanged( event );
			
			ISourceViewer sourceViewer = getSourceViewer();
			if( sourceViewer == null ){
				return;
			}
			
			String p = event.getProperty();
			
			// Re-showing the overview ruler keeps it consistent with the preference after any
			// change.
			if (isOverviewRulerVisible()) showOverviewRuler();
			
			if("com.lanledor.profile.ide.width".equals(p)){
				Object value = event.getNewValue();
				// The tab width may arrive as an Integer or a String. A non-numeric string makes
				// parseInt throw, and the exception leaves this method after the finally block
				// runs.
				if(value instanceof Integer){ sourceViewer.getTextWidget().setTabs(((Integer)value).intValue());
				} else if(value instanceof String){
					sourceViewer.getTextWidget().setTabs(Integer.parseInt((String)value));
				}
				return;
			}
			
			if("com.lanledor.profile.ide.showLineNumber".equals(p)){
				// isLineNumberRulerVisible reads this same preference key from the store, so the
				// ruler follows the new value.
				if(isLineNumberRulerVisible()) showLineNumberRuler();
				else hideLineNumberRuler();
				return;
			}
		}finally{
			super.handlePreferenceStoreChanged( event );
		}
	}
	
	/**
	 * hides line number ruler.
	 */
	private void hideLineNumberRuler(){
		IVerticalRuler v = getVerticalRuler();
		if(v instanceof CompositeRuler){
			CompositeRuler c = (CompositeRuler)v;
			// Index 1 must match the index showLineNumberRuler inserts at, otherwise another ruler
			// column would be removed.
			c.removeDecorator(1);
		}
	}
	
	/**
	 * Check if line number is visible or not.
	 */
	protected boolean isLineNumberRulerVisible() {
		IPreferenceStore store = getPreferenceStore();
		return store.getBoolean( "com.lanledor.profile.ide.showLineNumber" );
	}
	
	/**
	 * shows line number.
	 */
	public void showLineNumberRuler(){
		IVerticalRuler v = getVerticalRuler();
		if( v instanceof CompositeRuler ) {
			CompositeRuler c = (CompositeRuler)v;
			// Each call inserts another line-number column at index 1, so showing it twice without
			// hiding adds two columns.
			c.addDecorator( 1, createLineNumberRulerColumn() );
		}
	}
	
	protected ISourceViewer createSourceViewer(Composite parent,IVerticalRuler ruler, int styles) {
		return super.createSourceViewer(parent, ruler, styles);
	}
}
