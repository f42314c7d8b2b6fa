/*
 * Refreshes the selected workspace files from the Profile host by replacing each file's contents
 * with the object's source. The workbench calls setActivePart and selectionChanged before run;
 * they supply the part and selection that run needs. run confirms, sets up the connection from the
 * selection's settings, and for each resource derives the object type and upper-cased name from
 * the file name, then calls performRefresh. performRefresh runs doFinish in a forked progress
 * operation, and doFinish pulls the source through openContentStream and doGet. Per-object results
 * collect in messageToConsole and are printed once after the loop.
 */
package com.lanledor.profile.ide.actions;

import com.lanledor.profile.ide.utils.DQObjectGet;
import com.lanledor.profile.ide.utils.DQObjectItem;
import com.lanledor.profile.ide.utils.ProfileConnection;
import com.lanledor.profile.ide.utils.ProfileConnectionProp;
import com.lanledor.studio.views.FidelityConsoleView;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.sql.Connection;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

/**
 * Use this class to refresh object from host
 * 
 */

public class PopupMenuRefreshFromProfile implements IObjectActionDelegate {

	/**
	 * Reset at the start of each run and appended to by doGet and performRefresh, one line per
	 * object.
	 */
	private String messageToConsole = "";

	private IWorkbenchPart part;

	private IStructuredSelection structure;

	private ISelection selection;

	/**
	 * Created in run; doGet and performRefresh use it, so run must come first.
	 */
	private ProfileConnection hostConnection;

	public PopupMenuRefreshFromProfile() {
		super();
	}

	/**
	 * This method will close the editor without saving changes
	 * 
	 * @param fileName
	 */
	private void closeEditor(String fileName) {
		// Matches editors by name alone, so any open editor titled with this file name closes, and
		// its unsaved changes are discarded.
		IWorkbenchPage page = PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow().getActivePage();
		IEditorReference[] editorRef = page.getEditorReferences();

		for (int i = 0; i < editorRef.length; i++) {
			if (editorRef[i].getName().equals(fileName)) {
				page.closeEditor(editorRef[i].getEditor(false),
						false);
			}
		}
	}

	/**
	 * The worker method. It will find the container and replace the contents
	 * of the existing file with the object's code from host.
	 */

	private void doFinish(String env,
			String containerName, String fileName, String objType,
			String objName, IProgressMonitor monitor) throws CoreException {
		monitor.beginTask("Creating " + fileName, 2);
		IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
		IResource resource = root.findMember(new Path(containerName));
		// throwCoreException always throws, so the cast below is reached only for an existing
		// container.
		if (!resource.exists() || !(resource instanceof IContainer)) {
			throwCoreException("Container \"" + containerName
					+ "\" does not exist.");
		}
		IContainer container = (IContainer) resource;
		final IFile file = container.getFile(new Path(fileName));
		try {
			InputStream stream = openContentStream(env, objType, objName);
			if (stream != null) {
				// Only files that already exist are overwritten; refresh never creates a file.
				if (file.exists()) {
					// force=true writes even when the workspace copy is out of sync with disk, and
					// keepHistory=true keeps the old contents in local history.
					file.setContents(stream, true, true, monitor);
				} else {
					printResultInConsole("File doesn't exist!");
				}
				stream.close();
			}
		} catch (IOException e) {
			printResultInConsole("InputStream IOException");
		}
	}

	/**
	 * Last reply from getCode, also shown in the error dialogs of performRefresh; it keeps the
	 * previous object's value when doGet returns before calling getCode.
	 */
	private String ret;

	private DQObjectGet dqObject;

	/**
	 * Get the source code of the object from host
	 * 
	 * @param conFile
	 * @param objType
	 * @param objName
	 * @return the source code, or null if it could not be got
	 */
	public String doGet(String conFile, String objType, String objName) {
		// Returns the source only when getCodeOK is set; otherwise it records why in
		// messageToConsole and returns null.
		if (hostConnection.getConnection(conFile) != null) {
			dqObject = new DQObjectGet();
			dqObject.dqObjectType = objType;
			dqObject.dqObjectName = objName;
			ret = dqObject.getCode(hostConnection.getConnection(conFile));
			if (dqObject.getCodeOK) {
				messageToConsole += objType
						+ " "
						+ objName
						+ " refreshed!\r\n";
				return dqObject.sourceCode;
			} else {
				// Line breaks in the host reply become spaces, so "ERR\r\nX" becomes "ERR  X" and
				// each object keeps to one console line.
				messageToConsole += objType
						+ " "
						+ objName
						+ ": "
						+ ret.replace('\r', ' ').replace('\n', ' ')
						+ "\r\n";
			}
		} else {
			messageToConsole += "Server cannot be connected!\r\n";
		}
		return null;
	}

	/**
	 * Open a stream on the object's source code from host.
	 */

	private InputStream openContentStream(String conFile, String objType, String objName) {
		String contents = doGet(conFile, objType, objName);
		if (contents == null) {
			return null;
		}
		// getBytes uses the platform default charset.
		return new ByteArrayInputStream(contents.getBytes());
	}

	public boolean performRefresh(String env, String projectName,
			String fname, String objectType, String objectName)
			throws CoreException {

		// The connection is looked up again by env; run does not check its own lookup, so this is
		// where a missing connection is reported.
		Connection cn = hostConnection.getConnection(env);

		if (cn != null) {
			final String containerName = projectName;
			final String fileName = fname;
			final String objType = objectType;
			final String objName = objectName;
			IRunnableWithProgress op = new IRunnableWithProgress() {
				public void run(IProgressMonitor monitor)
						throws InvocationTargetException {
					try {
						doFinish(env, containerName, fileName,
								objType, objName, monitor);
					} catch (CoreException e) {
						throw new InvocationTargetException(e);
					} finally {
						monitor.done();
					}
				}
			};
			try {
				// fork=true runs doFinish off the UI thread and cancelable=false hides the cancel
				// button; failures inside arrive wrapped in InvocationTargetException.
				part.getSite().getWorkbenchWindow().run(true, false, op);
			} catch (InterruptedException e) {
				return false;
			} catch (InvocationTargetException e) {
				MessageDialog.openError(this.part.getSite().getShell(),
						"Warning!", "Object " + objType + "-" + objName
								+ " not refreshed - " + ret);
				return false;
			} catch (Exception e) {
				MessageDialog.openError(this.part.getSite().getShell(),
						"Warning!", "Object " + objType + "-" + objName
								+ " not refreshed - " + ret);
				return false;
			}
			return true;

		}

		else {
			MessageDialog
					.openError(part.getSite().getShell(),
							"Server cannot be connected!",
							"Please check the setting in the project's properties page!");
			messageToConsole += "Server cannot be connected!\r\n";
			return false;
		}
	}

	protected void printResultInConsole(String output) {

		// doFinish runs in the worker thread of the progress run: the view is reached on the UI thread
		if (Display.getCurrent() == null) {
			PlatformUI.getWorkbench().getDisplay().syncExec(() -> printResultInConsole(output));
			return;
		}
		try {
			IWorkbenchPage page = PlatformUI.getWorkbench()
					.getActiveWorkbenchWindow().getActivePage();

			FidelityConsoleView console = (FidelityConsoleView) page
					.findView("com.lanledor.studio.views.FidelityConsoleView");
			if (console != null) {
				page.showView("com.lanledor.studio.views.FidelityConsoleView");
				console.setOutputText(output);
			} else {
				page.showView("com.lanledor.studio.views.FidelityConsoleView");
				console = (FidelityConsoleView) page
						.findView("com.lanledor.studio.views.FidelityConsoleView");
				console.setOutputText(output);
			}
		} catch (PartInitException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * The action has been activated. The argument of the method represents the
	 * 'real' action sitting in the workbench UI.
	 * 
	 */
	public void run(IAction action) {
		if (!MessageDialog.openConfirm(part.getSite().getShell(),
				"Refresh From Host", "Are you sure?"))
			return;

		// Cleared so that messages from an earlier run are not printed again.
		messageToConsole = "";

		printResultInConsole("");

		DQObjectItem dqItem = new DQObjectItem();

		// Without this check an empty selection would still prompt and then do nothing.
		if (this.selection.isEmpty()) {
			return;
		}
		structure = (IStructuredSelection) this.selection;

		ProfileConnectionProp connProp = new ProfileConnectionProp(
				this.selection);
		String env = connProp.getEnv();
		String userID = connProp.getUserID();
		String pwd = connProp.getPwd();
		String server = connProp.getServer();
		String port = connProp.getPort();
		String ibsServer = connProp.getIbsServer();

		hostConnection = new ProfileConnection();

		Connection cn = hostConnection.getConnection(env);
		if (cn == null) {
			hostConnection.setConnection(env, userID, pwd, server, port,
					ibsServer);
			// try to get connection again
			cn = hostConnection.getConnection(env);
		}

		// Each element is cast to IResource, so the selection must hold workspace resources only.
		if (structure.size() >= 1) {
			Object obj[] = structure.toArray();
			for (int i = 0; i < structure.size(); i++) {
				IResource resource = (IResource) obj[i];
				String fileName = resource.getName();
				if (fileName.indexOf(".") == -1) {
					messageToConsole += fileName + " cannot be refreshed\r\n";
					continue;
				}
				// save the file first
				IEditorPart[] part = PlatformUI.getWorkbench()
						.getActiveWorkbenchWindow().getActivePage()
						.getDirtyEditors();
				// Dirty editors showing a file of the same name are saved before the refresh
				// overwrites the file.
				for (int j = 0; j < part.length; j++) {
					if (fileName.equals(part[j].getEditorInput().getName())) {
						part[j].doSave(null);
					}
				}

				// get the type of file based on file extension
				String objType = dqItem.getItemType(resource.getFileExtension());

				// Close the editor first ,in case work with it while performing
				// refresh
				if (objType.equalsIgnoreCase("column")
						|| objType.equalsIgnoreCase("table")) {
					closeEditor(fileName);
				}

				// get file name without extension , and turn to upper case
				String objName = fileName.substring(0, fileName.indexOf("."));
				objName = objName.toUpperCase();

				String currentFile = resource.getFullPath().toString();

				// For "/Proj/src/foo.tbl" the folder is "/Proj/src", which doFinish resolves back
				// to a container.
				String folder = currentFile
						.substring(0, currentFile.lastIndexOf("/"));
				try {
					// An exception for one object is dropped and the loop goes on to the next;
					// only messages already recorded reach the console.
					performRefresh(env, folder, fileName, objType, objName);
				} catch (Exception e) {
				}
			}
			printResultInConsole(messageToConsole);
		} else {
			return;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.action.IActionDelegate#selectionChanged(org.eclipse.jface.action.IAction,
	 *      org.eclipse.jface.viewers.ISelection)
	 */
	public void selectionChanged(IAction action, ISelection selection) {

		this.selection = selection;
		IStructuredSelection structure = (IStructuredSelection) this.selection;
		boolean showRefreshMenu = false;

		// The menu is enabled when at least one selected name does not end in ".m". For "A.m" plus
		// "B.tbl" it is enabled; for "A.m" alone, or an empty selection, it is disabled.
		if (structure.size() >= 1) {
			Object obj[] = structure.toArray();
			for (int i = 0; i < structure.size(); i++) {
				IResource resource = (IResource) obj[i];
				String fileName = resource.getName();
				if (!fileName.endsWith(".m")) {
					showRefreshMenu = true;
				}
			}
		}
		action.setEnabled(showRefreshMenu);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see IObjectActionDelegate#setActivePart(IAction, IWorkbenchPart)
	 */
	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		part = targetPart;
	}

	/**
	 * Always throws, and never returns normally.
	 */
	private void throwCoreException(String message) throws CoreException {
		// ERROR severity with plug-in id "com.lanledor.profile.ide". The status code is IStatus.OK.
		IStatus status = new Status(IStatus.ERROR, "com.lanledor.profile.ide",
				IStatus.OK, message, null);
		throw new CoreException(status);
	}

}
