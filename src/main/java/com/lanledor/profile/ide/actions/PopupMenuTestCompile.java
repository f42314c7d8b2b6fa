/*
 * Test-compiles selected PSL procedure files on a Profile host and turns the compiler's report
 * into problem markers on each file. selectionChanged enables the action only when the selection's
 * text mentions .PROC or .proc. run then sets up the connection for the selection's environment
 * and offers to save same-named dirty editors. It passes each file's location and IFile to
 * performTestCompile, which runs PSLCompiler and, only on success, hands the output to
 * createMarkers. Results gather in messageToConsole and are printed to the Fidelity console view
 * after each file.
 */
package com.lanledor.profile.ide.actions;

import com.lanledor.profile.ide.utils.PSLCompiler;
import com.lanledor.profile.ide.utils.ProfileConnection;
import com.lanledor.profile.ide.utils.ProfileConnectionProp;
import com.lanledor.studio.views.FidelityConsoleView;

import java.sql.Connection;
import java.util.Hashtable;
import java.util.StringTokenizer;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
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
import org.eclipse.ui.texteditor.MarkerUtilities;

/**
 * Compile PSL programs
 */

public class PopupMenuTestCompile implements IObjectActionDelegate {

/**
 * The generic resources problem marker type; createMarkers deletes and creates markers of exactly
 * this type.
 */
private static final String MARKER_TYPE = "org.eclipse.core.resources.problemmarker";

private String messageToConsole = "";
private IWorkbenchPart part;
private IStructuredSelection structure;
private ISelection selection;
private ProfileConnection hostConnection;

public PopupMenuTestCompile() {
}

public void run(IAction action) {
	try {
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
		// The connection is not read back here; performTestCompile fetches it again and reports
		// when it is still missing.
		if (cn == null)
			hostConnection.setConnection(env, userID, pwd, server, port, ibsServer);
		if (structure.size() < 1) {
			return;
		}
		Object obj[] = structure.toArray();
		for (int loop = 0; loop < structure.size(); loop++) {
			IResource r = (IResource) obj[loop];
			// A non-file element throws ClassCastException, which ends the loop in the outer
			// catch.
			IFile iFile = (IFile) obj[loop];
			// The file-system location goes to the compiler; the IFile is kept for the markers.
			String fileLocation = r.getLocation().toString();
			String fileName = r.getName();
			// check if file is saved
			IEditorPart part[] = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getDirtyEditors();
			for (int i = 0; i < part.length; i++) {
				if (fileName.equals(part[i].getEditorInput().getName())) {
					boolean saveOK = MessageDialog.openQuestion(null, "Save File?", fileName + " has been modified. Do you want to save it?");
					if (saveOK) {
						part[i].doSave(null);
					}
				}
			}
			performTestCompile(fileLocation, iFile, env);
			printResultInConsole(messageToConsole);
		}
	} catch (Exception ex) {
		// Only the exception message is printed, not the text in messageToConsole.
		printResultInConsole(ex.getMessage());
		ex.printStackTrace();
	}

}

private boolean performTestCompile(String currentFile, IFile fileToCompile, String environment) {
	try {

		Connection cn = hostConnection.getConnection(environment);
		if (cn != null) {
			PSLCompiler compiler = new PSLCompiler();
			// On success compileResult is appended and markers are built from it; on any failure
			// the file's markers are left as they were.
			boolean compileOk = compiler.executeCompile(cn, currentFile);
			if (compileOk) {
				messageToConsole = messageToConsole + compiler.compileResult;
				createMarkers(compiler.compileResult, fileToCompile);
				return true;
			} else if (compiler.returnMessage != null) {
				messageToConsole = messageToConsole + compiler.returnMessage + compiler.compileResult;
				return false;
			} else {
				// With no returnMessage, the result is printed at once under a "connect failed"
				// heading and also appended, so run prints it again.
				printResultInConsole("Test compile: - connect failed" + compiler.compileResult);
				messageToConsole = messageToConsole + compiler.compileResult;
				return false;
			}
		} else {
			MessageDialog.openError(part.getSite().getShell(), "Server cannot be connected!", "Please check the setting in the project's properties page!");
			messageToConsole = messageToConsole + "Server cannot be connected!\r\n";
			return false;
		}
	} catch (CoreException ex) {
		// A CoreException from marker handling is appended as its message and the file counts as
		// failed.
		messageToConsole = messageToConsole + ex.getMessage();
		ex.printStackTrace();
		return false;
	}
}

public void selectionChanged(IAction action, ISelection selection) {
	this.selection = selection;
	// Make sure proc is selected
	String sel = selection.toString();
	if (sel.indexOf(".PROC") != -1 || sel.indexOf(".proc") != -1) {
		action.setEnabled(true);
	} else {
		action.setEnabled(false);
	}
}

public void setActivePart(IAction action, IWorkbenchPart targetPart) {
	part = targetPart;
}

protected void printResultInConsole(String output) {
	try {
		// Bring the FidelityConsoleView to the front
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();

		FidelityConsoleView console = (FidelityConsoleView) page.findView("com.lanledor.studio.views.FidelityConsoleView");

		// When the view is already open, it is brought forward and written to. Otherwise showView
		// opens it and it is looked up again.
		if (console != null) {
			page.showView("com.lanledor.studio.views.FidelityConsoleView");
			console.setOutputText(output);
		}

		else {
			page.showView("com.lanledor.studio.views.FidelityConsoleView");
			console = (FidelityConsoleView) page.findView("com.lanledor.studio.views.FidelityConsoleView");
			console.setOutputText(output);
		}
	} catch (PartInitException ex) {
		ex.printStackTrace();
	}
}

protected void createMarkers(String output, IFile file) throws CoreException {
	// Deletes only markers of exactly MARKER_TYPE, subtypes excluded, on this file itself, so each
	// successful compile replaces its own earlier markers.
	file.deleteMarkers(MARKER_TYPE, false, IResource.DEPTH_ZERO);

	String errorsLocation = "";
	int lineNumber = 1;

	// StringTokenizer skips empty tokens, so blank lines do not count toward the four-line blocks.
	StringTokenizer tokenizer = new StringTokenizer(output, "\n");

	while (tokenizer.hasMoreElements()) {
		String line1 = (String) tokenizer.nextElement();

		// Each block starts at a line containing "Source:". The next line is skipped, the third
		// holds the message and the fourth the location. A block cut short by the end of the
		// output is dropped.
		if (line1.indexOf("Source:") == -1)
			continue;
		if (!tokenizer.hasMoreElements())
			break;
		String line2 = (String) tokenizer.nextElement();
		if (!tokenizer.hasMoreElements())
			break;
		String line3 = (String) tokenizer.nextElement();
		if (!tokenizer.hasMoreElements())
			break;
		String line4 = (String) tokenizer.nextElement();
		// If the fourth line lacks ":" or "in ", the marker goes on line 1. A non-numeric value
		// throws NumberFormatException, which escapes to run's catch.
		lineNumber = 1;
		if (line4.indexOf(":") != -1 && line4.indexOf("in ") != -1) {
			errorsLocation = line4.substring(line4.indexOf(":") + 1, line4.indexOf("in ") - 1);
			if (!errorsLocation.trim().equals("")) {
				lineNumber = Integer.parseInt(errorsLocation.trim());
			} else
				lineNumber = 1;
		}

		String message = line3;
		Hashtable attributes = new Hashtable();
		// these two messages are with wrong format
		if (!message.equals("") && message.startsWith("PSL-") && message.length() > 6) {
			// Drops the first six characters and the last one; a message starting with "-" instead
			// drops the first three and the last.
			MarkerUtilities.setMessage(attributes, message.substring(6, message.length() - 1));
		}
		else if (!message.equals("") && message.startsWith("-") && message.length() > 3) {
			MarkerUtilities.setMessage(attributes, message.substring(3, message.length() - 1));
		} else {
			MarkerUtilities.setMessage(attributes, message);
		}

		// Severity comes from the unstripped message: "%PSL-E" or "-E" is an error, "%PSL-W" or
		// "-W" a warning, anything else information.
		if (message.startsWith("%PSL-E")) {
			attributes.put(IMarker.SEVERITY, new Integer(IMarker.SEVERITY_ERROR));
		} else if (message.startsWith("%PSL-W")) {
			attributes.put(IMarker.SEVERITY, new Integer(IMarker.SEVERITY_WARNING));
		}
		else if (message.startsWith("-E")) {
			attributes.put(IMarker.SEVERITY, new Integer(IMarker.SEVERITY_ERROR));
		} else if (message.startsWith("-W")) {
			attributes.put(IMarker.SEVERITY, new Integer(IMarker.SEVERITY_WARNING));
		} else {
			attributes.put(IMarker.SEVERITY, new Integer(IMarker.SEVERITY_INFO));
		}
		MarkerUtilities.setLineNumber(attributes, lineNumber);
		MarkerUtilities.createMarker(file, attributes, MARKER_TYPE);
	}
}

protected IFile findCurrentPslFile() {
	// Returns the first selected element as an IFile; a non-file first element throws
	// ClassCastException.
	IStructuredSelection structure = (IStructuredSelection) selection;
	return (IFile) structure.getFirstElement();
}
}
