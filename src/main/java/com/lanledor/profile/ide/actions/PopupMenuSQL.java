/*
 * Runs the SQL text of each selected workspace file on a Profile database connection and shows the
 * outcome in the SQL report view. The workbench stores the selection and part through
 * selectionChanged and setActivePart before run calls. run sets up the connection for the
 * selection's environment if needed and offers to save dirty editors of the same name. It then
 * passes each file to runSQL, which adds its result to messageToConsole, and that text is printed
 * after each file.
 */
package com.lanledor.profile.ide.actions;

import com.lanledor.profile.ide.utils.ProfileConnection;
import com.lanledor.profile.ide.utils.ProfileConnectionProp;
import com.lanledor.profile.ide.utils.SQLRunner;
import com.lanledor.profile.ide.views.SQLReportView;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

public class PopupMenuSQL implements IObjectActionDelegate {

private String messageToConsole = "";
private IWorkbenchPart part;
private IStructuredSelection structure;
private ISelection selection;
private ProfileConnection hostConnection;

public PopupMenuSQL() {
}

public void run(IAction action) {

	try {
		// Prints an empty string first so the report view is opened before any file runs.
		messageToConsole = "";
		printResultInConsole(messageToConsole);

		// when user didn't select a file, just return
		if (selection.isEmpty()) {
			return;
		}
		// get profile properties
		ProfileConnectionProp connProp = new ProfileConnectionProp(selection);
		String env = connProp.getEnv();
		String userID = connProp.getUserID();
		String pwd = connProp.getPwd();
		String server = connProp.getServer();
		String port = connProp.getPort();
		String ibsServer = connProp.getIbsServer();

		// get selected file
		structure = (IStructuredSelection) selection;

		// get SQL connection
		hostConnection = new ProfileConnection();
		Connection cn = hostConnection.getConnection(env);
		// The new connection is not read back here; runSQL fetches it again by environment.
		if (cn == null)
			hostConnection.setConnection(env, userID, pwd, server, port, ibsServer);
		if (structure.size() < 1) {
			return;
		}
		Object obj[] = structure.toArray();
		for (int loop = 0; loop < structure.size(); loop++) {
			IResource r = (IResource) obj[loop];
			// A selected element that is not a file throws ClassCastException here, ending the
			// loop in the outer catch.
			IFile iFile = (IFile) obj[loop];
			String fileName = r.getName();
			// This local array shadows the part field, which runSQL still uses. Editors match by
			// file name only, so a dirty editor for a same-named file elsewhere also prompts.
			IEditorPart part[] = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getDirtyEditors();
			for (int i = 0; i < part.length; i++) {
				if (fileName.equals(part[i].getEditorInput().getName())) {
					boolean saveOK = MessageDialog.openQuestion(null, "Save File?", fileName + " has been modified. Do you want to save it?");
					if (saveOK) {
						part[i].doSave(null);
					}
				}
			}
			runSQL(iFile, env);
			printResultInConsole(messageToConsole);
		}
	} catch (Exception ex) {
		// Only the exception message is printed, not the text gathered in messageToConsole.
		printResultInConsole(ex.getMessage());
		ex.printStackTrace();
	}

}

/**
 * The file is read whole and decoded with the platform default charset. A read failure records
 * "name: message" and returns false before the connection is used.
 */
private boolean runSQL(IFile currentFile, String environment) {
	String query = "";
	try (InputStream stream = currentFile.getContents()) {
		query = new String(stream.readAllBytes());
	} catch (CoreException e) {
		e.printStackTrace();
		messageToConsole = messageToConsole + currentFile.getName() + ": " + e.getMessage() + "\r\n";
		return false;
	} catch (IOException e) {
		e.printStackTrace();
		messageToConsole = messageToConsole + currentFile.getName() + ": " + e.getMessage() + "\r\n";
		return false;
	}
	Connection cn = hostConnection.getConnection(environment);
	if (cn != null) {
		SQLRunner runner = new SQLRunner();
		boolean runOK = runner.sqlRun(cn, query);
		if (runOK) {
			// On success the gathered text is set to the runner's message instead of being
			// appended to.
			messageToConsole = runner.getReturnMessage();
			return true;
		} else if (runner.getReturnMessage() != null) {
			messageToConsole = messageToConsole + runner.getReturnMessage() + runner.getRunResult();
			return false;
		} else {
			// With no return message, the run result is printed at once and also appended, so run
			// prints it again after this file.
			printResultInConsole("Test compile: - connect failed" + runner.getRunResult());
			messageToConsole = messageToConsole + runner.getRunResult();
			return false;
		}
	} else {
		MessageDialog.openError(part.getSite().getShell(), "Server cannot be connected!", "Please check the setting in the project's properties page!");
		messageToConsole = messageToConsole + "Server cannot be connected!\r\n";
		return false;
	}
}

public void selectionChanged(IAction action, ISelection selection) {
	this.selection = selection;
	// Enabled for every selection; run itself returns when the selection is empty.
	action.setEnabled(true);
}

public void setActivePart(IAction action, IWorkbenchPart targetPart) {
	part = targetPart;
}

protected void printResultInConsole(String output) {

	IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
	try {

		// showView opens or activates the view so that findView then finds it; a PartInitException
		// is only logged.
		page.showView("com.lanledor.profile.ide.views.SQLReportView");
		SQLReportView sqlview = (SQLReportView) page.findView("com.lanledor.profile.ide.views.SQLReportView");
		sqlview.setHtml(output);

	} catch (PartInitException e) {
		e.printStackTrace();
	}
}

protected IFile findCurrentPslFile() {
	IStructuredSelection structure = (IStructuredSelection) selection;
	return (IFile) structure.getFirstElement();
}
}
