/*
 * Lets the user edit the plugin's snippet set. A list viewer shows the set, sorted by its "command
 * - name" labels, and selecting a single entry shows its code in a read-only text area. Add,
 * update, remove and copy go through ProfileSnippetDialog and the plugin's snippet methods, then
 * refresh the viewer. Import and export pass files to SnippetTools. Most handlers find an entry by
 * splitting its list label at the first " - ", and performOk writes the data of every listed entry
 * back through setSnippetPreference.
 */
package com.lanledor.profile.ide.preferences;

import com.lanledor.profile.ide.IdePlugin;
import com.lanledor.profile.ide.dialogs.ProfileSnippetDialog;
import com.lanledor.profile.ide.utils.ProfileSnippetEntry;
import com.lanledor.profile.ide.utils.EnvListContentProvider;
import com.lanledor.profile.ide.utils.SnippetListLabelProvider;
import com.lanledor.profile.ide.utils.SnippetTools;

import java.io.File;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * A preference page which allows the user to create, delete, modify, import and
 * export Profile snippets.
 */
public class ProfileSnippetPreferencePage extends PreferencePage implements IWorkbenchPreferencePage {

	/**
	 * The SWT widget behind lViewer. The handlers read its string selection to recover the command
	 * and name, while exportSnippet reads the viewer's structured selection instead.
	 */
	private List snippetList;
	private ListViewer lViewer;
	private Text text; // Text showing the snippet code
	/**
	 * The update, remove and copy buttons are fields so that setSnippetCode can enable or disable
	 * them when the selection changes.
	 */
	private Button addButton;
	private Button updateButton;
	private Button removeButton;
	private Button copyButton;

	/**
	 * Creates a new Profile Snippet preference page.
	 */
	public ProfileSnippetPreferencePage() {
		super();
	}

	/**
	 * Creates a new Profile Snippet preference page with the given title.
	 * 
	 * @param title
	 *            The title
	 */
	public ProfileSnippetPreferencePage(String title) {
		super(title);
	}

	/**
	 * Creates a new Profile Snippet preference page with the given title and
	 * image
	 * 
	 * @param title
	 *            The title
	 * @param image
	 *            The image
	 */
	public ProfileSnippetPreferencePage(String title, ImageDescriptor image) {
		super(title, image);
	}

	protected Control createContents(Composite parent) {
		// set default and apply buttons not shown.
		noDefaultAndApplyButton();

		// Initialize the Snippet preference store
		IdePlugin.getDefault().initSnippetPreference();

		Composite entryTable = new Composite(parent, SWT.NULL);

		// GridData
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		data.grabExcessHorizontalSpace = true;
		entryTable.setLayoutData(data);

		// GridLayout
		GridLayout gridLayout = new GridLayout();
		gridLayout.makeColumnsEqualWidth = true;
		// Three equal columns: the first row holds the list label and the code label, which spans
		// two columns; the second row holds the list and the code text, which also spans two.
		gridLayout.numColumns = 3;
		gridLayout.marginHeight = 10;
		gridLayout.marginWidth = 10;
		gridLayout.horizontalSpacing = 20;
		entryTable.setLayout(gridLayout);

		// Create the label
		Label lSnippet = new Label(entryTable, SWT.NONE);
		lSnippet.setText(IdePlugin.getResourceString("Preferences.ProfileSnippet.title"));

		Label lSnippetCode = new Label(entryTable, SWT.NONE);
		lSnippetCode.setText(IdePlugin.getResourceString("Preferences.ProfileSnippet.SnippetCode.label"));
		GridData forCode = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
		forCode.horizontalSpan = 2;
		lSnippetCode.setLayoutData(forCode);

		snippetList = new List(entryTable, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		data = new GridData(GridData.FILL_BOTH);
		// One-character size hints keep the list's preferred size tiny, so FILL_BOTH sizes it to
		// the space the layout gives it rather than to the length of its labels.
		data.heightHint = convertHeightInCharsToPixels(1);
		data.widthHint = convertWidthInCharsToPixels(1);
		snippetList.setLayoutData(data);
		lViewer = new ListViewer(snippetList);
		lViewer.setContentProvider(new EnvListContentProvider());
		lViewer.setLabelProvider(new SnippetListLabelProvider());
		// Orders entries by their "command - name" string, ignoring case. For example, "Echo - a"
		// sorts before "ls - b" because "echo" compares below "ls".
		lViewer.setSorter(new ViewerSorter() {
			public int compare(Viewer lViewer, Object e1, Object e2) {

				ProfileSnippetEntry lhs = (ProfileSnippetEntry) e1;
				ProfileSnippetEntry rhs = (ProfileSnippetEntry) e2;

				String comp1 = lhs.getCommand() + " - " + lhs.getName(); //$NON-NLS-1$
				String comp2 = rhs.getCommand() + " - " + rhs.getName(); //$NON-NLS-1$

				int res = comp1.toLowerCase().compareTo(comp2.toLowerCase());

				return res;
			}
		});
		// Input is the plugin's snippet set, so each refresh() after a plugin change re-reads the
		// entries from it.
		lViewer.setInput(IdePlugin.getDefault().getSnippetSet());

		snippetList.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent event) {
				// Every selection change shows the code and resets the button states.
				setSnippetCode();
			}
		});

		text = new Text(entryTable, SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER | SWT.MULTI | SWT.READ_ONLY);
		text.setText(""); //$NON-NLS-1$
		GridData forText = new GridData(GridData.FILL_BOTH);
		forText.horizontalSpan = 2;
		text.setLayoutData(forText);

		Composite buttonComposite = new Composite(parent, SWT.NONE);

		GridLayout buttonLayout = new GridLayout();
		// Seven columns put all the controls in one row: four edit buttons, a spacer label, then
		// import and export.
		buttonLayout.numColumns = 7;
		buttonLayout.marginHeight = 10;
		buttonLayout.marginWidth = 10;
		buttonLayout.horizontalSpacing = 10;
		buttonComposite.setLayout(buttonLayout);
		data = new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_BEGINNING);
		buttonComposite.setLayoutData(data);

		addButton = new Button(buttonComposite, SWT.PUSH);
		addButton.setText(IdePlugin.getResourceString("Preferences.ProfileSnippet.Add.title"));

		addButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				addSnippetToList();
			}
		});

		updateButton = new Button(buttonComposite, SWT.PUSH);
		updateButton.setText(IdePlugin.getResourceString("Preferences.ProfileSnippet.Update.title"));

		updateButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				updateSnippetEntry();
			}
		});

		removeButton = new Button(buttonComposite, SWT.PUSH);
		removeButton.setText(IdePlugin.getResourceString("Preferences.ProfileSnippet.Remove.title"));

		removeButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				removeSnippetFromList();
			}
		});

		copyButton = new Button(buttonComposite, SWT.PUSH);
		copyButton.setText(IdePlugin.getResourceString("Preferences.ProfileSnippet.Copy.title"));

		copyButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				copySnippetFromList();
			}
		});
		
		Label dummyLable = new Label(buttonComposite, SWT.NONE);
		// Tab characters give the label its width, separating the edit buttons from import and
		// export.
		dummyLable.setText("\t\t"); //$NON-NLS-1$

		Button importButton = new Button(buttonComposite, SWT.PUSH);
		importButton.setText(IdePlugin.getResourceString("Preferences.ProfileSnippet.Import.title"));

		importButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				importSnippet();
			}
		});

		Button exportButton = new Button(buttonComposite, SWT.PUSH);
		exportButton.setText(IdePlugin.getResourceString("Preferences.ProfileSnippet.Export.title"));

		exportButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				exportSnippet();
			}
		});


		// Only the entry composite is returned; the button row is a sibling created directly on
		// parent.
		return entryTable;
	}

	/**
	 * Remove the selected snippet from the list.
	 */
	public void removeSnippetFromList() {
		String[] SnippetItem = snippetList.getSelection();

		if (SnippetItem.length < 1) {
			return;
		}

		// Only the first selected label is acted on. With several selected, setSnippetCode has
		// already disabled this button.
		if (MessageDialog.openConfirm(getShell(), IdePlugin.getResourceString("Preferences.ProfileSnippet.RemoveDialog.title"), IdePlugin.getResourceString("Preferences.ProfileSnippet.RemoveDialog.message"))) {
			// User pressed OK.
			String item = SnippetItem[0];
			// For the label "ls - list files", the command is "ls" and the name is "list files";
			// the +3 skips the separator. The split uses the first " - ", so the command part must
			// not contain that sequence.
			String snpComm = item.substring(0, item.indexOf(" - ")); //$NON-NLS-1$
			String snpName = item.substring(item.indexOf(" - ") + 3); //$NON-NLS-1$

			IdePlugin.getDefault().removeSnippetEntry(snpComm, snpName);
			lViewer.refresh();
			// clear text field
			text.setText(""); //$NON-NLS-1$
		}
	}

	/**
	 * Update the selected snippet.
	 */
	public void updateSnippetEntry() {

		// Get current selection items.
		String[] SnippetItem = snippetList.getSelection();

		// No items selected.
		if (SnippetItem.length < 1) {
			return;
		}

		String item = SnippetItem[0];
		String snpComm = item.substring(0, item.indexOf(" - ")); //$NON-NLS-1$
		String snpName = item.substring(item.indexOf(" - ") + 3); //$NON-NLS-1$

		// The entry is fetched from the plugin by command and name and passed to the dialog.
		// Unlike add and copy, nothing is passed to addSnippetList afterwards; on OK the viewer is
		// refreshed and the code is re-read.
		ProfileSnippetEntry oldSnp = IdePlugin.getDefault().getSnippet(snpComm, snpName);

		ProfileSnippetDialog dialog = new ProfileSnippetDialog(getShell(), oldSnp, IdePlugin.getResourceString("Preferences.ProfileSnippet.UpdateDialog.title"));

		if (dialog.open() == Window.OK) {
			lViewer.refresh();
			setSnippetCode();
		}
	}

	/**
	 * Add snippet to list.
	 */
	public void addSnippetToList() {
		// The dialog starts with no entry. On OK its snippet is added to the plugin's set and the
		// viewer is refreshed.
		ProfileSnippetDialog dialog = new ProfileSnippetDialog(getShell(), null, IdePlugin.getResourceString("Preferences.ProfileSnippet.AddDialog.title"));

		if (dialog.open() == Window.OK) {
			// User pressed OK.
			ProfileSnippetEntry snp = dialog.getSnippet();

			IdePlugin.getDefault().addSnippetList(snp);
			lViewer.refresh();
		}

	}

	/**
	 * Copy the selected snippet to a new snippet.
	 */
	public void copySnippetFromList() {

		String[] SnippetItem = snippetList.getSelection();

		if (SnippetItem.length < 1) {
			return;
		}

		String item = SnippetItem[0];
		String snpComm = item.substring(0, item.indexOf(" - ")); //$NON-NLS-1$
		String snpName = item.substring(item.indexOf(" - ") + 3); //$NON-NLS-1$		

		ProfileSnippetEntry oldSnp = IdePlugin.getDefault().getSnippet(snpComm, snpName);

		// create a new ProfileSnippetEntry from old.
		ProfileSnippetEntry newSnp = new ProfileSnippetEntry(oldSnp.getCommand(), oldSnp.getName(), oldSnp.getCode());

		ProfileSnippetDialog dialog = new ProfileSnippetDialog(getShell(), newSnp, IdePlugin.getResourceString("Preferences.ProfileSnippet.CopyDialog.title"));

		if (dialog.open() == Window.OK) {
			// User pressed OK.
			ProfileSnippetEntry snp = dialog.getSnippet();

			IdePlugin.getDefault().addSnippetList(snp);
			lViewer.refresh();
		}

	}

	/**
	 * Import a preference file and add the values to the existing preference
	 * list.
	 */
	public void importSnippet() {

		SnippetTools snpTools = new SnippetTools(this);

		FileDialog dialog = new FileDialog(getShell());
		dialog.setText(IdePlugin.getResourceString("Preferences.ProfileSnippet.ImportDialog.title")); //$NON-NLS-1$
		// The file filter pattern comes from the resource bundle, and export uses the same
		// pattern.
		dialog.setFilterExtensions(new String[] { IdePlugin.getResourceString("Preferences.ProfileSnippet.Import.extentions") }); //$NON-NLS-1$

		String path = dialog.open();

		// The FileDialog returns null when it is cancelled.
		if(path == null) {
			return;
		}

		try {
			// Entries read from the file are added to the current set. If a CoreException is
			// thrown, the viewer is not refreshed.
			snpTools.addFromFile(new File(path));
			lViewer.refresh();

		} catch (CoreException e) {
		}
	}

	/**
	 * Export all selected snippet entries.
	 */
	public void exportSnippet() {

		SnippetTools snpTools = new SnippetTools(this);

		// The structured selection gives the ProfileSnippetEntry objects directly, so no label
		// parsing is needed here.
		IStructuredSelection selection = (IStructuredSelection) lViewer.getSelection();

		Object[] snippets = selection.toArray();
		if(snippets.length < 1){
			MessageDialog.openWarning(getShell(),IdePlugin.getResourceString("Preferences.ProfileSnippet.Export.title"),IdePlugin.getResourceString("Preferences.ProfileSnippet.Export.warning.message")); //$NON-NLS-1$ //$NON-NLS-2$
		} else {
	
			FileDialog dialog = new FileDialog(getShell(), SWT.SAVE);
			// The title carries the count, for example "(3 selected)".
			dialog.setText(IdePlugin.getResourceString("Preferences.ProfileSnippet.ExportDialog.title")+" ("+snippets.length+" selected)"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			dialog.setFilterExtensions(new String[] { IdePlugin.getResourceString("Preferences.ProfileSnippet.Import.extentions") }); //$NON-NLS-1$
			dialog.setFileName(IdePlugin.getResourceString("Preferences.ProfileSnippet.Export.filename")); //$NON-NLS-1$
	
			String path = dialog.open();
	
			if(path == null) {
				return;
			}
	
			// "snips" becomes "snips.xml". Only the two exact cases are checked, so "snips.Xml"
			// becomes "snips.Xml.xml".
			if (!(path.endsWith(".xml") || path.endsWith(".XML"))) { //$NON-NLS-1$ //$NON-NLS-2$
				path = path + ".xml"; //$NON-NLS-1$
			}
	
			File file = new File(path);
	
			// An existing file is overwritten only after SnippetTools confirms it; a refusal ends
			// the export without saving.
			if (file.exists()) {
				if (!snpTools.confirmOverwrite(file))
					return; // User asked not to overwrite.
			}
	
			try {
				snpTools.saveToFile(file, snippets);
			} catch (Exception e) {
				// Any failure while saving is printed and also shown to the user as an error
				// dialog with the exception text.
				e.printStackTrace();
				MessageDialog.openError(getShell(), IdePlugin.getResourceString("Preferences.ProfileSnippet.Export.title"), e.toString());
			}
		}
	}

	/**
	 * Displays the code associated with the snippet in the text field.
	 */
	public void setSnippetCode() {

		String code = ""; //$NON-NLS-1$

		// Get current selection items.
		String[] SnippetItem = snippetList.getSelection();

		// No items selected.
		if (SnippetItem.length < 1) {
			// An empty selection leaves the button states and the text exactly as they were.
			return;
		}

		// With several entries selected, the single-entry actions are disabled and no code is
		// shown.
		if (SnippetItem.length > 1) {
			copyButton.setEnabled(false);
			removeButton.setEnabled(false);
			updateButton.setEnabled(false);
			text.setText(""); //$NON-NLS-1$
		} else{
			copyButton.setEnabled(true);
			removeButton.setEnabled(true);
			updateButton.setEnabled(true);	
			
			String item = SnippetItem[0];
			String snpComm = item.substring(0, item.indexOf(" - ")); //$NON-NLS-1$			
			String snpName = item.substring(item.indexOf(" - ") + 3); //$NON-NLS-1$

	
			// The code is looked up from the plugin by the parsed command and name instead of
			// being stored in the list widget.
			ProfileSnippetEntry snp = IdePlugin.getDefault().getSnippet(snpComm, snpName);
			code = snp.getCode();
	
			text.setText(code);
		}	
	}

	/*
	 * @see IWorkbenchPreferencePage#init
	 */
	public void init(IWorkbench workbench) {
		// The page uses the plugin's general preference store, while the snippets themselves are
		// saved through setSnippetPreference.
		setPreferenceStore(IdePlugin.getDefault().getPreferenceStore());
	}

	/*
	 * @see PreferencePage#performOk()
	 */
	@Override
	public boolean performOk() {
		// The count comes from the widget, and getElementAt walks the viewer in display order, so
		// the saved array follows the sorted order rather than the insertion order.
		int num = snippetList.getItemCount();
		String[] snippetString = new String[num];

		for (int i = 0; i < num; i++) {
			ProfileSnippetEntry snp = (ProfileSnippetEntry) lViewer.getElementAt(i);
			snippetString[i] = snp.getData();
		}

		// Saves the whole list as an array holding one getData string per entry, in the order
		// built above.
		IdePlugin.getDefault().setSnippetPreference(snippetString);

		return super.performOk();
	}
}
