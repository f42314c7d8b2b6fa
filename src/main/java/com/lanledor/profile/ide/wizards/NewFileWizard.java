/*
 * Creates a new workspace file from the wizard's input pages and can open it in an editor. The
 * file's content comes from a bundled template sample. When the first page reports a special type,
 * the sample's first line is replaced with a definition taken from the procedure, batch or trigger
 * page. The order matters: init stores the selection, addPages builds the pages, and performFinish
 * calls getInputValues before anything reads the input fields. The fields file and stream carry
 * the target and its content from performFinish into the progress runnable that writes the file.
 */
package com.lanledor.profile.ide.wizards;

import com.lanledor.profile.ide.IdePlugin;
import com.lanledor.profile.ide.utils.DQObjectItem;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.util.Map;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.osgi.framework.Bundle;

public class NewFileWizard extends Wizard implements INewWizard {

	/**
	 * Set by getInputValues from the first page; the values are only meaningful after
	 * performFinish has started.
	 */
	private String typeName;
	private boolean createFolderFlag;
	private String tableFolder;
	private String targetFolder;
	private boolean openFileFlag;

	private String fileFullName;
	private String fileName;
	/**
	 * Content built in performFinish and consumed by the runnable, either through setContents or
	 * create.
	 */
	private InputStream stream;
	
	private IFile file;
	private ISelection selection;
	private NewFileWizardPage newFileWizardPage;
	private NewProcedureFilePage newProcedureFilePage;
	
	private NewTriggerFilePage newTriggerFilePage;
	
	private NewBatchFilePage newBatchFilePage;
	
	/**
	 * Supplies the file extension for each non-data type and decides whether the name gets a
	 * folder prefix.
	 */
	private DQObjectItem objectItem = new DQObjectItem();

	public NewFileWizard() {
		super();
		setWindowTitle(IdePlugin.getResourceString("wizard.newFile.title"));
	}

	/*
	 * Returns the plugin's "templates/sample.<ext>" file for the extension
	 * of the new file, or a placeholder text if no sample can be read.
	 */
	protected InputStream getInitialContents() {

		Map override = null;
		InputStream input = null;
		StringBuffer sb = new StringBuffer();
		
		// get current file's extension
		if (fileFullName.lastIndexOf(".") == -1) {
			// With no dot there is no template to look up; on the non-special path performFinish
			// then sees null and returns false.
			return null;
		} 
		// The extension keeps its dot, so for "X.abc" this is ".abc" and the lookup below is
		// "templates/sample.abc".
		String fileExtension = fileFullName.substring(fileFullName.lastIndexOf("."));
		String sampleFileName = "sample" + fileExtension;

		try {
			// read content for specified file
			Bundle plugin = Platform.getBundle("com.lanledor.profile.ide");
			// The path is resolved relative to the root of the bundle; a null result means the
			// sample is absent.
			URL fileURL = FileLocator.find(plugin, Path.fromOSString("templates/"+sampleFileName), override);
			if (fileURL == null) {
				throw new IOException("Sample not found.");
			}
			input = fileURL.openStream();
			return input;
		} catch (IOException e) {
			// the sample file is not found, use a placeholder text instead
			sb.append("Sample not found.\r\n");
		}
		
		// Reached only after an IOException, so the new file gets a one-line notice instead of
		// failing.
		return new java.io.ByteArrayInputStream(sb.toString().getBytes());
	}

	/**
	 * Reads the whole stream and swaps only its first line for the definition from the page that
	 * matches typeName, compared case-insensitively. Every line, including the last, gets the
	 * platform line separator. An empty stream gives empty content. On an IOException the trace is
	 * printed and whatever was read so far is returned.
	 */
	protected InputStream addDefinition2Contents(InputStream in) {
		BufferedReader dis = new BufferedReader(new InputStreamReader(in));
		String thisLine = "";
		String content = "";
		try {
			// read all lines, replacing the first one with the definition
			thisLine = dis.readLine();
			if (thisLine != null) {
				// The three checks are independent, but only one can match because the names
				// differ.
				if (typeName.equalsIgnoreCase("procedure")) {
					// add definition of procedure
					thisLine = newProcedureFilePage.replaceDefinition();
				}
				if (typeName.equalsIgnoreCase("batch")) {
					// add definition of batch
					thisLine = newBatchFilePage.replaceDefinition();
				}
				if (typeName.equalsIgnoreCase("trigger")) {
					// add definition of trigger
					thisLine = newTriggerFilePage.replaceDefinition();
				}
			}
			while (thisLine != null) {
				content += thisLine + System.getProperties().getProperty("line.separator");
				thisLine = dis.readLine();
			}
			dis.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return new ByteArrayInputStream(content.getBytes());
		
	}

	/*
	 * 
	 * This method is called when 'Finish' button is pressed in
	 * the wizard. We will create an operation and run it
	 * using wizard as execution context.
	 * 
	 */
	public boolean performFinish() {

		// Must come first, because every value checked below, including fileFullName, is set here.
		getInputValues();

		IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
		// findMember returns null when nothing exists at that workspace path.
		IResource resource = root.findMember(new Path(targetFolder));
		if (resource == null){
			String msg = "Target folder \"" + targetFolder +
					"\" does not exist.";
			MessageDialog.openError(getShell(), "Error", msg);
			return false;
		}
		if (!resource.exists() || !(resource instanceof IContainer)) {
			try{
				throwCoreException("Container \"" + targetFolder +
				"\" does not exist.");
			} catch (CoreException e) {
				MessageDialog.openError(getShell(), "Error", e.getMessage());
				return false;
			}
		}
		IContainer container = (IContainer) resource;
		if (createFolderFlag) {
			// tableFolder is relative to the target container; create(false, true, null) does not
			// force and marks the folder local.
			IFolder newFolder = container.getFolder(new Path(tableFolder));
			try{
				if(!newFolder.exists()){
					newFolder.create(false, true, null);
				}
				// Lookup is repeated so that the file below is placed inside the subfolder rather
				// than the target folder.
				IResource folderResource = root.findMember(newFolder.getFullPath());
				container = (IContainer) folderResource; 
			} catch (Exception e) {
				MessageDialog.openError(getShell(), "Error", e.getMessage());
				return false;
			}
		}
        boolean overWrite = true;
        // Only a handle is obtained here; nothing is written until the runnable runs.
        file = container.getFile(new Path(fileFullName));
        if (file.exists() && 
        		!MessageDialog.openQuestion(getShell(), "File already exists", 
        				"Do you want to overwrite the exist file?")) {
        	overWrite = false;
        }
        
        if (overWrite) {
    		// Only special types go through addDefinition2Contents; all others use the template
    		// unchanged.
    		if (newFileWizardPage.isSpecialType()) {
    			stream = addDefinition2Contents(getInitialContents());
    		} else {
    			stream = getInitialContents();
    		}
    		if (stream == null) {
    			return false;
    		}
        	
			// Writes the file as two units of progress, then posts the editor opening to the
			// display thread with asyncExec. This is needed because run is forked and may be off
			// the UI thread.
			IRunnableWithProgress op = new IRunnableWithProgress() {
				public void run(IProgressMonitor monitor) throws InvocationTargetException {
					try {
						if (file.exists()) {
							file.setContents(stream, true, true, monitor);
						} else {
							file.create(stream, true, monitor);
						}
						monitor.worked(1);
						monitor.setTaskName("Opening file for editing...");
						getShell().getDisplay().asyncExec(new Runnable() {
							public void run() {
								IWorkbenchPage page =
									PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
								try {
									if (openFileFlag) {
										IDE.openEditor(page, file);
									}
								} catch (PartInitException e) {
								}
							}
						});
						monitor.worked(1);
					} catch (CoreException e) {
						throw new InvocationTargetException(e);
					} finally {
						monitor.done();
					}
				}
			};
			try {
				// Runs forked (true) and not cancelable (false); checked exceptions reach us
				// wrapped.
				getContainer().run(true, false, op);
			} catch (InterruptedException e) {
				return false;
			} catch (InvocationTargetException e) {
				// The message shown is that of the CoreException thrown in run, not of the
				// wrapper.
				Throwable realException = e.getTargetException();
				MessageDialog.openError(getShell(), "Error", realException.getMessage());
				return false;
			}
			return true;
		} else {
			// Declining the overwrite keeps the wizard open without writing anything.
			return false;
		}
	}


	/**
	 * Builds fileFullName from the page values. For example, with a prefixed type, folder "abc",
	 * name "x" and extension "y", the result is "ABC-x.y"; without a prefix it is "x.y". The
	 * "data" type takes its extension from the page, and every other type takes it from
	 * objectItem.
	 */
	private void getInputValues() {

		targetFolder = newFileWizardPage.getTargetText();
		tableFolder = newFileWizardPage.getFolderName();
		typeName = newFileWizardPage.getTypeName();
		fileName = newFileWizardPage.getFileName();
		String extension = "";
		if (typeName.equalsIgnoreCase("data")) {
			extension = newFileWizardPage.getDataTypeExtension();
		} else {
			extension = objectItem.getItemExtension(typeName);
		}
		if (objectItem.isHasPrefix(typeName)) {
			fileFullName = tableFolder.toUpperCase() + "-" + fileName + "." + extension; 			
		} else {
			fileFullName = fileName + "." + extension; 			
		}
		createFolderFlag = newFileWizardPage.isCreateFolderChecked();		
		openFileFlag = newFileWizardPage.isOpenFileChecked();
	}

	/**
	 * We will accept the selection in the workbench to see if
	 * we can initialize from it.
	 * @see IWorkbenchWizard#init(IWorkbench, IStructuredSelection)
	 */
	public void init(IWorkbench workbench, IStructuredSelection selection) {
		// Kept so that addPages can hand it to the first page.
		this.selection = selection;
		setDefaultPageImageDescriptor(IdePlugin.getImageDescriptor(
				"/basic/fid_prof_new_large.gif"));
	}

	/**
	 * Pages are created here, so the getters and canFinish return null or fail if called before
	 * this.
	 */
	public void addPages() {
		
		newFileWizardPage = new NewFileWizardPage(selection);
		addPage(newFileWizardPage);

		newProcedureFilePage = new NewProcedureFilePage("Proc");
		addPage(newProcedureFilePage);

		newBatchFilePage = new NewBatchFilePage("Batch");
		addPage(newBatchFilePage);

		newTriggerFilePage = new NewTriggerFilePage("Proc");
		addPage(newTriggerFilePage);
	}
	
	/**
	 * For a non-special type the first page alone decides. Otherwise, or if the first page is
	 * incomplete, any one complete definition page enables Finish.
	 */
	public boolean canFinish() {

		// A non-special file type can be finished from the first page alone.
		if (!newFileWizardPage.isSpecialType()) {
			if (newFileWizardPage.isPageComplete()) {
				return true;
			}
		}
		
		if (newProcedureFilePage.isPageComplete()) {
			return true;
		}

		if (newBatchFilePage.isPageComplete()) {
			return true;
		}

		if (newTriggerFilePage.isPageComplete()) {
			return true;
		}
		
		return false;
	}
	
	public NewFileWizardPage getNewFileWizardPage() {
		return newFileWizardPage;
	}

	public NewProcedureFilePage getNewProcedureFilePage() {
		return newProcedureFilePage;
	}

   private void throwCoreException(String message) throws CoreException {
		// Severity ERROR with code OK, tagged with the plugin id; performFinish shows only its
		// message.
		IStatus status =
			new Status(IStatus.ERROR, "com.lanledor.profile.ide", IStatus.OK, 
					message, null);
      throw new CoreException(status);
   }

   
	/**
	 * @return com.lanledor.profile.ide.wizards.NewBatchFilePage
	 */
	public NewBatchFilePage getNewBatchFilePage() {
		return newBatchFilePage;
	}

	/**
	 * @return com.lanledor.profile.ide.wizards.NewTriggerFilePage
	 */
	public NewTriggerFilePage getNewTriggerFilePage() {
		return newTriggerFilePage;
	}

}
