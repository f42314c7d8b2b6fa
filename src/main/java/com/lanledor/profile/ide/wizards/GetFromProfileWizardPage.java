/*
 * A wizard page that lets the user choose a workspace target folder, an object type and an object
 * name, plus a table name for types that belong to a table, and then fetches that object's source
 * code over a database connection. createControl builds the form and wires its listeners.
 * handleSelectType switches fields and checkboxes on or off for the chosen type, and the "..."
 * buttons open pop-up lists that write the picked name back into a text field. The owning wizard
 * calls doGetFromProfile after createControl; it fills fileNames and objFileNames, so getFileNames
 * has data only after that call. Each server call first asks hostConnection for a cached
 * connection per environment and opens one from connProp settings only when none exists.
 */
package com.lanledor.profile.ide.wizards;

import com.lanledor.profile.ide.IdePlugin;
import com.lanledor.profile.ide.utils.DQAuthorizationGet;
import com.lanledor.profile.ide.utils.DQAuthorizationList;
import com.lanledor.profile.ide.utils.DQObjectGet;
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
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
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
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.ContainerSelectionDialog;

/**
 * The wizard page is only used to select the resource container and name
 * of the file to get object code
 */

public class GetFromProfileWizardPage extends WizardPage {
	
	/**
	 * The workbench selection given to the constructor; initialize reads it to prefill the target
	 * folder and the type.
	 */
	private ISelection selection;
	/**
	 * Caches connections by environment name. Callers ask getConnection first and call
	 * setConnection only when it returns null.
	 */
	private ProfileConnection hostConnection;
	// object types and list
	private DQObjectList dqList = new DQObjectList();
	/**
	 * Supplies the type names, extensions and per-type rules used below: whether a type needs a
	 * table (getSecondCondition) and whether it needs a table folder. It covers every list entry
	 * except "Authorization".
	 */
	private DQObjectItem objectItem = new DQObjectItem();
	/**
	 * Created anew by each non-authorization get. doGetAColumn then reuses this same instance,
	 * overwriting its type and name for each column.
	 */
	private DQObjectGet dqObject;
	
	private Label lblTable;
	private Label lblTypeDescription;
	private Text containerText;
	private Text txtTable;
	private Text txtObjectField;
	private Button btnTableLookup;
	private Button btnObjectLookup;
	/**
	 * handleSelectType sets these checkboxes and the wizard reads them through the getters.
	 * getColumeCheckbox also decides in doGetFromProfile whether a table's columns are fetched.
	 */
	private Button openFileCheckbox, getColumeCheckbox, getTableFolderCheckbox;
	/**
	 * Holds objectItem's type names followed by "Authorization". Most handlers read the type with
	 * getItem(getSelectionIndex()), so the list must always keep one entry selected.
	 */
	private List lstTypeSelector;
	private Shell shell;
	// GridData
	private GridData gridData;
	
	private String objectExtension = "AGR";
	
	/**
	 * Parallel to the array that doGetFromProfile returns. Index 0 names the main object and
	 * indexes 1 and up name the fetched columns.
	 */
	public String[] fileNames;
	/**
	 * Shared by every pop-up list and replaced each time one opens. The selection listeners read
	 * this field rather than a local, so they act on the most recently opened pop-up.
	 */
	private TableViewer fTableViewer;
	/**
	 * File names reported by the server, aligned with fileNames. An entry stays null when its
	 * column was skipped or its fetch failed.
	 */
	private String[] objFileNames;
	
	// Get authorization object
	private DQAuthorizationList authList = new DQAuthorizationList();
	/**
	 * Recreated on each authorization get, in doGetFromProfile.
	 */
	private DQAuthorizationGet authObj;
	
	// read and save connection information
	private ProfileConnectionProp connProp;
	
	/**
	 * Constructor for GetFromProfileWizardPage.
	 * @param selection
	 */
	public GetFromProfileWizardPage(ISelection selection) {
		// The title and description come from plugin resource strings. Connection settings are
		// read through connProp, which is built from the same selection.
		super("WizardPage");
		setTitle(IdePlugin.getResourceString("wizard.getFilePage.title"));
		setDescription(IdePlugin.getResourceString("wizard.getFilePage.description"));
		this.selection = selection;
		hostConnection=new ProfileConnection();
		connProp = new ProfileConnectionProp(selection);
	}
	
	/**
	 * @see IDialogPage#createControl(Composite)
	 */
	public void createControl(Composite parent) {
		// The three-column grid fills its cells row by row, so each "line" below must add exactly
		// three cells. The empty labels further down are padding that keeps the checkboxes in the
		// middle column.
		Composite container = new Composite(parent, SWT.NULL);
		GridLayout layout = new GridLayout();
		container.setLayout(layout);
		layout.numColumns = 3;
		layout.verticalSpacing = 9;
		// line one - target container
		Label label = new Label(container, SWT.RIGHT);
		label.setText("Target folder:");
		
		containerText = new Text(container, SWT.BORDER | SWT.SINGLE);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		containerText.setLayoutData(gd);
		// Every edit of the target folder rechecks whether the page is complete.
		containerText.addModifyListener(new ModifyListener() {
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
		
		// line two - type selection list
		label = new Label(container, SWT.RIGHT);
		label.setText("Select type:");
		gridData = new GridData(GridData.VERTICAL_ALIGN_BEGINNING);
		label.setLayoutData(gridData);
		
		lstTypeSelector = new List(container, SWT.SINGLE | SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER);
		// "Authorization" is appended after objectItem's names, so its index equals the number of
		// those names.
		lstTypeSelector.setItems(objectItem.getAllItemNames());
		lstTypeSelector.add("Authorization");
		gridData = new GridData();
		gridData.horizontalSpan = 2;
		gridData.widthHint = 100;
		gridData.heightHint = 100;
		lstTypeSelector.setLayoutData(gridData);
		// Selecting index 0 up front keeps getSelectionIndex from returning -1 before the user
		// clicks, which the handlers would otherwise pass to getItem.
		lstTypeSelector.setSelection(0);
		lstTypeSelector.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				handleSelectType();
			}
		});
		
		//line three table filed
		lblTable = new Label(container, SWT.RIGHT);
		lblTable.setText("Table:"); //$NON-NLS-1$
		lblTable.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
		lblTable.setEnabled(false);
		
		txtTable = new Text(container, SWT.BORDER | SWT.SINGLE);
		txtTable.setText(""); //$NON-NLS-1$
		gridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		txtTable.setLayoutData(gridData);
		txtTable.setEnabled(false);
		
		btnTableLookup = new Button(container, SWT.PUSH);
		btnTableLookup.setText("..."); //$NON-NLS-1$
		btnTableLookup.setEnabled(false);
		
		btnTableLookup.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent event) {
				// The button is disabled and a wait cursor shown before the lookup.
				// handleSelectTable, or the pop-up's dispose listener, enables it again and
				// restores the arrow cursor.
				btnTableLookup.setEnabled(false);
				container.setCursor( container.getDisplay().getSystemCursor(SWT.CURSOR_WAIT));
				handleSelectTable(container);
			}
		});
		//line four object field
		lblTypeDescription = new Label(container, SWT.RIGHT);
		// This starts as objectItem.firstItem; handleSelectType later replaces it with the
		// selected type's name.
		String objDes = objectItem.firstItem;
		lblTypeDescription.setText(objDes + ":"); //$NON-NLS-1$
		lblTypeDescription.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
		
		txtObjectField = new Text(container, SWT.BORDER | SWT.SINGLE);
		txtObjectField.setText(""); //$NON-NLS-1$
		gridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		txtObjectField.setLayoutData(gridData);
		txtObjectField.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				dialogChanged();
			}
		});
		// button
		btnObjectLookup = new Button(container, SWT.PUSH);
		btnObjectLookup.setText("..."); //$NON-NLS-1$
		
		btnObjectLookup.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent event) {
				// For a type that needs a table, an object lookup is refused while the table field
				// is empty, because the lookup filters by that table.
				if (objectItem.getSecondCondition(lstTypeSelector.getItem(lstTypeSelector.getSelectionIndex())) && (txtTable.getText().compareTo("") == 0)){
					MessageDialog.openWarning(getShell(), "Warning", "Table can not be empty!");
				}
				else{
					// The same lock as the table lookup; handleSelectObject or
					// showSelectionTable's dispose listener releases it.
					btnObjectLookup.setEnabled(false);
					container.setCursor( container.getDisplay().getSystemCursor(SWT.CURSOR_WAIT));						
					handleSelectObject(container);
				}
			}
		});
		// line five - table folder checkbox
		
		label = new Label(container, SWT.RIGHT);
		// Line five places an empty label in column one and this checkbox in column two.
		getTableFolderCheckbox = new Button(container, SWT.CHECK);
		getTableFolderCheckbox.setText("Create table folder");
		getTableFolderCheckbox.setSelection(false);	
		getTableFolderCheckbox.setEnabled(false);
		
		// line six - get columns checkbox
		label = new Label(container, SWT.RIGHT);
		// The first label fills column three of line five and the second fills column one of line
		// six.
		label = new Label(container, SWT.RIGHT);
		getColumeCheckbox = new Button(container, SWT.CHECK);
		getColumeCheckbox.setText("Get columns");
		getColumeCheckbox.setSelection(false);	
		getColumeCheckbox.setEnabled(false);
		
		// These fill column three of line six and column one of line seven, so the open-file
		// checkbox also lands in the middle column.
		label = new Label(container, SWT.RIGHT);
		label = new Label(container, SWT.RIGHT);
		
		// line seven - Open file checkbox
		openFileCheckbox = new Button(container, SWT.CHECK);
		openFileCheckbox.setText("Open file for editing when done");
		openFileCheckbox.setSelection(false);		
		openFileCheckbox.setEnabled(false);
		
		// initialize may change the selected type from the workbench selection. dialogChanged then
		// sets the first error message, so the page starts incomplete until both a folder and a
		// name are given.
		initialize();
		dialogChanged();
		setControl(container);
	}
	
	/**
	 * Get the file name and start to get object code from Profile
	 */
	
	public String[] doGetFromProfile(){
		// Stays empty on any failure, so the caller gets a zero-length array. fileNames and
		// objFileNames keep their previous contents in that case.
		String[] results = new String[0];
		// get information of the host
		String env = connProp.getEnv();
		String userID = connProp.getUserID();
		String pwd = connProp.getPwd();
		String server = connProp.getServer();
		String port = connProp.getPort();
		String ibsServer = connProp.getIbsServer();
		
		// A cached connection is reused; otherwise one is opened from the project settings and
		// fetched again. A null after that counts as a failed connection.
		Connection cn = hostConnection.getConnection(env);
		if (cn == null) {
			hostConnection.setConnection(env, userID,pwd,server,port,ibsServer);
			cn = hostConnection.getConnection(env); 	
		}
		if (cn != null) {
			// Authorization objects use a separate fetcher and naming scheme from all other types.
			if (lstTypeSelector.getItem(lstTypeSelector.getSelectionIndex()).equalsIgnoreCase("Authorization")){
				// get an authorization
				authObj = new DQAuthorizationGet();
				String ret = authObj.getCode(cn, txtObjectField.getText().toUpperCase());
				// A non-empty return counts as the code. An empty return is shown as the failure
				// text, so the warning then ends in an empty reason.
				if( ret.length() > 0) {
					results = new String[1];
					results[0] = ret;
					fileNames = new String[1];
					objFileNames = new String[1];
					fileNames[0] = txtObjectField.getText().toUpperCase();
					// The object file name is the upper-cased name plus the extension authList
					// gives for it.
					objFileNames[0] = fileNames[0] + authList.getExtenstion(fileNames[0]);
					printResultInConsole("OK!");
				}
				else {
					MessageDialog.openWarning(getShell(), "Warning!", "Get "+
							txtObjectField.getText().toUpperCase()+"-"+lstTypeSelector.getItem(lstTypeSelector.getSelectionIndex()) + " failed - " + ret);
					printResultInConsole(ret);
				} 
			}else {
				// for other object type
				dqObject = new DQObjectGet();
				dqObject.dqObjectType = lstTypeSelector.getItem(lstTypeSelector.getSelectionIndex());
				// "lookup doc" is tested first, so it always uses the bare object name, even if
				// objectItem marks it as needing a table.
				if (dqObject.dqObjectType.equalsIgnoreCase("lookup doc")){
					dqObject.dqObjectName = txtObjectField.getText().toUpperCase();
				}
				else if (objectItem.getSecondCondition(lstTypeSelector.getItem(lstTypeSelector.getSelectionIndex()))){
					// Table-bound types are fetched as TABLE-OBJECT. For example, table "acct" and
					// object "bal" give "ACCT-BAL".
					dqObject.dqObjectName = txtTable.getText().toUpperCase()+"-"+txtObjectField.getText().toUpperCase();
				}
				else {
					dqObject.dqObjectName = txtObjectField.getText().toUpperCase();
				}
				// start get object
				String ret = dqObject.getCode(cn);
				if (dqObject.getCodeOK){
					// only a table with the columns option gets its columns too
					if (!(dqObject.dqObjectType.equalsIgnoreCase("Table") && getColumeCheckbox.getSelection())){
						results = new String[1];
						results[0] = dqObject.sourceCode;
						fileNames = new String[1];
						objFileNames = new String[1];
						fileNames[0] = getFileName();
						objFileNames[0] = dqObject.fileName;
						printResultInConsole("OK!");
					}
					else {
						// list from Column
						DQObjectList dqList = new DQObjectList();
						// Lists the "Column" objects whose table is the name in the object field,
						// which for type "Table" is the table itself.
						dqList.getList(cn, "","Column", txtObjectField.getText().toUpperCase());
						ArrayList objectColumns = dqList.objectNames;
						int size = objectColumns.size();
						// Slot 0 holds the table and slots 1 to size hold its columns. For
						// example, a table with 2 columns gives arrays of length 3.
						results = new String[size +1];
						fileNames = new String[size +1];
						objFileNames = new String[size +1];
						String[] arrobjectColumns = new String[size];
						for (int i = 0; i < size; i++) {
							arrobjectColumns[i] = (String) objectColumns.get(i);
						}
						// fill results
						results[0] = dqObject.sourceCode;
						fileNames[0] = getFileName();
						objFileNames[0] = dqObject.fileName;
						for (int i=1; i < size+1; i++) {
							// Each column file is TABLE-COLUMN.COL. The text before the first "."
							// is the object name passed to doGetAColumn, which fills
							// objFileNames[i] itself.
							fileNames[i]= txtObjectField.getText().toUpperCase()+"-"+arrobjectColumns[i-1]+".COL";
							results[i] = doGetAColumn(fileNames[i].substring(0,fileNames[i].indexOf(".")), i, env);
						}
					}// end else					
				}// end if - get object succeeded
				else {
					MessageDialog.openWarning(getShell(), "Warning!", "Get "+
							dqObject.dqObjectType+"-"+dqObject.dqObjectName + " failed - " + ret);
					printResultInConsole(ret);
				}
			}// else for non auth
		} // if conn is good
		else {
			// The connection's own message is placed directly in front of the advice text.
			MessageDialog.openWarning(getShell(), "Connection Failed",
					hostConnection.returnMessage +
					"Check settings in the project properties page");
			printResultInConsole("Server cannot be connected!");
		}
		return results;
	}
	
	/**
	 * Fetches one column's code for slot i of the arrays built by doGetFromProfile, reusing its
	 * dqObject, so it only works after that method has created the arrays and the object. A name
	 * containing "*", "$" or a double quote is skipped without contacting the server: its file
	 * name slot becomes null and empty code is returned. On a failed fetch the slot keeps its null
	 * and the empty string is returned.
	 */
	private String doGetAColumn(String fileName, int i, String env) {
		String columnCode = "";
		if((fileName.indexOf("*") != -1) || (fileName.indexOf("$") != -1) || (fileName.indexOf("\"") != -1)){
			objFileNames[i] = null;
			return columnCode;
		}
		// No setConnection here: the method relies on the connection doGetFromProfile just used,
		// and it only warns if that connection is gone.
		Connection cn = hostConnection.getConnection(env);
		if (cn != null){
			dqObject.dqObjectType = "Column";
			dqObject.dqObjectName = fileName;
			String ret = dqObject.getCode(cn);
			if (dqObject.getCodeOK){
				columnCode = dqObject.sourceCode; 
				printResultInConsole("Get '" + dqObject.dqObjectName+"' from Profile is done!");
				objFileNames[i] = dqObject.fileName;
			}
			else {
				printResultInConsole(ret);
			}
		}
		else {
			MessageDialog.openWarning(getShell(), "Warning!","Server cannot be connected!");
			printResultInConsole("Server cannot be connected!");
		}
		
		return columnCode;
	}
	
	/**
	 * Returns false whatever the columns checkbox shows; that checkbox takes effect inside
	 * doGetFromProfile instead.
	 */
	public boolean getGetColumnsFlag(){
		return false;
	}
	/**
	 * Writes a line to the console view of the active workbench page. If the view isn't open yet,
	 * showView opens it and it is looked up again.
	 */
	protected void printResultInConsole(String output){
		try {
			IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
			
		 org.eclipse.ui.IViewPart console =  page.findView("com.lanledor.studio.views.FidelityConsoleView");
		
		 if (console != null) {
			 ((FidelityConsoleView) console).setOutputText(output);
			}
			else {
				page.showView("com.lanledor.studio.views.FidelityConsoleView");
				console =  page.findView("com.lanledor.studio.views.FidelityConsoleView");
				((FidelityConsoleView) console).setOutputText(output);
			}
		} catch (PartInitException ex) {
			// Only PartInitException is caught. The message is then lost and the trace goes to
			// standard error.
			ex.printStackTrace();
		}
	}
	
	/**
	 * Tests if the current workbench selection is a suitable
	 * container to use.
	 */
	
	private void initialize() {
		// Only a single selected workspace resource prefills the page. Empty, multiple or
		// non-resource selections leave the folder blank and type index 0 selected.
		if (selection!=null && !selection.isEmpty()
				&& selection instanceof IStructuredSelection) {
			IStructuredSelection ssel = (IStructuredSelection) selection;
			if (ssel.size() > 1)
				return;
			Object obj = ssel.getFirstElement();
			if (obj instanceof IResource) {
				IContainer container;
				// A selected file resolves to its parent folder, so the target is always a
				// container.
				if (obj instanceof IContainer)
					container = (IContainer) obj;
				else
					container = ((IResource) obj).getParent();
				containerText.setText(container.getFullPath().toString());
				String currentPath = container.getFullPath().toString();
				// The last path segment, with underscores turned into spaces, is treated as a type
				// name. For example, "/proj/my_type" gives "my type".
				String currentFolder = currentPath.substring(currentPath.lastIndexOf('/')+ 1); 
				currentFolder = currentFolder.replace('_',' ');
				initList(currentFolder);
			}
		}
	}
	
	/**
	 * Selects the type whose listed name matches the folder name, as mapped by getListedItemIndex,
	 * and then applies handleSelectType so the fields match that type.
	 */
	private void initList(String currentFolder)
	{
		//initialize type selector list
		lstTypeSelector.setSelection(objectItem.getListedItemIndex(currentFolder));
		lstTypeSelector.showSelection();
		handleSelectType();
		
	}
	
	private void handleBrowse() {
		ContainerSelectionDialog dialog = new ContainerSelectionDialog(
				getShell(),
				ResourcesPlugin.getWorkspace().getRoot(),
				false,
				"Select new file container");
		// Only a single chosen container replaces the folder text; its path string is used as is.
		if (dialog.open() == ContainerSelectionDialog.OK) {
			Object[] result = dialog.getResult();
			if (result.length == 1) {
				containerText.setText(result[0].toString());
			}
		}
		// retrieve the selected folder name and init the list
		String currentPath = containerText.getText();
		// This runs even when the dialog was cancelled, using whatever folder text is present.
		// With no "/" the whole text is taken, because lastIndexOf returns -1 and -1 + 1 = 0.
		String currentFolder = currentPath.substring(currentPath.lastIndexOf('/')+ 1); 
		currentFolder = currentFolder.replace('_',' ');
		initList(currentFolder);
	}
	
	/**
	 * Clearing both fields fires the object field's modify listener, which marks the page
	 * incomplete until a new name is given.
	 */
	private void handleSelectType() {
		// reset fields
		txtTable.setText("");
		txtObjectField.setText("");
		// retrieve data
		int i = lstTypeSelector.getSelectionIndex();
		
		// Types that need a table folder turn off "open file". Only "Table" also gets "Get
		// columns", enabled and ticked. Every other type gets "open file" ticked and both
		// folder-related boxes cleared and disabled.
		if(objectItem.isTableFolderNeeded(lstTypeSelector.getItem(i))){
			openFileCheckbox.setSelection(false);
			openFileCheckbox.setEnabled(false);
			if (lstTypeSelector.getItem(lstTypeSelector.getSelectionIndex()).equals("Table")){
				getColumeCheckbox.setEnabled(true);
				getColumeCheckbox.setSelection(true);
			}
			else{
				getColumeCheckbox.setEnabled(false);
				getColumeCheckbox.setSelection(false);
			}
			getTableFolderCheckbox.setEnabled(true);
			getTableFolderCheckbox.setSelection(true);
		}
		else{
			openFileCheckbox.setSelection(true);
			openFileCheckbox.setEnabled(true);
			getColumeCheckbox.setSelection(false);	
			getColumeCheckbox.setEnabled(false);
			getTableFolderCheckbox.setEnabled(false);
			getTableFolderCheckbox.setSelection(false);
		}
		// types that belong to a table need the table field
		if(objectItem.getSecondCondition(lstTypeSelector.getItem(i)) ){
			lblTable.setEnabled(true);
			txtTable.setEnabled(true);
			btnTableLookup.setEnabled(true);
			btnObjectLookup.setEnabled(true);
			// set extension
			lblTypeDescription.setText(lstTypeSelector.getItem(i));
			objectExtension = objectItem.getItemExtension(lstTypeSelector.getItem(i).trim()).toUpperCase();
			txtObjectField.setText("");
			
		}
		else {
			lblTable.setEnabled(false);
			txtTable.setEnabled(false);
			btnTableLookup.setEnabled(false);
			btnObjectLookup.setEnabled(true);
			// set extension
			lblTypeDescription.setText(lstTypeSelector.getItem(i));
			objectExtension = objectItem.getItemExtension(lstTypeSelector.getItem(i).trim()).toUpperCase();
			txtObjectField.setText("");
		}
	}
	
	/**
	 * Lists tables whose names match the table field and shows them in a pop-up window owned by
	 * the wizard's shell. Picking a row writes its name into the table field and closes the
	 * pop-up. Closing it in any way fires the dispose listener, which releases the lookup button
	 * locked by its caller.
	 */
	private void handleSelectTable(final Composite container) {
		// get information of the host
		String env = connProp.getEnv();
		String userID = connProp.getUserID();
		String pwd = connProp.getPwd();
		String server = connProp.getServer();
		String port = connProp.getPort();
		String ibsServer = connProp.getIbsServer();
		// try to get connection
		Connection cn = hostConnection.getConnection(env);
		if (cn == null) {
			hostConnection.setConnection(env, userID,pwd,server,port,ibsServer);
			cn = hostConnection.getConnection(env); 	
		}
		if (cn != null) {
			// try to fill in the lables in the list box
			dqList.getList(cn, txtTable.getText().toUpperCase(),"Table","");
			ArrayList obList = dqList.objectTableEntries;
			shell = new Shell(getShell());
			shell.setSize(375, 350);
			shell.setLayout (new FillLayout());
			shell.setText(dqList.environmentName + " - Table");
			final Table table = new Table(shell, SWT.FULL_SELECTION|SWT.BORDER);
			GridData data= new GridData(GridData.GRAB_HORIZONTAL);
			data.widthHint = convertWidthInCharsToPixels(3);
			data.heightHint = convertHeightInCharsToPixels(10);
			table.setLayoutData(data);
			table.setHeaderVisible(true);
			table.setLinesVisible(true);
			table.setVisible(true);
			
			// create a table layout for Table
			TableLayout tableLayout = new TableLayout();
			table.setLayout(tableLayout);
			
			// Create the columns to be added to the Table
			TableColumn column1 = new TableColumn(table, SWT.NONE);
			column1.setText("Name");
			column1.setWidth(100);
			
			TableColumn column2 = new TableColumn(table, SWT.NONE);
			column2.setText("Description");
			column2.setWidth(250);
			
			// Opened before the viewer listens: a row selected as the table takes the focus is no pick
			shell.open();
			fTableViewer = new TableViewer(table);
			
			// Set the LabelProvider
			fTableViewer.setLabelProvider(new TableLabelProvider());
			
			// Bind the ContentProvider
			fTableViewer.setContentProvider(new TableContentProvider(obList));
			
			// Set the input
			fTableViewer.setInput(obList.toArray(new TableEntry[obList.size()]));
			// Listen for a selection
			fTableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
				public void selectionChanged(SelectionChangedEvent e) {
					IStructuredSelection selection = (IStructuredSelection)fTableViewer.getSelection();
					TableEntry tableEntry = (TableEntry)selection.getFirstElement();
					// The selected entry's name replaces whatever the user typed as the table
					// filter.
					txtTable.setText(tableEntry.getName());
					shell.close();
					// Once a table has been picked, objects within it can be looked up.
					btnObjectLookup.setEnabled(true);
					//change the cursor back to normal
					container.setCursor(container.getDisplay().getSystemCursor(SWT.CURSOR_ARROW));
				}
			});
			shell.addDisposeListener(new DisposeListener(){
				public void widgetDisposed(DisposeEvent e) {
					btnTableLookup.setEnabled(true);
					//change the cursor back to normal
					container.setCursor(container.getDisplay().getSystemCursor(SWT.CURSOR_ARROW));
				}
			});
			
		}	// if	conn is good
		else {
			MessageDialog.openWarning(getShell(), "Server cannot be connected!",
					"Please check the setting in the project's properties page!");
			printResultInConsole("Server cannot be connected!");
			// With no pop-up, no dispose listener will run, so the button and cursor are restored
			// right away.
			btnTableLookup.setEnabled(true);
			//change the cursor back to normal
			container.setCursor(container.getDisplay().getSystemCursor(SWT.CURSOR_ARROW));
		}
	}
	
	/**
	 * "Authorization" is listed through authList; every other type goes through dqList, filtered
	 * by the object field and, for table-bound types, the table name. A successful list goes to
	 * showSelectionTable, whose listeners release the button later. A failed list shows that
	 * list's returnMessage and releases the button right away.
	 */
	private void handleSelectObject(final Composite container) {
		// get information of the host
		String env = connProp.getEnv();
		String userID = connProp.getUserID();
		String pwd = connProp.getPwd();
		String server = connProp.getServer();
		String port = connProp.getPort();
		String ibsServer = connProp.getIbsServer();
		// try to get connection
		Connection cn = hostConnection.getConnection(env);
		if (cn == null) {
			hostConnection.setConnection(env, userID,pwd,server,port,ibsServer);
			cn = hostConnection.getConnection(env); 	
		}
		if (cn != null) {
			// Stays empty for types that don't need a table, so the list is then filtered by type
			// and name only.
			String tableName = new String("");
			if (lstTypeSelector.getItem(lstTypeSelector.getSelectionIndex()).equalsIgnoreCase("Authorization")){
				if (authList.getList(cn, txtObjectField.getText().toUpperCase(), lstTypeSelector.getItem(lstTypeSelector.getSelectionIndex())))	{
					// try to fill in the lables in the list box
					showSelectionTable(authList.environmentName,authList.objectTableEntries,container);
				}
				else {
					btnObjectLookup.setEnabled(true);
					MessageDialog.openWarning(getShell(), "Warning!", authList.returnMessage);
					//change the cursor back to normal
					container.setCursor(container.getDisplay().getSystemCursor(SWT.CURSOR_ARROW));
				}
			}
			else {	
				if (objectItem.getSecondCondition(lstTypeSelector.getItem(lstTypeSelector.getSelectionIndex())))
					tableName = txtTable.getText().toUpperCase();
				// try to fill in the lables in the list box
				if( dqList.getList(cn, txtObjectField.getText().toUpperCase(),lstTypeSelector.getItem(lstTypeSelector.getSelectionIndex()),tableName))	{
					showSelectionTable(dqList.environmentName,dqList.objectTableEntries,container);			
				}	// end if
				else { 
					btnObjectLookup.setEnabled(true);
					MessageDialog.openWarning(getShell(), "Warning!", dqList.returnMessage);
					//change the cursor back to normal
					container.setCursor(container.getDisplay().getSystemCursor(SWT.CURSOR_ARROW));
				}
			}
		}	// if conn is good
		else {
			MessageDialog.openWarning(getShell(), "Server cannot be connected!",
					"Please check the setting in the project's properties page!");
			printResultInConsole("Server cannot be connected!");
			btnObjectLookup.setEnabled(true);
			//change the cursor back to normal
			container.setCursor(container.getDisplay().getSystemCursor(SWT.CURSOR_ARROW));
		}
	}
	
	/**
	 * Ensures that both text fields are set.
	 */
	private void dialogChanged() {
		// The folder is checked before the name, so only the first problem is shown. A name that
		// is only whitespace counts as empty.
		String container = getContainerName();
		if (container.length() == 0) {
			updateStatus("File container must be specified");
			return;
		}
		if (txtObjectField.getText().trim().length() == 0) {
			updateStatus("File name must be specified");
			return;
		}
		
		updateStatus(null);
	}
	private void updateStatus(String message) {
		// A null message clears the error line and marks the page complete; any text marks it
		// incomplete.
		setErrorMessage(message);
		setPageComplete(message == null);
	}
	public String getContainerName() 
	{
		return containerText.getText();
	}
	public String getFileName() 
	{ 
		// This is used as fileNames[0] for non-authorization objects, while authorization names
		// are upper-cased instead.
		return txtObjectField.getText().trim().toLowerCase();
	}
	
	public String getFolderName() 
	{ 
		// For "Table" the folder is named after the object itself. Other types use the table
		// field, which is empty for types without a table.
		String folderName="";
		if (lstTypeSelector.getItem(lstTypeSelector.getSelectionIndex()).equals("Table")){
			folderName=txtObjectField.getText().trim().toLowerCase();
		}
		else{
			folderName=txtTable.getText().toLowerCase();
		}
		return folderName;
	}
	
	public String[] getFileNames(){
		// This is null until doGetFromProfile has succeeded once.
		return objFileNames;
	}
	
	
	public boolean getOpenFileFlag()
	{
		return openFileCheckbox.getSelection();
	}
	
	public boolean getTableFolderFlag()
	{
		return getTableFolderCheckbox.getSelection();
	}
	
	/**
	 * A pop-up list for object lookups. The chosen name goes into the object field, which fires
	 * dialogChanged. tableName is always empty here, so the title ends in the type name plus a
	 * space. The window's dispose listener restores the lookup button and the cursor however the
	 * window closes.
	 */
	public void showSelectionTable(String envName, ArrayList obList, final Composite container){
		String tableName = new String("");
		shell = new Shell(getShell());
		shell.setSize(375, 350);
		shell.setLayout (new FillLayout());
		shell.setText(envName + " - " + lstTypeSelector.getItem(lstTypeSelector.getSelectionIndex())+ " "+tableName);
		final Table table = new Table(shell, SWT.FULL_SELECTION|SWT.BORDER);
		GridData data = new GridData(GridData.GRAB_HORIZONTAL);
		data.widthHint = convertWidthInCharsToPixels(3);
		data.heightHint = convertHeightInCharsToPixels(10);
		table.setLayoutData(data);
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		table.setVisible(true);
		
		// create a table layout for Table
		TableLayout tableLayout = new TableLayout();
		table.setLayout(tableLayout);
		
		// Create the columns to be added to the Table
		TableColumn column1 = new TableColumn(table, SWT.NONE);
		column1.setText("Name");
		column1.setWidth(100);
		
		TableColumn column2 = new TableColumn(table, SWT.NONE);
		column2.setText("Description");
		column2.setWidth(250);
		// Create the TableViewer
		// Opened before the viewer listens: a row selected as the table takes the focus is no pick
		shell.open();
		fTableViewer = new TableViewer(table);
		// Set the LabelProvider
		fTableViewer.setLabelProvider(new TableLabelProvider());
		
		// Bind the ContentProvider
		fTableViewer.setContentProvider(new TableContentProvider(obList));
		
		// Set the input
		fTableViewer.setInput(obList.toArray(new TableEntry[obList.size()]));
		
		// Listen for a selection
		fTableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent e) {
				IStructuredSelection selection = (IStructuredSelection)fTableViewer.getSelection();
				TableEntry tableEntry = (TableEntry)selection.getFirstElement();
				// Setting the text fires the object field's modify listener, so the page is
				// checked again straight after the pick.
				txtObjectField.setText(tableEntry.getName());
				shell.close();
				// change the cursor back to normal
				btnObjectLookup.setEnabled(true);
				container.setCursor(container.getDisplay().getSystemCursor(SWT.CURSOR_ARROW));
			}
		});
		shell.addDisposeListener(new DisposeListener(){
			public void widgetDisposed(DisposeEvent e) {
				// change the cursor back to normal
				btnObjectLookup.setEnabled(true);
				container.setCursor(container.getDisplay().getSystemCursor(SWT.CURSOR_ARROW));
			}
		});
		
	}
}
