/*
 * Project property page that lets the user pick a schema, class and keywords library file for a
 * project, or generate one over a host connection, and stores the chosen paths as persistent
 * project properties. The constructor resolves the plugin's install folder and guesses the project
 * from an open view; setElement then replaces that guess with the page's own element.
 * createContents builds one section per library through addSection; each text field starts from
 * the stored property or a default path under the plugin's config folder. A section's Generate
 * button runs libraryGen, which opens a ProfileConnection and hands it to PSLLibGen. performOk
 * checks that every field that exists names an existing file, builds LibraryXMLSource, and only
 * then saves all four properties.
 */
package com.lanledor.profile.ide.properties;

import com.lanledor.profile.ide.IdePlugin;
import com.lanledor.profile.ide.utils.ProfileConnection;
import com.lanledor.profile.ide.utils.ProfileConnectionProp;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.sql.Connection;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.runtime.Adapters;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.jdt.ui.IPackagesViewPart;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.dialogs.PropertyPage;
import org.eclipse.ui.views.navigator.ResourceNavigator;

public class PSLPropertiesPage extends PropertyPage implements Listener {
	
	/**
	 * Parent given to createContents; its shell owns every dialog, so the button handlers and
	 * performOk need createContents to have run first.
	 */
	private Composite fParent;
	/**
	 * Plugin root with platform separators and a trailing separator; the prefix for default
	 * library paths, and null if the constructor could not resolve it.
	 */
	private String pluginLocation;
	/**
	 * Project whose connection settings libraryGen reads and whose name goes to PSLLibGen and
	 * LibraryXMLSource.
	 */
	private String projectName;
	/**
	 * Paths captured by performOk; a field that was never created leaves its path null.
	 */
	private String schemaFile;
	private String classFile;
	private String routineFile;
	private Text schemaText;
	private Text classText;
	private Text routineText;
	private Text keywordsText;
	/**
	 * Replaced on each libraryGen call; the Generate handler reads its returnMessage when no
	 * connection could be made.
	 */
	private ProfileConnection hostConnection;
	private PSLLibGen generator;
	private static String FS = System.getProperty("file.separator");
	
	public PSLPropertiesPage(){
		URL libURL = IdePlugin.getDefault().getBundle().getEntry("/");
		try {
			// Each '/' becomes the platform separator: on Windows "/C:/x/" becomes "\C:\x\", and
			// elsewhere "/opt/x/" stays as it is. If resolving fails, pluginLocation stays null.
			pluginLocation = FileLocator.resolve(libURL).getPath().replace("/", FS);
		}
		catch (IOException e) {
			e.printStackTrace();
		}

		// The project comes from the first Resource Navigator or Packages view found, whose first
		// selected element is (in the Packages view: adapts to) an IResource. Views that are not
		// restored give null and are skipped. setElement then takes the page's own project.
		IViewReference[] ref = IdePlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getActivePage().getViewReferences();
		IProject activeProject = null;
		for (int i=0; i< ref.length; i++)
		{
			IViewPart v = ref[i].getView(false);
			if (v instanceof ResourceNavigator){
				ResourceNavigator navigator = (ResourceNavigator)v;
				StructuredSelection sel = (StructuredSelection) navigator.getTreeViewer().getSelection();
				IResource resource = (IResource)sel.getFirstElement();
				if (resource != null) activeProject = resource.getProject();
				// The loop stops at the first matching view even when it has no selection, so
				// later views are not consulted.
				break;
			}
			if (v instanceof IPackagesViewPart) {
				IPackagesViewPart navigator = (IPackagesViewPart)v;
				StructuredSelection sel = (StructuredSelection) navigator.getTreeViewer().getSelection();
				IResource resource = Adapters.adapt(sel.getFirstElement(), IResource.class);
				if (resource != null) activeProject = resource.getProject();
				break;
			}			
		}
		if (activeProject != null) projectName = activeProject.getName();
	}

	/**
	 * The page is opened on a project, from whatever view: its name is the one the libraries use.
	 */
	public void setElement(IAdaptable element) {
		super.setElement(element);
		// The element must adapt to an IResource, otherwise the chained call fails; this name
		// overrides the one the constructor guessed.
		projectName = Adapters.adapt(element, IResource.class).getProject().getName();
	}
	
	/**
	 * Builds a group whose three-column grid holds two rows: label, path field, Browse; then an
	 * empty cell, a checkbox, Generate. The name picks which field and which stored property the
	 * section uses.
	 */
	private void addSection(Composite parent, final String name) {
		Group group = new Group(parent, SWT.NULL);

		group.setText(getGroupTitle(name));
		GridLayout gridLayout = new GridLayout();
		group.setLayout(gridLayout);
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		group.setLayoutData(gridData);

		Composite panel = new Composite(group, SWT.NULL);
		GridLayout layout = new GridLayout();
		layout.numColumns = 3;
		panel.setLayout(layout);
		GridData data = new GridData(GridData.FILL_BOTH);
		data.grabExcessHorizontalSpace = true;
		panel.setLayoutData(data);

		Label label = new Label(panel, SWT.NONE);
		label.setText(PropertiesMessages
				.getString("PSLPropertiesPage.lib.label"));
		createLibTextField(panel, name);

		final Button browse = new Button(panel, SWT.PUSH);
		browse.setText(PropertiesMessages
				.getString("PSLPropertiesPage.lib.button.browse"));

		gridData = new GridData();
		gridData.widthHint = 60;
		browse.setLayoutData(gridData);

		browse.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				// open returns the chosen path, or null on cancel; setting the text fires Modify,
				// so schema and class paths are validated at once.
				FileDialog fileBrowser = new FileDialog(fParent.getShell());
				String dir = fileBrowser.open();
				if (dir != null) {
					if (name.equalsIgnoreCase("schema")) {
						schemaText.setText(dir);
					} else if (name.equalsIgnoreCase("class")) {
						classText.setText(dir);
					} else if (name.equalsIgnoreCase("routine")) {
						routineText.setText(dir);
					} else if (name.equalsIgnoreCase("keywords")) {
						keywordsText.setText(dir);
					}
				}
			}
		});

		// Empty cell in the first column of the second row
		new Label(panel, SWT.NONE);
		final Button checkBox = new Button(panel, SWT.CHECK);
		if (name.equalsIgnoreCase("keywords"))
			checkBox.setText(PropertiesMessages
				.getString("PSLPropertiesPage.psl.text.keywords"));
		else
			checkBox.setText(PropertiesMessages
				.getString("PSLPropertiesPage.lib.text.gen"));
		checkBox.setSelection(false);
		final Button gen = new Button(panel, SWT.PUSH);
		gridData = new GridData();
		gridData.widthHint = 60;
		gen.setLayoutData(gridData);
		gen.setText(PropertiesMessages
				.getString("PSLPropertiesPage.lib.button.new"));
		// The box was just cleared, so Generate always starts disabled.
		if (!checkBox.getSelection())
			gen.setEnabled(false);

		checkBox.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				if (checkBox.getSelection()) {
					gen.setEnabled(true);
					// While checked, the path can only come from generation; setLibTextEnabled
					// ignores "keywords", so that field stays editable.
					setLibTextEnabled(name, false);
					browse.setEnabled(false);
				}
				else {
					gen.setEnabled(false);
					setLibTextEnabled(name, true);
					browse.setEnabled(true);
				}
			}
		});
		
		gen.addSelectionListener(new SelectionAdapter() {
						
			public void widgetSelected(SelectionEvent event) {
				// Null means no connection could be made or generation threw; otherwise the
				// generator's flags tell failure, cancel and success apart.
				generator = libraryGen(name);
				if (generator == null) {
					Shell shell = fParent.getShell();
					MessageDialog.openWarning(shell, "Operation Failed",
							"Profile connection error: " +
							hostConnection.returnMessage);
					// On failure or cancel the field falls back to the default path; for
					// "keywords" nothing changes.
					setDefaultLibText(name);
				} else if (generator.isFailed()) {
					Shell shell = fParent.getShell();
					MessageDialog.openWarning(shell, "Operation Failed",
							"Generate library operation failure: " +
							generator.getErrorMessage()
					);
					setDefaultLibText(name);
				} else if (generator.isCanceled()){
					Shell shell = fParent.getShell();
					MessageDialog.openWarning(shell, "Operation Canceled",
							"Generate library operation canceled"
					);
					setDefaultLibText(name);
				} else {
					setGeneratedLibText(name, generator.getFullNameAndPath());
				}
			}
		});
	}

	/**
	 * Only three sections are built, in this order; with no "routine" section routineText stays
	 * null, which performOk and saveProperties allow for.
	 */
	protected Control createContents(Composite parent) {
		fParent = parent;
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout());

		GridData data = new GridData(GridData.FILL_BOTH);
		data.grabExcessHorizontalSpace = true;
		composite.setLayoutData(data);
		addSection(composite, "schema");
		addSection(composite, "class");
		addSection(composite, "keywords");

		return composite;
	}
	
	/**
	 * Text is set before the listeners are added, so the initial value fires no validation; later
	 * KeyUp and Modify events reach handleEvent.
	 */
	private void createLibTextField(Composite parent, String name) {
		if (name.equalsIgnoreCase("schema")) {
			schemaText = new Text(parent, SWT.BORDER);
			schemaText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			schemaText.setText(getStoredText(name, "com.lanledor.psl.lib.schema"));
			schemaText.addListener(SWT.KeyUp, this);
			schemaText.addListener(SWT.Modify, this);
		} 
		else if (name.equalsIgnoreCase("class")) {
			classText = new Text(parent, SWT.BORDER);
			classText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			classText.setText(getStoredText(name, "com.lanledor.psl.lib.class"));
			classText.addListener(SWT.KeyUp, this);
			classText.addListener(SWT.Modify, this);
		}
		else if (name.equalsIgnoreCase("routine")) {
			routineText = new Text(parent, SWT.BORDER);
			routineText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			routineText.setText(getStoredText(name, "com.lanledor.psl.lib.routine"));
			routineText.addListener(SWT.KeyUp, this);
			routineText.addListener(SWT.Modify, this);
		} 
		else if (name.equalsIgnoreCase("keywords")) {
			keywordsText = new Text(parent, SWT.BORDER);
			keywordsText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			keywordsText.setText(getStoredText(name, "com.lanledor.psl.projspecifickwords"));
			keywordsText.addListener(SWT.KeyUp, this);
			keywordsText.addListener(SWT.Modify, this);
		} 
		
	}

	/**
	 * The check is case-sensitive after trimming: "a.xml " passes, "a.XML" fails. The first error
	 * found is shown; a valid name clears the message.
	 */
	private void dialogChanged(Text text) {
		String fileName = text.getText();
		if (fileName.trim().length() == 0) {
			updateStatus(PropertiesMessages
					.getString("PSLPropertiesPage.error.empty"));
			return;
		}

		if (!fileName.trim().endsWith(".xml")) {
			updateStatus(PropertiesMessages
					.getString("PSLPropertiesPage.error.noxml"));
			return;
		}

		updateStatus(null);
	}
	
	/**
	 * True only for a non-empty path that exists; File.exists is also true for a folder, and a
	 * relative path resolves against the working directory.
	 */
	private boolean doValidation(String text) {
		if (text.length() == 0) {
			return false;
		}
		if (text.length() > 0 ) {
			File file = new File(text);
			if (!file.exists()) {
				return false;
			}
		}
		return true;
	}

	private String getDefaultText(String name) {
		// For example "schema" gives pluginLocation + "config/schemalib.xml", with every '/' then
		// turned into the platform separator. The name is used as given, so its case carries into
		// the file name.
		String path = pluginLocation + "config/" + name + "lib.xml";
		if (name.equalsIgnoreCase("schema") || name.equalsIgnoreCase("class") || name.equalsIgnoreCase("routine"))
				return path.replace('/', FS.charAt(0));

		// Keywords and unknown names have no default file.
		return "";
	}

	private String getGroupTitle(String name) {
		if (name.equalsIgnoreCase("schema")) {
			return PropertiesMessages
					.getString("PSLPropertiesPage.lib.schema.label");
		} else if (name.equalsIgnoreCase("class")) {
			return PropertiesMessages
			.getString("PSLPropertiesPage.lib.class.label");
		} else if (name.equalsIgnoreCase("routine")) {
			return PropertiesMessages
			.getString("PSLPropertiesPage.lib.routine.label");
		} else if (name.equalsIgnoreCase("keywords")) {
			return PropertiesMessages
			.getString("PSLPropertiesPage.lib.proj.keywords");
		}
		return "";
	}

	/**
	 * A stored value wins even when it is empty; the default is used only when the property is
	 * unset or reading it throws.
	 */
	private String getStoredText(String name, String property) {
		String defaultValue = getDefaultText(name);
		String text = null;

		try {
			text = ((IResource) getElement()).getPersistentProperty(new QualifiedName("com.lanledor.profile.ide", property));
		} catch (CoreException e) {
			e.printStackTrace();
		}

		return text != null ? text : defaultValue;
	}

	/**
	 * Only library fields are checked for ".xml"; the keywords field is not validated while
	 * typing.
	 */
	public void handleEvent(Event e) {
		if (e.widget == schemaText || e.widget == classText || e.widget == routineText) {
			dialogChanged((Text) e.widget);
		}
	}
	
	/**
	 * Reads the project's connection settings, reuses a connection already held for the
	 * environment, and otherwise sets one up and asks again. Returns null when still unconnected
	 * or on a runtime exception; otherwise returns what generateLibraryFile gives, which the
	 * caller checks for failure or cancel.
	 */
	protected PSLLibGen libraryGen(String libraryName)
	{
		IWorkspaceRoot root = IdePlugin.getWorkspace().getRoot();
		IProject project = root.getProject(projectName);
		ProfileConnectionProp connProp = new ProfileConnectionProp(project);
		String env = connProp.getEnv();
		String userID = connProp.getUserID();
		String pwd = connProp.getPwd();
		String server = connProp.getServer();
		String port = connProp.getPort();
		String ibsServer = connProp.getIbsServer();
		
		hostConnection = new ProfileConnection();

		try {
			Connection con = hostConnection.getConnection(env);
			if (con == null) {
				hostConnection.setConnection(env, userID, pwd, server, port, ibsServer);
				con = hostConnection.getConnection(env);
			}
			if (con == null)
				return null;

			// Generate the file
		
			generator = new PSLLibGen(project, con);
			generator = generator.generateLibraryFile(libraryName, fParent, pluginLocation, projectName);
			return generator;
		} catch (RuntimeException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Returns the stored value, null when it is unset, or "" when reading throws.
	 */
	public static String findConnProperty(String property, IProject prj) {
		String str = "";
		try {
			str = prj.getPersistentProperty(new QualifiedName("com.lanledor.profile.ide", property));
			if (str == null)
				return str;
		} catch (CoreException e) {
			return str;
		}
		return str;
	}

	/**
	 * Apply runs the same validation and save as OK.
	 */
	protected void performApply() {
		performOk();
	}

	/**
	 * Assumes createContents has run; schema and class go back to their plugin defaults and
	 * keywords is cleared.
	 */
	protected void performDefaults() {
		schemaText.setText(getDefaultText("schema"));
		classText.setText(getDefaultText("class"));
			keywordsText.setText("");
	}

	/**
	 * Fields are checked in order and the first missing file shows an error and keeps the page
	 * open, so nothing is saved.
	 */
	public boolean performOk() {
		if (schemaText != null) {
			schemaFile = schemaText.getText();
			if (!doValidation(schemaFile)) {
				MessageDialog
						.openError(
								fParent.getShell(),
								PropertiesMessages
										.getString("PSLPropertiesPage.error.title.notexists"),
								PropertiesMessages
										.getString("PSLPropertiesPage.error.scheam.notexists"));
				return false;
			}
		}
		if (classText != null) {
			classFile = classText.getText();
			if (!doValidation(classFile)) {
				MessageDialog
						.openError(
								fParent.getShell(),
								PropertiesMessages
										.getString("PSLPropertiesPage.error.title.notexists"),
								PropertiesMessages
										.getString("PSLPropertiesPage.error.class.notexists"));
				return false;
			}
		}
		if (routineText != null) {
			routineFile = routineText.getText();
			if (!doValidation(routineFile)) {
				MessageDialog
						.openError(
								fParent.getShell(),
								PropertiesMessages
										.getString("PSLPropertiesPage.error.title.notexists"),
								PropertiesMessages
										.getString("PSLPropertiesPage.error.class.notexists"));
				return false;
			}
		}
		
		//Create the LibraryXMLSource instance for the project
		try {
			// Fields never created pass null paths here.
			LibraryXMLSource.createInstance(projectName, schemaFile, classFile, routineFile);
		} catch (IOException e) {
			// Nothing is saved and the page stays open.
			e.printStackTrace();
			MessageDialog.openError(fParent.getShell(), "Error", e.toString());
			return false;
		}

		// Properties are written only after LibraryXMLSource was built without error.
		saveProperties();
		return true;
	}

	/**
	 * A missing field is stored as "", which getStoredText will later return in place of the
	 * default. One failing write skips the writes after it.
	 */
	private void saveProperties() {
		try {
			((IResource) getElement()).setPersistentProperty(new QualifiedName(
					"com.lanledor.profile.ide", "com.lanledor.psl.lib.schema"),
					schemaText == null ? "" : schemaText.getText());
			((IResource) getElement()).setPersistentProperty(new QualifiedName(
					"com.lanledor.profile.ide", "com.lanledor.psl.lib.class"),
					classText == null ? "" : classText.getText());
			((IResource) getElement()).setPersistentProperty(new QualifiedName(
					"com.lanledor.profile.ide", "com.lanledor.psl.lib.routine"),
					routineText == null ? "" : routineText.getText());
			((IResource) getElement()).setPersistentProperty(new QualifiedName(
					"com.lanledor.profile.ide", "com.lanledor.psl.projspecifickwords"),
					keywordsText == null ? "" : keywordsText.getText());
		} catch (CoreException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the path written, "" for "keywords" or unknown names, or null if setting the text
	 * threw.
	 */
	protected String setDefaultLibText(String name) {
		String fullName = "";
		try{
			if (name.equalsIgnoreCase("schema")) {
				fullName = this.getDefaultText(name);
				schemaText.setText(fullName);
			}
			else if (name.equalsIgnoreCase("class")) {
				fullName = this.getDefaultText(name);
				classText.setText(fullName);
			}
			else if (name.equalsIgnoreCase("routine")) {
				fullName = this.getDefaultText(name);
				routineText.setText(fullName);
			}
			return fullName;
		}catch (RuntimeException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * For "keywords" the text from "lib.xml" onward becomes ".ini": "/x/keywordslib.xml" gives
	 * "/x/keywords.ini". Without "lib.xml", indexOf is -1, substring throws, and the field is left
	 * as it was.
	 */
	protected void setGeneratedLibText(String libName, String fullNameAndPath){
		try{
			if (libName.equalsIgnoreCase("schema")) {
				schemaText.setText(fullNameAndPath);
			}
			else if (libName.equalsIgnoreCase("class")) {
				classText.setText(fullNameAndPath);
			}
			else if (libName.equalsIgnoreCase("routine")) {
				routineText.setText(fullNameAndPath);
			}
			else if (libName.equalsIgnoreCase("keywords")) {
				String str = (fullNameAndPath.substring(0,fullNameAndPath.indexOf("lib.xml")) + ".ini");
				keywordsText.setText(str);
			}
		}catch (RuntimeException e) {
			e.printStackTrace();
		}
	}
	
	protected void setLibTextEnabled(String name, boolean enabled){
		if (name.equalsIgnoreCase("schema")) {
			schemaText.setEnabled(enabled);
		}
		else if (name.equalsIgnoreCase("class")) {
			classText.setEnabled(enabled);
		}
		else if (name.equalsIgnoreCase("routine")) {
			routineText.setEnabled(enabled);
		}
	}	

	/**
	 * Any message marks the page invalid; null clears the message and makes it valid again.
	 */
	private void updateStatus(String message) {
		setMessage(message, WizardPage.ERROR);
		setValid(message == null);
	}	
}
