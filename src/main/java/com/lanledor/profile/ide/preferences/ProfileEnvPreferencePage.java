package com.lanledor.profile.ide.preferences;

import com.lanledor.profile.ide.IdePlugin;
import com.lanledor.profile.ide.dialogs.ProfileEnvDialog;
import com.lanledor.profile.ide.utils.EnvListContentProvider;
import com.lanledor.profile.ide.utils.EnvListLabelProvider;
import com.lanledor.profile.ide.utils.ProfileEnvEntry;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.QualifiedName;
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
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class ProfileEnvPreferencePage extends PreferencePage implements
		IWorkbenchPreferencePage {
	private List envList;
	private ListViewer lViewer;

	public ProfileEnvPreferencePage() {
	}

	public ProfileEnvPreferencePage(String title) {
		super(title);
	}

	public ProfileEnvPreferencePage(String title, ImageDescriptor image) {
		super(title, image);
	}

	protected Control createContents(Composite parent) {
		GridData data;
		Composite buttonComposite;
		noDefaultAndApplyButton();

		IdePlugin.getDefault().initEnvironmentPreference();

		// create composite table to hold the rest of the page
		Composite entryTable = new Composite(parent, SWT.NULL);

		// create grid data for composite
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.grabExcessHorizontalSpace = true;
		entryTable.setLayoutData(data);

		// create layout for composite
		GridLayout layout = new GridLayout();
		entryTable.setLayout(layout);

		// first line in composite to format title of page
		Label blank = new Label(entryTable, SWT.NULL);

		// first field is list of environments
		Label lEnv = new Label(entryTable, SWT.NULL);
		lEnv.setText(IdePlugin
				.getResourceString("Preferences.ProfileEnv.title"));

		// list of Profile environments as name
		envList = new List(entryTable, SWT.BORDER | SWT.SINGLE | SWT.V_SCROLL | SWT.H_SCROLL);
		data = new GridData(GridData.FILL_BOTH);
		data.heightHint = convertHeightInCharsToPixels(1);
		envList.setLayoutData(data);

		// create viewer for list to allow referal to other properties of the
		// environment
		lViewer = new ListViewer(envList);
		lViewer.setContentProvider(new EnvListContentProvider());
		lViewer.setLabelProvider(new EnvListLabelProvider());
		lViewer.setSorter(new ViewerSorter() {
			public int compare(Viewer lViewer, Object e1, Object e2) {
				ProfileEnvEntry lhs = (ProfileEnvEntry) e1;
				ProfileEnvEntry rhs = (ProfileEnvEntry) e2;
				String comp1 = lhs.getName();
				String comp2 = rhs.getName();
				int res = comp1.toLowerCase().compareTo(comp2.toLowerCase());
				return res;
			}
		});
		lViewer.setInput(IdePlugin.getDefault().getEnvSet());
		
		// select the first item in the list as the default selection
		if (lViewer.getList().getItemCount() > 0)
			lViewer.getList().setSelection(0);
		
		// get the environment from persitient properties
		String envName="";
		try{		
			envName = ResourcesPlugin.getWorkspace().getRoot().getPersistentProperty(new QualifiedName(IdePlugin.PLUGINID,IProfilePreferenceConstants.PROFILE_CONN_ENV_PROPERTY));
		} catch (CoreException e) {
			e.printStackTrace();
		}
		// now go find the user's saved environment
		for(int i=0;i<lViewer.getList().getItemCount();i++){
			ProfileEnvEntry env = (ProfileEnvEntry) lViewer.getElementAt(i);
			if (env.getName().equals(envName)) {
				lViewer.getList().setSelection(i);
				break;
			}
		}
		
		// create a composite table to hold the buttons
		buttonComposite = new Composite(entryTable, SWT.NULL);
		GridLayout buttonLayout = new GridLayout();
		buttonLayout.numColumns = 3;
		buttonLayout.makeColumnsEqualWidth = true;
		buttonComposite.setLayout(buttonLayout);

		// create grid data for composite
		data = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
		buttonComposite.setLayoutData(data);

		// add button to add new environment entries
		Button addButton = new Button(buttonComposite, SWT.PUSH);
		addButton.setText(IdePlugin
				.getResourceString("Preferences.ProfileEnv.Add.title"));
		addButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				addEnvToList();
			}
		});
		data = new GridData(GridData.FILL_HORIZONTAL);
		addButton.setLayoutData(data);

		// add button to update the selected environments
		Button updateButton = new Button(buttonComposite, SWT.PUSH);
		updateButton.setText(IdePlugin
				.getResourceString("Preferences.ProfileEnv.Update.title"));
		updateButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				updateEnvEntry();
			}
		});
		data = new GridData(GridData.FILL_HORIZONTAL);
		updateButton.setLayoutData(data);

		// add button to remove the selected environment
		Button removeButton = new Button(buttonComposite, SWT.PUSH);
		removeButton
				.setText(IdePlugin
						.getResourceString("Preferences.ProfileEnv.Remove.title"));
		removeButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				removeEnvFromList();
			}
		});
		data = new GridData(GridData.FILL_HORIZONTAL);
		removeButton.setLayoutData(data);

		return entryTable;
	}

	// remove an entry from the list
	public void removeEnvFromList() {
		String[] envName = envList.getSelection();

		// if no selected environment, then there is nothing to do
		if (envName.length < 1)
			return;

		// remove the selected environment from the environment preferences list
		// and refresh the list viewer
		IdePlugin.getDefault().removeEnvEntry(envName[0]);
		lViewer.refresh();
	}

	// update a selected environment in the list
	public void updateEnvEntry() {
		String[] envName = envList.getSelection();

		// if no selected environment, then there is nothing to do
		if (envName.length < 1)
			return;

		// get the environment object and then pop a new dialog with the
		// environment data
		// enabling the user to update the data
		ProfileEnvEntry oldEnv = IdePlugin.getDefault().getEnvironment(
				envName[0]);
		ProfileEnvDialog dialog = new ProfileEnvDialog(getShell(), oldEnv);
		if (dialog.open() == Window.OK) {
			// remove the old environment, build the new one from the data input
			// in the dialog
			// and add the new environment to the list
			IdePlugin.getDefault().removeEnvEntry(envName[0]);
			ProfileEnvEntry env = dialog.getEnv();
			IdePlugin.getDefault().addEnvList(env);
			lViewer.refresh();
		}
	}

	// pop up a dialog for data input to allow the user to create a new
	// environment
	public void addEnvToList() {
		ProfileEnvDialog dialog = new ProfileEnvDialog(getShell(), null);
		if (dialog.open() == Window.OK) {
			ProfileEnvEntry env = dialog.getEnv();
			IdePlugin.getDefault().addEnvList(env);
			lViewer.refresh();
		}
	}

	public void init(IWorkbench workbench) {
		setPreferenceStore(IdePlugin.getDefault().getPreferenceStore());
	}

	@Override
	public boolean performOk() {
		int i;
		int num = envList.getItemCount();

		String[] envString = new String[num];

		// build a string list of the environments in the list
		// and add to the environment preference list
		for (i = 0; i < num; i++) {
			ProfileEnvEntry env = (ProfileEnvEntry) lViewer.getElementAt(i);
			envString[i] = env.getData();
		}

		IdePlugin.getDefault().setEnvPreference(envString);

		// get the current selection
		IStructuredSelection sel = (IStructuredSelection) lViewer.getSelection();
		// find the environment
		if(sel !=null){
			try{
		ProfileEnvEntry selEntry = (ProfileEnvEntry)sel.getFirstElement();
		if(selEntry ==null) return super.performOk();
		// saved selected environment in persistent storage
		// for later reference
		// update the environment name
		ResourcesPlugin.getWorkspace().getRoot().setPersistentProperty(new QualifiedName(IdePlugin.PLUGINID,IProfilePreferenceConstants.PROFILE_CONN_ENV_PROPERTY), selEntry.getName());
		// update the server name
		ResourcesPlugin.getWorkspace().getRoot().setPersistentProperty(new QualifiedName(IdePlugin.PLUGINID,IProfilePreferenceConstants.PROFILE_CONN_SERVER_PROPERTY),selEntry.getServer());
		// update the port number
		ResourcesPlugin.getWorkspace().getRoot().setPersistentProperty(new QualifiedName(IdePlugin.PLUGINID,IProfilePreferenceConstants.PROFILE_CONN_PORT_PROPERTY), selEntry.getPort());
		// update the ibs server name
		ResourcesPlugin.getWorkspace().getRoot().setPersistentProperty(new QualifiedName(IdePlugin.PLUGINID,IProfilePreferenceConstants.PROFILE_IBS_SERVER_PROPERTY), selEntry.getIbsServer());
		// update the user name
		ResourcesPlugin.getWorkspace().getRoot().setPersistentProperty(new QualifiedName(IdePlugin.PLUGINID,IProfilePreferenceConstants.PROFILE_CONN_USERID_PROPERTY),selEntry.getUserName());
		// update the user password
		ResourcesPlugin.getWorkspace().getRoot().setPersistentProperty(new QualifiedName(IdePlugin.PLUGINID,IProfilePreferenceConstants.PROFILE_CONN_PASSWORD_PROPERTY), selEntry.getPassword());
			} catch (CoreException e){e.printStackTrace();}
		
		}
		return super.performOk();
	}
}
