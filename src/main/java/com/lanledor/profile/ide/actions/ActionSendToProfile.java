/*
 * Uploads the file open in a text editor to the Profile host and, once the user confirms, saves it
 * there as an object. run offers to save unsaved edits first. It then rejects names with no
 * extension and extensions that DQObjectItem maps to an empty type. Next it reads connection
 * settings for the resource through ProfileConnectionProp, gets or sets up a connection for that
 * environment, and drives DQObjectSave through uploadFile and then saveObj. Each outcome,
 * including any exception, is written to the FidelityConsoleView through printResultInConsole.
 */
package com.lanledor.profile.ide.actions;

import com.lanledor.profile.ide.utils.DQObjectItem;
import com.lanledor.profile.ide.utils.DQObjectSave;
import com.lanledor.profile.ide.utils.ProfileConnection;
import com.lanledor.profile.ide.utils.ProfileConnectionProp;
import com.lanledor.studio.views.FidelityConsoleView;

import java.sql.Connection;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.editors.text.TextEditor;

public class ActionSendToProfile extends Action {

	/**
	 * Source of the editor input, and its site shell parents every dialog this action opens.
	 */
	private TextEditor editor;

	/**
	 * Replaced with a new ProfileConnection on every run.
	 */
	private ProfileConnection hostConnection;

	public ActionSendToProfile(TextEditor editor, String label) {
		super();
		this.editor = editor;
		setText(label);
	}

	public void run() {
		try {
			// clear the console
			printResultInConsole("");
			// save the file
			if (editor.isDirty()) {
				// Declining leaves the edits only in the editor, and the upload is given the
				// file's location rather than the editor text.
				boolean saveOK = MessageDialog.openQuestion(this.editor
						.getSite().getShell(), "Save File?",
						"The current file has been modified. Do you want to save it?");
				if (saveOK) {
					editor.doSave(null);
				}
			}

			// get current file's location to get file's content when upload
			String fileLocation = getResource().getLocation().toString();

			String fileName = getResource().getName();

			// A name such as "README" has no extension to map to an object type, so nothing is
			// sent.
			if (fileName.indexOf(".") == -1) {
				printResultInConsole("This file can not be sent to Profile!");
				return;
			}

			String fileExtension = getResource().getFileExtension();

			// get object type
			DQObjectItem dqItem = new DQObjectItem();

			// An empty type from getItemType marks an extension that cannot be sent.
			if (dqItem.getItemType(fileExtension).equals("")) {
				printResultInConsole("This file can not be sent to Profile!");
				return;
			}

			// get connection setting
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
			// When no connection exists for env, setConnection is called with the stored settings
			// and the lookup is repeated once; a second null leads to the error dialog below.
			Connection cn = hostConnection.getConnection(env);
			if (cn == null) {
				hostConnection.setConnection(env, userID, pwd, server, port,
						ibsServer);
				// get connection again
				cn = hostConnection.getConnection(env);
			}

			if (cn != null) {

				DQObjectSave objectSave = new DQObjectSave();
				// uploadFile fills returnMessage, which becomes the text of the confirmation
				// question, so the user sees the host's answer before the object is saved.
				boolean uploadOk = objectSave
						.uploadFile(cn, fileLocation);
				if (uploadOk) {
					boolean res = MessageDialog.openQuestion(editor.getSite()
							.getShell(), "Are you sure?",
							objectSave.returnMessage);
					if (res) {
						// A failed save with no message from the host gets a generic text, so the
						// console never shows a blank result for a failure.
						if (!objectSave.saveObj(cn)) {
							if (objectSave.returnMessage.equals("")) {
								objectSave.returnMessage = "Get exception when save the object!";

							}
						}
						printResultInConsole(objectSave.returnMessage);
					} else {
						printResultInConsole("Canceled!");
					}
				} else {
					printResultInConsole(objectSave.returnMessage);
				}

			}

			else {
				// The failure is shown both as a modal dialog and in the console.
				MessageDialog
						.openError(
								editor.getSite().getShell(),
								"Server cannot be connected!",
								"Please check the setting in the project's properties page!");
				printResultInConsole("Server cannot be connected!");
			}
		} catch (Exception ex) {
			// Any failure, including a resource that cannot be adapted, is shown in the console.
			printResultInConsole(ex.toString());
			ex.printStackTrace();
		}
	}

	/**
	 * Returns the resource adapted from the editor input, or null when the input has none.
	 */
	protected IResource getResource() {
		// get the input details of selected default editor
		IEditorInput input = editor.getEditorInput();
		// get resource of that input
		return input.getAdapter(IResource.class);
	}

	/**
	 * No-op, because enablement of this action does not depend on the selection.
	 */
	public void selectionChanged(IAction action, ISelection selection) {
	}

	/**
	 * findView returns null while the console view is closed, so showView opens it and the lookup
	 * is repeated. If showView fails, the PartInitException is only printed and the output is
	 * lost.
	 */
	protected void printResultInConsole(String output) {

		try {
			IWorkbenchPage page = PlatformUI.getWorkbench()
					.getActiveWorkbenchWindow().getActivePage();

			FidelityConsoleView console = (FidelityConsoleView) page
					.findView("com.lanledor.studio.views.FidelityConsoleView");
			if (console != null) {
				// showView also brings an already open console to the front.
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
	 * Get the IFile reference of the current active main editor
	 */
	protected IFile findCurrentFile() {
		// Returns null for inputs that are not workspace files, such as external files.
		IEditorInput editorInput = editor.getEditorInput();
		if (editorInput instanceof IFileEditorInput)
			return ((IFileEditorInput) editorInput).getFile();
		else
			return null;
	}

}
