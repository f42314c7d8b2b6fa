/*
 * Test-compiles the PSL source in a PSLEditor on the host and turns the compiler's messages into
 * problem markers on the file. run offers to save unsaved edits and reads connection settings for
 * the resource. It then gets or sets up a connection for that environment and hands the file's
 * location to PSLCompiler.executeCompile. On success the compile output goes to the console and to
 * createMarkers, which removes the file's old problem markers and adds one marker per "Source:"
 * block in the output. On failure the compiler's messages go to the console.
 */
package com.lanledor.profile.ide.actions;

import com.lanledor.profile.ide.editors.psleditor.PSLEditor;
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
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.texteditor.MarkerUtilities;

/**
 * This class is used to test compile PSL program.
 * 
 *  
 */

public class ActionTestCompile extends Action {

	/**
	 * Supplies the editor input, the shell for dialogs and the text selection read by
	 * createMarkers.
	 */
	private PSLEditor editor;

	private ProfileConnection hostConnection;

	protected IResource getResource() {
		// get the input details of selected default editor
		IEditorInput input = editor.getEditorInput();
		// get resource of that input
		IResource resource = input.getAdapter(IResource.class);
		return resource;
	}

	public ActionTestCompile(PSLEditor editor, String label) {
		super();
		this.editor = editor;
		setText(label);
	}

	public void run() {

		try {

			// clear the console
			printResultInConsole("");

			// Step.1 save the file
			if (editor.isDirty()) {
				boolean saveOK = MessageDialog.openQuestion(this.editor
						.getSite().getShell(), "Save File?",
						"The current file has been modified. Do you want to save it?");
				if (saveOK) {
					editor.doSave(null);
				}
			}

			// Settings are looked up from the resource, so each project can point at its own
			// environment.
			ProfileConnectionProp connProp = new ProfileConnectionProp(
					getResource());
			String env = connProp.getEnv();
			String userID = connProp.getUserID();
			String pwd = connProp.getPwd();
			String server = connProp.getServer();
			String port = connProp.getPort();
			String ibsServer = connProp.getIbsServer();

			// connect to server
			hostConnection = new ProfileConnection();
			Connection cn = hostConnection.getConnection(env);
			// When no connection exists for env, setConnection is called with the stored settings
			// and the lookup is repeated once.
			if (cn == null) {
				hostConnection.setConnection(env, userID, pwd, server, port,
						ibsServer);
				// get connection again
				cn = hostConnection.getConnection(env);
			}

			if (cn != null) {

				IFile fileToCompile = findCurrentPslFile();
				String currentFile = getResource().getLocation().toString();
				// compile
				PSLCompiler compiler = new PSLCompiler();
				// The compiler is given the file on disk, so unsaved edits that the user chose not
				// to save are not compiled.
				boolean compileOk = compiler.executeCompile(cn, currentFile);

				// create markers, if there is error
				if (compileOk) {
					// A successful compile can still report errors and warnings in compileResult,
					// which is why markers are built from it.
					printResultInConsole(compiler.compileResult);
					createMarkers(compiler.compileResult, fileToCompile);
				} else {
					// A null returnMessage gets a "connect failed" prefix, and compileResult alone
					// is then passed in a second console call.
					if (compiler.returnMessage != null) {
						printResultInConsole(compiler.returnMessage
								+ compiler.compileResult);
					} else {
						printResultInConsole("Test compile: - connect failed"
								+ compiler.compileResult);
						printResultInConsole(compiler.compileResult);
					}
				}

			}

			else {
				MessageDialog
						.openError(
								editor.getSite().getShell(),
								"Server cannot be connected!",
								"Please check the setting in the project's properties page!");
				printResultInConsole("Server cannot be connected!");
			}

		} catch (Exception ex) {
			// Exceptions here, including ones from createMarkers, reach only the stack trace and
			// not the console.
			ex.printStackTrace();
		}

	}

	public void selectionChanged(IAction action, ISelection selection) {

	}

	protected void printResultInConsole(String output) {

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
	 * Parses blocks of four lines from the compiler output: the first contains "Source:", the
	 * second is skipped, the third is the message and the fourth holds the line number. A
	 * non-numeric location makes parseInt throw NumberFormatException, which leaves createMarkers
	 * and ends in run's catch.
	 */
	protected void createMarkers(String output, IFile file) throws CoreException {
		// get the current selection
		ISelection selection = editor.getSelectionProvider()
				.getSelection();

		// retrieve the information
		int start = ((ITextSelection) selection).getOffset();
		int length = ((ITextSelection) selection).getLength();
		// A backward selection has a negative length; flipping it makes start the lower offset.
		if (length < 0) {
			length = -length;
			start -= length;
		}

		// Only markers of exactly the PROBLEM type on this file are removed (subtypes are kept,
		// and children are not visited), so each compile replaces the previous results.
		file.deleteMarkers(IMarker.PROBLEM, false, IResource.DEPTH_ZERO);
		String errorsLocation = "";
		String message = "";
		// Reset for each block, so a block whose fourth line has no location goes on line 1.
		int lineNumber = 1;

		// use token to create the make according to the compile result
		StringTokenizer tokenizer = new StringTokenizer(output, "\n");
		while (tokenizer.hasMoreElements()) {
			String line1 = (String) tokenizer.nextElement();
			if (line1.indexOf("Source:") != -1) {
				// A block cut off by the end of the output is dropped without a marker.
				if (!tokenizer.hasMoreElements())
					break;
				String line2 = (String) tokenizer.nextElement();
				if (!tokenizer.hasMoreElements())
					break;
				String line3 = (String) tokenizer.nextElement();
				if (!tokenizer.hasMoreElements())
					break;
				String line4 = (String) tokenizer.nextElement();
				lineNumber = 1;
				if (line4.indexOf(":") != -1 && line4.indexOf("in ") != -1) {
					errorsLocation = line4.substring(
							line4.indexOf(":") + 1, line4.indexOf("in ") - 1);
					if (!errorsLocation.trim().equals("")) {
						lineNumber = Integer.parseInt(errorsLocation.trim());
					} else {
						lineNumber = 1;
					}
				}
				message = line3;

				// create markers
				Hashtable attributes = new Hashtable();

				// "PSL-" messages lose their first six characters and their last one, so
				// "PSL-E-UNDEF." becomes "UNDEF"; "-" messages lose the first three and the last.
				// Messages starting with "%" keep their full text.
				if (!message.equals("") && message.startsWith("PSL-")
						&& message.length() > 6) {
					MarkerUtilities.setMessage(attributes, message.substring(6,
							message.length() - 1));
				}

				else if (!message.equals("") && message.startsWith("-")
						&& message.length() > 3) {
					MarkerUtilities.setMessage(attributes, message.substring(3,
							message.length() - 1));
				} else {
					MarkerUtilities.setMessage(attributes, message);
				}

				// Severity needs the "%" prefix for PSL messages, so a message starting "PSL-E"
				// without it falls through to INFO.
				if (message.startsWith("%PSL-E")) {
					attributes.put(IMarker.SEVERITY,
							new Integer(IMarker.SEVERITY_ERROR));
				} else if (message.startsWith("%PSL-W")) {
					attributes.put(IMarker.SEVERITY,
							new Integer(IMarker.SEVERITY_WARNING));
				} else if (message.startsWith("-E")) {
					attributes.put(IMarker.SEVERITY,
							new Integer(IMarker.SEVERITY_ERROR));
				} else if (message.startsWith("-W")) {
					attributes.put(IMarker.SEVERITY,
							new Integer(IMarker.SEVERITY_WARNING));
				} else {
					attributes.put(IMarker.SEVERITY,
							new Integer(IMarker.SEVERITY_INFO));
				}

				// The marker is tied to a line rather than to character offsets, so the editor
				// ruler shows it on that line.
				MarkerUtilities.setLineNumber(attributes, lineNumber);

				MarkerUtilities.createMarker(file, attributes,
						IMarker.PROBLEM);

			}
		}

	}

	/**
	 * Get the IFile reference of the current active main editor
	 * 
	 * @return Ifile
	 */
	protected IFile findCurrentPslFile() {
		// Returns null for inputs that are not workspace files; createMarkers needs a non-null
		// file.
		IEditorInput editorInput = editor.getEditorInput();
		if (editorInput instanceof IFileEditorInput)
			return ((IFileEditorInput) editorInput).getFile();
		else
			return null;
	}

}
