/*
 * Collects what is needed to create a new object file: a target workspace folder, an object type
 * picked from a list, an optional table name and an object name. Every text field and radio button
 * sends its edits to dialogChanged, which sets the error message and the page-complete flag.
 * handleSelectType resets the fields and turns on the table controls, the table-folder checkbox
 * and the DAT/G extension choice that the selected type needs. Table names can be checked against
 * a host listing, or picked from one, using a connection that getConnection opens on demand from
 * properties built from the selection. For the procedure, batch and trigger types the page offers
 * a follow-up page taken from the owning wizard, and the wizard reads the entries through the
 * public getters.
 */
package com.lanledor.profile.ide.wizards;

import com.lanledor.profile.ide.IdePlugin;
import com.lanledor.profile.ide.utils.DQObjectItem;
import com.lanledor.profile.ide.utils.DQObjectList;
import com.lanledor.profile.ide.utils.ProfileConnection;
import com.lanledor.profile.ide.utils.ProfileConnectionProp;
import com.lanledor.profile.ide.utils.TableContentProvider;
import com.lanledor.profile.ide.utils.TableEntry;
import com.lanledor.profile.ide.utils.TableLabelProvider;
import com.lanledor.studio.views.FidelityConsoleView;

import java.sql.Connection;
import java.util.ArrayList;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.ContainerSelectionDialog;

/**
 * Creates a wizard page that allows setting of a target resource
 * for the new file.
 */
public class NewFileWizardPage extends WizardPage {
	
	/**
	 * Set by handleSelectType to true when the type is procedure, batch or trigger, in any case.
	 * canFlipToNextPage needs it to offer Next.
	 */
	private boolean				specialType		= false;
	/**
	 * Text of the selected list row, set only by handleSelectType, so it stays null until a type
	 * is handled. getNextPage compares it case-sensitively.
	 */
	private String				typeName;
	private String				filename;
	private ISelection 			selection;
	/**
	 * getConnection asks this holder for a connection by environment name and has it set one up
	 * only when none comes back.
	 */
	private ProfileConnection	hostConnection;
	/**
	 * Runs the host lookups. After getList, its objectTableEntries holds the listed rows and its
	 * environmentName titles the lookup popup.
	 */
	private DQObjectList 		dqList 				= new DQObjectList();
	/**
	 * Supplies the type names and each type's extension, and decides per type whether the table
	 * field and the table folder apply.
	 */
	private DQObjectItem		objectItem 			= new DQObjectItem();
	private Label				lblTable;
	private Label				lblTypeDescription;	
	private Text				targetText;
	private Text				txtTable;
	private Text				txtObjectName;
	private Button				btnTableLookup;
	private Button				chkOpenFile;
	private Button				chkCreateFolder;
	private List				typeList;
	private Shell	 			shell;
	private GridData 			gridData;
	/**
	 * Starts as "AGR" and is replaced by the selected type's upper-cased extension each time
	 * handleSelectType runs.
	 */
	private String				objectExtension = "AGR";
	public String[] 			fileNames;
	private TableViewer 		fTableViewer;
	private String              objFileNames[];
	/**
	 * Result of the last table lookup, or null when no connection could be made. The popup's
	 * content provider and viewer input both read it.
	 */
	ArrayList 					obList = null;
	/**
	 * DAT and G radios. handleSelectType shows them only for the "data" type, and dialogChanged
	 * requires one of them only while both are visible.
	 */
	private Button datType;
	private Button gType;
	private Button dataTypeSelection;
	private Label dataLabel;
	private ProfileConnectionProp connProp;

	/**
	 * Constructor for NewFileWizardPage.
	 * @param selection
	 */
	public NewFileWizardPage(ISelection selection) {
		super("WizardPage"); //$NON-NLS-1$
		setTitle(IdePlugin.getResourceString("wizard.newFilePage.title")); //$NON-NLS-1$
		setDescription(IdePlugin.getResourceString("wizard.newFilePage.description")); //$NON-NLS-1$
		this.selection = selection;
		this.hostConnection = new ProfileConnection();
		connProp = new ProfileConnectionProp(selection);
	}

	/**
	 * @see IDialogPage#createControl(Composite)
	 */
	@SuppressWarnings("static-access")
	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NULL);
		GridLayout layout = new GridLayout();
		container.setLayout(layout);
		// Three-column grid: each row is a label, a field, and a button or an empty filler label.
		layout.numColumns = 3;
		layout.verticalSpacing = 9;

		Label label = new Label(container, SWT.RIGHT);
		label.setText("Target folder:");

		targetText = new Text(container, SWT.BORDER | SWT.SINGLE);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		targetText.setLayoutData(gd);
		// Each edit of the folder path revalidates the page at once.
		targetText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				dialogChanged();
			}
		});

		Button button = new Button(container, SWT.PUSH);
		button.setText("Browse...");
		button.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				handleBrowse();
			}
		});
		
		label = new Label(container, SWT.RIGHT);
		label.setText("Select type:");
		gridData = new GridData(GridData.VERTICAL_ALIGN_BEGINNING);
		label.setLayoutData(gridData);

		typeList = new List(container, SWT.SINGLE|SWT.BORDER|SWT.V_SCROLL|SWT.H_SCROLL);
		typeList.setItems(objectItem.getAllItemNames());
		gridData = new GridData();
		gridData.horizontalSpan = 2;
		gridData.widthHint = 100;
		gridData.heightHint = 100;
		typeList.setLayoutData(gridData);
		// Row 0 is selected up front, but handleSelectType runs only from initialize or a click.
		// Until then typeName stays null and objectExtension keeps "AGR".
		typeList.setSelection(0);
		typeList.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				handleSelectType();
			}
		});
		
		lblTable = new Label(container, SWT.RIGHT);
		lblTable.setText("Table:");
		lblTable .setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
		// The table row starts disabled, and handleSelectType enables it only for types where
		// getSecondCondition is true.
		lblTable.setEnabled(false);

		txtTable = new Text(container, SWT.BORDER | SWT.SINGLE);
		txtTable.setText("");
		
		gridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		txtTable.setLayoutData(gridData);
		txtTable.setEnabled(false);
		// dialogChanged requires a table name only while this field is enabled.
		txtTable.addModifyListener(new ModifyListener() {
		public void modifyText(ModifyEvent e) {
			dialogChanged();
		}});

		txtTable.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				// Upper-casing on focus loss fires the modify listener, so dialogChanged runs
				// again with the new text. A table the host doesn't know is kept only when the
				// user confirms it.
				txtTable.setText(txtTable.getText().toUpperCase());
				if (txtTable.getText().length() > 0 && !validateTableName())
					txtTable.setText("");
			}
		});

		btnTableLookup = new Button(container, SWT.PUSH);
		btnTableLookup.setText("...");
		btnTableLookup.setEnabled(false);
		btnTableLookup.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				// Disabled while a lookup is running so a second popup can't open. It is enabled
				// again by the popup's dispose listener or by the no-connection branch.
				btnTableLookup.setEnabled(false);
				// Wait cursor for the host query. The row-pick listener, the dispose listener or
				// the failure branch of handleSelectTable puts the arrow back.
				container.setCursor(container.getDisplay().getSystemCursor(SWT.CURSOR_WAIT));
				handleSelectTable(container);
			}
		});	

		lblTypeDescription = new Label(container, SWT.RIGHT);
		// Placeholder caption until a type is handled. handleSelectType then sets it to the type
		// name.
		lblTypeDescription.setText(objectItem.firstItem + ":");
		lblTypeDescription .setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));

		txtObjectName = new Text(container, SWT.BORDER | SWT.SINGLE);
		txtObjectName.setText("");
		
		gridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		txtObjectName.setLayoutData(gridData);
		txtObjectName.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				dialogChanged();
			}
		});

		// This filler takes the third cell of the object-name row and the next one the first cell
		// of a new row, so the checkbox lands in the middle column.
		new Label(container, SWT.RIGHT);
		new Label(container, SWT.RIGHT);

		chkCreateFolder = new Button(container, SWT.CHECK);
		chkCreateFolder.setText("Create table folder");
		chkCreateFolder.setSelection(false);
		// Disabled until a type that needs a table folder is selected.
		chkCreateFolder.setEnabled(false);
		
		new Label(container, SWT.RIGHT);
		new Label(container, SWT.RIGHT);

		chkOpenFile = new Button(container, SWT.CHECK);
		chkOpenFile.setText("Open file for editing when done");
		chkOpenFile.setSelection(true);
		
		new Label(container, SWT.RIGHT);
		
		dataLabel = new Label(container, SWT.RIGHT);
		dataLabel.setText("File extension:");
		Composite panel = new Composite(container, SWT.NONE);
		layout = new GridLayout();
		layout.numColumns = 2;
		panel.setLayout(layout);
		
		// The radios start hidden, so the extension check in dialogChanged is skipped until a
		// "data" type shows them.
		datType = new Button(panel, SWT.RADIO);
		datType.setText("DAT");
		datType.setSelection(false);
		datType.setVisible(false);
		datType.addSelectionListener(new SelectionListener(){
			public void widgetSelected(SelectionEvent e) {
				dialogChanged();
			}

			public void widgetDefaultSelected(SelectionEvent e) { 
			}
		});
		
		gType = new Button(panel, SWT.RADIO);
		gType.setText("G");
		gType.setSelection(false);
		gType.setVisible(false);
		gType.addSelectionListener(new SelectionListener(){
			public void widgetSelected(SelectionEvent e) {
				dialogChanged();
			}

			public void widgetDefaultSelected(SelectionEvent e) { 
			}
		});
		
		// initialize runs first so a folder taken from the selection, and the type derived from
		// it, are in place before the first validation sets the initial error message.
		initialize();
		dialogChanged();
		setControl(container);
	}
	
	protected void printResultInConsole(String output) {
		IWorkbenchWindow win;
		IWorkbenchPage page;
        FidelityConsoleView console;

		try {
            win = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
            page = win.getActivePage();
			// Looks for the console view in the active page. If it isn't open, showView opens it
			// and it is looked up again before the output is written.
			console = (FidelityConsoleView)page.findView("com.lanledor.studio.views.FidelityConsoleView"); //$NON-NLS-1$
			if (console != null) {
				console.setOutputText(output);
			}
			else {
				page.showView("com.lanledor.studio.views.FidelityConsoleView"); //$NON-NLS-1$
				console = (FidelityConsoleView)page.findView("com.lanledor.studio.views.FidelityConsoleView"); //$NON-NLS-1$
				console.setOutputText(output);
		      }
		} catch ( PartInitException ex ) { 
			ex.printStackTrace();
		} 	
	}

	/**
	 * Tests if the current workbench selection is a suitable
	 * container to use.
	 */
	
	private void initialize() {
		IStructuredSelection ssel;
		Object obj;
		String currentFolder;
		
		// Only a structured selection with exactly one element fills in the folder. An empty
		// selection, or one with several elements, leaves the page at its defaults.
		if (selection!=null
			&& !selection.isEmpty()
			&& selection instanceof IStructuredSelection) {

			ssel = (IStructuredSelection) selection;
			if (ssel.size() > 1)
				return;
			obj = ssel.getFirstElement();

			if (obj instanceof IResource) {
				IContainer container;
				// A selected file contributes its parent folder, so the target is always a
				// container.
				if (obj instanceof IContainer)
					container = (IContainer) obj;
				else
					container = ((IResource) obj).getParent();

				targetText.setText(container.getFullPath().toString());
				
				String currentPath = container.getFullPath().toString();
				// Takes the last path segment and turns underscores into spaces to match a type
				// name. For example, "/proj/Data_Item" gives "Data Item", and getListedItemIndex picks
				// the list row from it.
				currentFolder = currentPath.substring(currentPath.lastIndexOf('/') + 1);
				currentFolder = currentFolder.replace('_', ' ');
				
				initList(currentFolder);
			}
		}
	}
	
	/**
	 * Maps a folder name to a list row, scrolls it into view and runs handleSelectType so the
	 * dependent controls match that row. This also clears the table and object-name fields.
	 */
	private void initList(String currentFolder) {
		typeList.setSelection(objectItem.getListedItemIndex(currentFolder));
		typeList.showSelection();
		handleSelectType();
	}
	
	private void handleBrowse() {

		ContainerSelectionDialog dialog = new ContainerSelectionDialog(
				getShell(),
				ResourcesPlugin.getWorkspace().getRoot(),
				false,
				"Select new file container");              //$NON-NLS-1$
		if (dialog.open() == ContainerSelectionDialog.OK) {
			Object[] result = dialog.getResult();
			// Only a single chosen container replaces the path; its toString gives the workspace
			// path.
			if (result.length == 1) {
				targetText.setText(result[0].toString());
			}
		}
		
		// Runs whether or not the dialog was cancelled. The type is re-derived from the current
		// text: with no '/', lastIndexOf gives -1, so "reports" is used whole.
		String currentPath = targetText.getText();
		String currentFolder;

		currentFolder = currentPath.substring(currentPath.lastIndexOf('/') + 1);
		currentFolder = currentFolder.replace('_', ' ');
		
		initList(currentFolder);
	}

	private void handleSelectType() {
		
		// Both fields are cleared first, and each setText fires dialogChanged through the modify
		// listeners.
		this.txtTable.setText("");
		this.txtObjectName.setText("");
        int i = typeList.getSelectionIndex();
        
        this.typeName = typeList.getItem(i);
        
        // The match ignores case and decides whether Next is offered.
        if (typeName.equalsIgnoreCase("procedure") || typeName.equalsIgnoreCase("batch") 
        		|| typeName.equalsIgnoreCase("trigger")) {
        	specialType = true;
        }else {
        	specialType = false;
        }
        
		// Types that need a table folder get the checkbox enabled and ticked, and all others get
		// it disabled and cleared, so getTableFolderFlag is false for them.
		if (objectItem.isTableFolderNeeded(typeList.getItem(i))) {
			chkCreateFolder.setEnabled(true);
			chkCreateFolder.setSelection(true);
		}else {
			chkCreateFolder.setEnabled(false);
			chkCreateFolder.setSelection(false);
		}
		
		if (typeName.equalsIgnoreCase("data")) {
			dataLabel.setVisible(true);
			datType.setVisible(true);
			gType.setVisible(true);			
		}else {
			dataLabel.setVisible(false);
			datType.setVisible(false);
			gType.setVisible(false);
		}
		
		// Both branches set the caption to the type name and take the extension from the trimmed
		// name, upper-cased, so "agr" becomes "AGR". Only the table controls differ between them.
		if (objectItem.getSecondCondition(typeList.getItem(i))) {
			lblTable.setEnabled(true);
			txtTable.setEnabled(true);
			btnTableLookup.setEnabled(true);
			lblTypeDescription.setText(typeList.getItem(i));
			objectExtension = objectItem.getItemExtension(typeList.getItem(i).trim()).toUpperCase();
			txtObjectName.setText("");
		}else {
			lblTable.setEnabled(false);
			txtTable.setEnabled(false);
			btnTableLookup.setEnabled(false);
			lblTypeDescription.setText(typeList.getItem(i));
			objectExtension = objectItem.getItemExtension(typeList.getItem(i).trim()).toUpperCase();
			txtObjectName.setText("");
		}
	
	}
	
	/**
	 * Returns true when the host lists the upper-cased name. If the name is not found, or there is
	 * no connection, the user's answer to a confirm dialog is the result, and the focus-lost
	 * handler clears the field on false.
	 */
	private boolean validateTableName() {
		Connection cn = getConnection();
		
		if (cn != null) {
			this.dqList.getTable(cn, txtTable.getText().toUpperCase(), "Table", "");
		}
		
		if (cn != null) {
			if (!this.dqList.getTable(cn, txtTable.getText().toUpperCase(), "Table", "")) {
				return MessageDialog.openConfirm(
						this.getShell(),
						IdePlugin.getResourceString("wizard.newFilePage.noTable.title"), 
						IdePlugin.getResourceString("wizard.newFilePage.noTable.msg"));
			}else {
				return true;
			}			
		}else {
			return MessageDialog.openConfirm(
					this.getShell(),
					IdePlugin.getResourceString("wizard.newFilePage.noConnection.title"), 
					 IdePlugin.getResourceString("wizard.newFilePage.noValidation.msg"));
		}
	}
	
	/**
	 * A null list means getConnection found no connection. Then a warning is shown, the title is
	 * sent to the console, and the button and cursor are restored right away.
	 */
	private void handleSelectTable(Composite container) {
		obList = getTableList();	
		if (obList != null) {
			// The popup is a modeless child shell, so this method returns once it is open and the
			// pick arrives later through the listeners.
			shell = new Shell(this.getShell());
			shell.setSize(375, 350);
			shell.setLayout(new FillLayout());
			shell.setText(dqList.environmentName + " - Table"); //$NON-NLS-1$
			final Table table = new Table(shell, SWT.FULL_SELECTION | SWT.BORDER);
			GridData data = new GridData(GridData.GRAB_HORIZONTAL);
			data.widthHint = convertWidthInCharsToPixels(3);
			data.heightHint = convertHeightInCharsToPixels(10);
			table.setLayoutData(data);
			table.setHeaderVisible(true);
			table.setLinesVisible(true);
			table.setVisible(true);
			TableLayout tableLayout = new TableLayout();
			table.setLayout(tableLayout);

			TableColumn column1 = new TableColumn(table, SWT.NONE);
			column1.setText("Name"); //$NON-NLS-1$
			column1.setWidth(100);
			TableColumn column2 = new TableColumn(table, SWT.NONE);
			column2.setText("Description"); //$NON-NLS-1$
			column2.setWidth(250);

			// Opened before the viewer listens: a row selected as the table takes the focus is no pick
			shell.open();
			fTableViewer = new TableViewer(table);
			fTableViewer.setLabelProvider(new TableLabelProvider());
			fTableViewer.setContentProvider(new TableContentProvider(obList));
			fTableViewer.setInput(obList.toArray(new TableEntry[obList.size()]));
			fTableViewer.addSelectionChangedListener(new ISelectionChangedListener(){
				public void selectionChanged(SelectionChangedEvent e) {
					IStructuredSelection selection = (IStructuredSelection) fTableViewer.getSelection();
					// Writing the picked name fires dialogChanged. Closing the shell then fires
					// the dispose listener, which re-enables the lookup button.
					TableEntry tableEntry = (TableEntry) selection.getFirstElement();
					txtTable.setText(tableEntry.getName());
					shell.close();
					container.setCursor(container.getDisplay().getSystemCursor(SWT.CURSOR_ARROW));
				}	
			});

			// Dispose also covers closing the popup without a pick, so the button and cursor come
			// back either way.
			shell.addDisposeListener(new DisposeListener(){
				public void widgetDisposed(DisposeEvent e) {
					btnTableLookup.setEnabled(true);
					container.setCursor(container.getDisplay().getSystemCursor(SWT.CURSOR_ARROW));
				}	
			});

		}else {
			MessageDialog.openWarning(
					this.getShell(),
					IdePlugin.getResourceString("wizard.newFilePage.noConnection.title"), 
					IdePlugin.getResourceString("wizard.newFilePage.noConnection.msg"));
			printResultInConsole(IdePlugin.getResourceString("wizard.newFilePage.noConnection.title"));
			btnTableLookup.setEnabled(true);
			container.setCursor(container.getDisplay().getSystemCursor(SWT.CURSOR_ARROW));
		}
	}
	
	/**
	 * Passes the current table text, upper-cased, with the kind "Table" to the lookup and returns
	 * the entries it leaves in objectTableEntries. Returns null when there is no connection.
	 */
	private ArrayList getTableList() {
		ArrayList obList = null;
		Connection cn = getConnection();
		
		if (cn != null) {
			this.dqList.getList(cn, txtTable.getText().toUpperCase(), "Table", "");
			obList = dqList.objectTableEntries;
		}
		
		return obList;
	}
	
	private Connection getConnection() {
		// Connection settings are read again on every call. They are used only when the holder has
		// no connection for this environment yet.
		String env = connProp.getEnv();
		String userID = connProp.getUserID();
		String pwd = connProp.getPwd();
		String server = connProp.getServer();
		String port = connProp.getPort();
		String ibsServer = connProp.getIbsServer();
		Connection cn = hostConnection.getConnection(env);
		if (cn == null) {
			hostConnection.setConnection(env, userID, pwd, server, port, ibsServer);				
			// Can still be null after setup, and callers take null as no connection.
			cn = hostConnection.getConnection(env);
		}

		return cn;
	}
	
	/**
	 * Checks that the required fields are filled in and updates the page status.
	 */
	private void dialogChanged() {
		// Checks run in order and the first failure wins: folder, then table (only if enabled),
		// then object name, then extension (only if the radios are visible). With both the folder
		// and the name empty, only the folder message appears.
		String txtTarget = this.getContainerName();
		
		if (txtTarget.length() == 0) {
			updateStatus("File container must be specified");
			return;
		}
		if (txtTable.isEnabled() && txtTable.getText().trim().length() == 0 ) {
			updateStatus("Table name must be specified");
			return;
		}
		if (txtObjectName.getText().trim().length() == 0) {
			updateStatus("File name must be specified");
			return;
		}
		if (datType.isVisible() && gType.isVisible() && !datType.getSelection() && !gType.getSelection() )  {
			updateStatus("File Extendion must be specified");
			return;
		}
		updateStatus(null);
	}

	private void updateStatus(String message) {
		setErrorMessage(message);
		// A null message is the one case that marks the page complete.
		setPageComplete(message == null);
	}
	
	public String getContainerName() {
		return targetText.getText();
	}

	public String getFileName() {
		// Trimmed and upper-cased, so " cust " becomes "CUST".
		return txtObjectName.getText().trim().toUpperCase();
	}
	
	public String getFolderName() {
		String str = "";
		
	    // For the exact type "Table" the folder is the object name in lower case. For every other
	    // type it is the table name in lower case, so "CUSTOMER" gives "customer", and an empty
	    // table gives "".
	    if(typeList.getItem(typeList.getSelectionIndex()).equals("Table")) {
			str = txtObjectName.getText().trim().toLowerCase();
		}else {
			str = txtTable.getText().toLowerCase();
		}
		
		return str;
	}

	public String[] getFileNames() {
		return objFileNames;
	}

	public boolean getOpenFileFlag() {
		return chkOpenFile.getSelection();
	}

	public boolean getTableFolderFlag() {
		return chkCreateFolder.getSelection();
	}

	@SuppressWarnings("static-access")
	public void showSelectionTable(String envName, ArrayList obList, Composite container) {
		String tableName = new String("");
		shell = new Shell(this.getShell());
		shell.setSize(375, 350);
		shell.setLayout(new FillLayout());
		shell.setText(envName + " - " + typeList.getItem(typeList.getSelectionIndex()) + " " + tableName); //$NON-NLS-1$
		
		
		final Table table = new Table(shell, SWT.FULL_SELECTION | SWT.BORDER);
		GridData data = new GridData(GridData.GRAB_HORIZONTAL);
		data.widthHint = convertWidthInCharsToPixels(3);
		data.heightHint = convertHeightInCharsToPixels(10);
		table.setLayoutData(data);
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		table.setVisible(true);
		TableLayout tableLayout = new TableLayout();
		table.setLayout(tableLayout);
		TableColumn column1 = new TableColumn(table, SWT.NONE);
		column1.setText("Name"); //$NON-NLS-1$
		column1.setWidth(100);
		TableColumn column2 = new TableColumn(table, SWT.NONE);
		column2.setText("Description"); //$NON-NLS-1$
		column2.setWidth(250);
		// Opened before the viewer listens: a row selected as the table takes the focus is no pick
		shell.open();
		fTableViewer = new TableViewer(table);
		fTableViewer.setLabelProvider(new TableLabelProvider());
		fTableViewer.setContentProvider(new TableContentProvider(obList));
		fTableViewer.setInput(obList.toArray(new TableEntry[obList.size()]));
		fTableViewer.addSelectionChangedListener(new ISelectionChangedListener(){
			public void selectionChanged(SelectionChangedEvent e) {
				IStructuredSelection selection = (IStructuredSelection) fTableViewer.getSelection();
				TableEntry tableEntry = (TableEntry) selection.getFirstElement();
				txtObjectName.setText(tableEntry.getName());
				shell.close();
			    container.setCursor(container.getDisplay().getSystemCursor(SWT.CURSOR_ARROW));
			
			}	
		});
		shell.addDisposeListener(new DisposeListener(){
			public void widgetDisposed(DisposeEvent e) {
		    	container.setCursor(container.getDisplay().getSystemCursor(SWT.CURSOR_ARROW));
			}	
		});
		
	}
	
	public boolean canFlipToNextPage(){		
		// Next is offered only for a complete page whose type is procedure, batch or trigger.
		if (isPageComplete() && isSpecialType())
			return true;		
		return false;
	}
	
	public IWizardPage getNextPage() {	
		// Records the object name each time the wizard asks for the next page.
		filename = txtObjectName.getText();
		if (typeName.equals("Procedure")) {
			NewProcedureFilePage page = ((NewFileWizard) getWizard()).getNewProcedureFilePage();
			// onEnterPage runs on each request, before the follow-up page is returned.
			page.onEnterPage();
			return page;
		}else if (typeName.equals("Batch")) {
			NewBatchFilePage page = ((NewFileWizard) getWizard()).getNewBatchFilePage();
			page.onEnterPage();
			return page;
		}else if (typeName.equals("Trigger")) {
			NewTriggerFilePage page = ((NewFileWizard) getWizard()).getNewTriggerFilePage();
			page.onEnterPage();
			return page;
		}
		
		// Any other type name, including one that matched specialType only when ignoring case, has
		// no follow-up page.
		return null;
	}

	public boolean isSpecialType() {
		return specialType;
	}
	
	public boolean isCreateFolderChecked(){
		return this.chkCreateFolder.getSelection();
	}
	
	public boolean isOpenFileChecked(){
		return this.chkOpenFile.getSelection();
	}
	
	public String getTargetText(){
		return this.targetText.getText();
	}
	
	public String getTxtObjectName(){
		return this.txtObjectName.getText();
	}
	
	public String getTxtTable(){
		return this.txtTable.getText();
	}
	
	public String getTypeName() {
		return typeName;
	}
	
	public String getDataTypeExtension() {
		// "G" is returned whenever DAT isn't selected, including when neither radio is chosen or
		// the type isn't "data".
		if(datType.getSelection()){
			return "DAT";
		}
		return "G";
	}

}
