/*
 * Replaces the content of the file open in a PSL editor with the source fetched from the host. run
 * confirms with the user, saves pending edits, maps the file extension to an object type and the
 * file name to an object name, then performRefresh reuses or opens a host connection and runs
 * doFinish in a progress operation on a worker thread. There doGet fetches the code through
 * DQObjectGet and openContentStream wraps it for IFile.setContents. Status text builds up in
 * messageToConsole and is shown in the console view, while ret keeps the host's last reply for
 * error dialogs.
 */
package com.lanledor.profile.ide.actions;

import com.lanledor.profile.ide.editors.psleditor.PSLEditor;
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
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

public class ActionRefreshFromProfile extends Action {

	/**
	 * Last reply from getCode; the failure dialogs show it, and it is still null if no fetch has
	 * happened yet.
	 */
	private String ret;
	/**
	 * Created anew in each performRefresh and read later by doFinish and doGet on the worker
	 * thread.
	 */
	private ProfileConnection hostConnection;
	private PSLEditor editor;
	/**
	 * One fetcher is reused; doGet overwrites its type and name before every fetch.
	 */
	private DQObjectGet dqObject = new DQObjectGet();
	/**
	 * Accumulates status text during one refresh; doGet appends to it and run resets it.
	 */
	private String messageToConsole="";
	
	public ActionRefreshFromProfile(PSLEditor editor, String label) {
		this.editor = editor;
		setText(label);
	}
	public void run() {
		// Cancelling the confirmation leaves everything unchanged.
		if (!MessageDialog.openConfirm(editor.getSite().getShell(), "Refresh From Host", "Are you sure?"))
			return;
		try {
			printResultInConsole("");
			// Pending edits are written to disk before the host copy replaces the file content.
			if (editor.isDirty()) {
				editor.doSave(null);
			}
			messageToConsole="";
			IResource resource = getResource();
			String fileName = resource.getName();
			// A name with no dot has no extension to map to an object type.
			if (fileName.indexOf(".")==-1){
				printResultInConsole(fileName+" cannot be refreshed" +"\r\n");
				return;
			}
			DQObjectItem dqItem = new DQObjectItem();
			String objType = dqItem.getItemType(resource.getFileExtension());
			// getItemType returns an empty string for an extension it does not recognise.
			if (objType.equals(""))
			{	printResultInConsole(fileName+" cannot be refreshed" +"\r\n");
				return;
			}
			// The name is cut at the first dot and upper-cased, e.g. "abc.proc" gives "ABC".
			String objName = fileName.substring(0,fileName.indexOf("."));
			objName = objName.toUpperCase();
			
			
			String currentFile = getResource().getFullPath().toString();
			// The workspace path minus its last segment, e.g. "/proj/src/ABC.PROC" gives
			// "/proj/src", which doFinish resolves as the container.
			String folder = currentFile.substring(0, currentFile.lastIndexOf("/"));
			
			performRefresh(folder, fileName, objType, objName);				
		} catch (Exception ex) {
			printResultInConsole(ex.getMessage());
			ex.printStackTrace();
		}		
	}

	/**
	 * Returns true only when the progress operation completes without an exception; a failed
	 * connection or operation returns false after showing an error.
	 */
	public boolean performRefresh(String projectName, String fname, String objectType, String objectName) {
		// initialize the connection: get the host;uid;password;server;port from
		// the properties page
		
		ProfileConnectionProp connProp = new ProfileConnectionProp(getResource());
		
		String env = connProp.getEnv();
		String userID = connProp.getUserID();
		String pwd = connProp.getPwd();
		String server = connProp.getServer();
		String port = connProp.getPort();
		String ibsServer = connProp.getIbsServer();
		
		
		hostConnection	= new ProfileConnection();
		
		// The project's settings are applied with setConnection only when no connection for env is
		// returned.
		Connection cn = hostConnection.getConnection(env);
		if (cn==null)
		{
			hostConnection.setConnection(env,userID,pwd,server,port,ibsServer);
			cn = hostConnection.getConnection(env);
		}
		
		if (cn!=null)
		{
			final String containerName = projectName;
			final String fileName = fname;
			final String objType = objectType;
			final String objName = objectName;
			// The locals are final so the anonymous runnable can capture them.
			IRunnableWithProgress op = new IRunnableWithProgress() {
				public void run(IProgressMonitor monitor)
						throws InvocationTargetException {
					try {
						doFinish(env, containerName, fileName, objType,
								objName, monitor);
					} catch (CoreException e) {
						e.printStackTrace();
						// Wrapping the CoreException hands it to the InvocationTargetException
						// catch below, which shows the error dialog.
						throw new InvocationTargetException(e);
					} finally {
						monitor.done();
					}
				}
			};
			try {
				// Forks the operation into a non-UI thread, without cancel support, and blocks
				// until it ends; the editor is saved once the file has been replaced.
				editor.getSite().getWorkbenchWindow().run(true, false, op);
				editor.doSave(null);
				return true;
			} catch (InterruptedException e) {
				// ret is the host's reply from this fetch, or from an earlier one if the failure
				// came before doGet ran.
				MessageDialog.openError(editor.getSite().getShell(),
						"Warning!", "Object " + objType + "-" + objName
								+ " not refreshed - " + ret);
				return false;
			} catch (InvocationTargetException e) {
				MessageDialog.openError(editor.getSite().getShell(),
						"Warning!", "Object " + objType + "-" + objName
								+ " not refreshed - " + ret);
				return false;
			}
		}
		else
		{
			messageToConsole +="Server cannot be connected!";
			MessageDialog.openError(editor.getSite().getShell(),
			"Server cannot be connected!", "Please check the setting in the project's properties page!");
			printResultInConsole("Server cannot be connected!");
			return false;
		}
	}
	/**
	 * The worker method. It finds the container and, if the file exists,
	 * replaces its contents with the code fetched from the host.
	 */
	private void doFinish(
		final String env,
		String containerName,
		String fileName,
		final String objType,
		final String objName,		
		IProgressMonitor monitor)
		throws CoreException {
		// containerName is a workspace-relative folder path; a missing or non-folder member raises
		// a CoreException.
		IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
		IResource resource = root.findMember(new Path(containerName));
		if (!resource.exists() || !(resource instanceof IContainer)) {
			throwCoreException("Container \"" + containerName + "\" does not exist.");
		}
		IContainer container = (IContainer) resource;
		IFile file = container.getFile(new Path(fileName));

		try {
			// The connection is checked again before fetching, since it is looked up by env.
			if (hostConnection.getConnection(env)!=null){
				InputStream stream = openContentStream(env, objType, objName);
				if (file.exists() && stream!=null){
					monitor.beginTask("Creating " + fileName, 2);					
					// force=true writes even if the file is out of sync with the file system, and
					// keepHistory=true keeps the old content in local history.
					file.setContents(stream, true, true, monitor);
					stream.close();
				}
				else
					// A null stream is the host's refusal, which doGet put in messageToConsole.
					printResultInConsole(stream == null ? messageToConsole : "File doesn't exist!");
			}
		} catch (IOException e) {
			printResultInConsole(e.getMessage());
		}
	}

	/**
	 * Shows output in the console view, opening the view first if it is not already shown.
	 */
	protected void printResultInConsole(String output)
	{
		// doFinish runs in the worker thread of the progress run: the view is reached on the UI thread
		if (Display.getCurrent() == null) {
			// Re-runs this method on the UI thread and waits for it to finish.
			PlatformUI.getWorkbench().getDisplay().syncExec(() -> printResultInConsole(output));
			return;
		}
		try {
			IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
			FidelityConsoleView console = (FidelityConsoleView)page.findView("com.lanledor.studio.views.FidelityConsoleView");
			if (console!=null)
			{
				page.showView("com.lanledor.studio.views.FidelityConsoleView");
				// The view already exists here; showView only brings it to the front.
				console.setOutputText(output);
			}
			else
			{
				page.showView("com.lanledor.studio.views.FidelityConsoleView");
				// showView has just created the view, so findView now returns it.
				console = (FidelityConsoleView)page.findView("com.lanledor.studio.views.FidelityConsoleView");
				console.setOutputText(output);
			}
		} catch (PartInitException ex) {
			ex.printStackTrace();
		}
	}
	/**
	 * Three outcomes: the source with "OK!" appended to messageToConsole, null with the host's
	 * reply appended, or an empty string when there is no connection.
	 */
	public String doGet(String env, String objType, String objName){	
		Connection cn = hostConnection.getConnection(env);
		if (cn!=null){				
			dqObject.dqObjectType = objType;	
			dqObject.dqObjectName = objName;
			ret = dqObject.getCode(cn);
			// getCode sets getCodeOK and sourceCode on the fetcher as side effects.
			if (dqObject.getCodeOK){
				messageToConsole +="OK!";
				return dqObject.sourceCode;
			}
			else
			{
				messageToConsole +=ret;
				return null; 
			}			
		}
		else {
			messageToConsole +="Server cannot be connected!";
			return "";
		}		
		
	}
	private InputStream openContentStream(String env, String objType, String objName){
		String contents = doGet(env, objType, objName);
		// null passes through so doFinish can tell a host refusal from a missing file.
		if (contents==null)
			return null;
		// The text is encoded with the platform's default charset.
		return new ByteArrayInputStream(contents.getBytes());
	}
	
	private void throwCoreException(String message) throws CoreException {
		// The status carries this plug-in's id and the code IStatus.OK, with ERROR severity.
		IStatus status =
			new Status(IStatus.ERROR, "com.lanledor.profile.ide", IStatus.OK, message, null);
		throw new CoreException(status);
	}
	
	public void selectionChanged(IAction action, ISelection selection) {
		
	}

	protected IResource getResource() {
		IEditorInput input = editor.getEditorInput();
		// Returns null when the editor input does not adapt to a workspace resource.
		IResource resource = input.getAdapter(IResource.class);
		return resource;
	}
	
	protected IFile findCurrentPslFile() {
		IEditorInput editorInput = editor.getEditorInput();
			
		// Inputs that are not workspace files give null.
		if (editorInput instanceof IFileEditorInput)
			return ((IFileEditorInput) editorInput).getFile();
		return null;
	}
}
