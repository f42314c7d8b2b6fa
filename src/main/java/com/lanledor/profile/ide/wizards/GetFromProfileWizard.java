/*
 * Writes text fetched by the wizard page into workspace files. performFinish asks the page for the
 * fetched contents and the target names, then resolves the target container, which can be a
 * subfolder named after the object and is created when missing. For each acceptable name it asks
 * before overwriting, then runs an operation that creates or replaces the file and, if requested,
 * opens it in an editor. The contents, target file and stream pass from the finish loop to that
 * operation through fields. getContainer().run returns only after the operation ends, so those
 * fields still hold the current file's values while it runs.
 */
package com.lanledor.profile.ide.wizards;

import com.lanledor.profile.ide.IdePlugin;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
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


public class GetFromProfileWizard extends Wizard implements INewWizard {
	private GetFromProfileWizardPage page;

	private ISelection selection;

	private String content;

	private InputStream stream;

	/**
	 * Reset to true for each file and cleared when the user declines to overwrite, which skips
	 * only that file.
	 */
	private boolean setContents = true;

	private boolean fileExisted = false;

	private boolean openfile = false;

	private boolean createTableFolder = false;

	private IFile file;

	public GetFromProfileWizard() {
		super();
		setNeedsProgressMonitor(true);
		setWindowTitle(IdePlugin.getResourceString("wizard.getFile.title"));
	}


	public void addPages() {
		page = new GetFromProfileWizardPage(selection);
		addPage(page);
	}


	public boolean performFinish() {
		// One fetched content string per target; the loop pairs tmp[i] with fileNames[i], so
		// fileNames needs at least tmp.length entries.
		String[] tmp = page.doGetFromProfile();
		final String containerName = page.getContainerName();
		final String[] fileNames = page.getFileNames();
		final String objName = page.getFolderName();
		String msg;

		if (fileNames == null)
			return false;

		openfile = page.getOpenFileFlag();
		createTableFolder = page.getTableFolderFlag();

		IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
		IResource resource = root.findMember(new Path(containerName));
		if (resource == null) {
			msg = "Target folder \"" + containerName + "\" does not exist.";
			MessageDialog.openError(getShell(), "Error", msg);
			return false;
		}
		// A member that exists but is a file is refused here, so the cast below only ever sees
		// containers.
		if (!resource.exists() || !(resource instanceof IContainer)) {
			try {
				throwCoreException("Container \"" + containerName
						+ "\" does not exist.");
			} catch (CoreException e) {
				MessageDialog.openError(getShell(), "Error", e.getMessage());
				return false;
			}
		}
		IContainer container = (IContainer) resource;

		// When the page asks for it, the object's folder is created inside the chosen container if
		// missing, and every file then goes into that folder instead.
		if (createTableFolder) {
			IFolder newFolder = container.getFolder(new Path(objName));
			try {
				if (!newFolder.exists())
					newFolder.create(false, true, null);
				container = (IContainer) root.findMember(newFolder
						.getFullPath());
			} catch (Exception e) {
				MessageDialog.openError(getShell(), "Error", e.getMessage());
				return false;
			}
		}
		for (int i = 0; i < tmp.length; i++) {
			// Names containing '*', '$' or '"' are skipped without a message and the loop moves on
			// to the next name.
			if (fileNames[i] != null && fileNames[i].indexOf("*") == -1
					&& fileNames[i].indexOf("$") == -1
					&& fileNames[i].indexOf("\"") == -1 && fileNames[i] != null)
				try {

					file = container
							.getFile(new org.eclipse.core.runtime.Path(
									fileNames[i]));
					setContents = true;
					if (file.exists()) {
						fileExisted = true;
						if (!MessageDialog.openQuestion(getShell(),
								"File already exists",
								"Do you want to overwrite the exist file?")) {
							setContents = false;
						}
					}

					if (!setContents) {
						continue;
					}

					content = tmp[i];
					stream = openContentStream(content);
					// Closing a ByteArrayInputStream has no effect, so the operation can still
					// read the stream afterwards.
					stream.close();
					// Empty content ends the whole finish with false; files written in earlier
					// iterations stay in place.
					if (content.equals(""))
						return false;

					IRunnableWithProgress op = new IRunnableWithProgress() {

						public void run(IProgressMonitor monitor)
								throws InvocationTargetException {
							try {
								// An existing file is replaced with force and local history kept;
								// a new file is created with force.
								if (file.exists()) {
									file.setContents(stream, true, true,
											monitor);
								} else {
									file.create(stream, true, monitor);
								}

								monitor.worked(1);
								monitor.setTaskName("Opening file for editing...");
								// the loop goes on to the next file before this runs
								final IFile opened = file;
								getShell().getDisplay().asyncExec(new Runnable() {
									public void run() {
										IWorkbenchPage page = PlatformUI
												.getWorkbench()
												.getActiveWorkbenchWindow()
												.getActivePage();
										try {
											if (openfile)
												IDE.openEditor(page, opened);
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
						// Forks the operation into a non-cancelable background thread and blocks
						// until it finishes; a CoreException reaches the user through the
						// InvocationTargetException handler below.
						getContainer().run(true, false, op);
					} catch (InterruptedException e) {
						return false;
					} catch (InvocationTargetException e) {
						Throwable realException = e.getTargetException();
						MessageDialog.openError(getShell(), "Error",
								realException.getMessage());
						return false;
					}
				} catch (IOException e) {
					return false;
				}
		}

		return true;
	}


	private InputStream openContentStream(String content) {
		// getBytes uses the platform default charset.
		return new ByteArrayInputStream(content.getBytes());
	}

	/**
	 * Only wraps a message into a CoreException, which performFinish catches at once to show the
	 * text in an error dialog.
	 */
	private void throwCoreException(String message) throws CoreException {
		IStatus status = new Status(IStatus.ERROR, "com.lanledor.profile.ide", IStatus.OK,
				message, null);
		throw new CoreException(status);
	}

	public void init(IWorkbench workbench, IStructuredSelection selection) {
		this.selection = selection;
		setDefaultPageImageDescriptor(IdePlugin
				.getImageDescriptor("/basic/fid_prof_get_large.gif"));
	}

}
