/*
 * Uploads each selected workspace file to a Profile host and, after the user confirms, saves it
 * there, reporting progress in the Fidelity console view. run opens a connection for the
 * selection's environment if none exists, reads it back, and stops with an error dialog if there
 * is still none. Each file is first offered for saving if a dirty editor has its name.
 * performSendToProfile then uploads it with DQObjectSave, asks for confirmation and saves it.
 * Every step appends a line to messageToConsole, which is printed after each file and once more at
 * the end.
 */
package com.lanledor.profile.ide.actions;

import com.lanledor.profile.ide.utils.DQObjectSave;
import com.lanledor.profile.ide.utils.ProfileConnection;
import com.lanledor.profile.ide.utils.ProfileConnectionProp;
import com.lanledor.studio.views.FidelityConsoleView;

import java.sql.Connection;

import org.eclipse.core.resources.IResource;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

/**
 * Popup menu action that sends the selected files to Profile.
 */
public class PopupMenuSendToProfile implements IObjectActionDelegate {

    /**
     * Text gathered over one run, one line per outcome, each ended with crlf.
     */
    private String messageToConsole;
    private ProfileConnection hostConnection;
    private IWorkbenchPartSite site;
    private IWorkbenchPart part;
    private ISelection selection;
    private IStructuredSelection structure;
    private IAction action;
    /**
     * Line separator of the running platform, used to end every console line.
     */
    private String crlf = System.getProperties().getProperty("line.separator");

    /**
     * Constructor for Send to Profile
     */
    public PopupMenuSendToProfile() {
    }

    /**
     * @see IActionDelegate#run(IAction)
     */
    public void run(IAction action) {
        try {
            messageToConsole = "";
            // An empty print brings up the console at the start; an empty selection returns before
            // the final print at the end of run, so nothing more is shown.
            printResultInConsole(messageToConsole);

            // when user didn't select a file, just return
            if (selection.isEmpty()) {
                return;
            }
            structure = (IStructuredSelection) selection;

            // get profile properties
            ProfileConnectionProp connProp = new ProfileConnectionProp(selection);
            String env = connProp.getEnv();
            String userID = connProp.getUserID();
            String pwd = connProp.getPwd();
            String server = connProp.getServer();
            String port = connProp.getPort();
            String ibsServer = connProp.getIbsServer();

            // get SQL connection
            hostConnection = new ProfileConnection();
            Connection cn = hostConnection.getConnection(env);
            if (cn == null) {
                hostConnection.setConnection(env, userID, pwd, server, port, ibsServer);
                // Read back after setConnection so the check below sees whether setting up the
                // connection worked.
                cn = hostConnection.getConnection(env);
            }
            if (cn != null) {
                if (structure.size() >= 1) {
                    Object obj[] = structure.toArray();
                    for (int loop = 0; loop < structure.size(); loop++) {
                        IResource f = (IResource) obj[loop];
                        // The file-system location is what DQObjectSave receives; the workspace
                        // name is used only in messages and in the dirty-editor match.
                        String fileLocation = f.getLocation().toString();
                        String fileName = f.getName();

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
                        performSendToProfile(fileLocation, env, fileName);
                        // Prints the whole text gathered so far, not only this file's part.
                        printResultInConsole(messageToConsole);
                    }
                }
            } else {
                MessageDialog.openError(part.getSite().getShell(), "Server cannot be connected!", "Please check the setting in the project's properties page!");
                // Reached only when no connection exists after the setup attempt; no file is
                // processed.
                messageToConsole = messageToConsole + "Server cannot be connected!" + crlf;
            }
        } catch (Exception ex) {
            // The exception ends the loop; the final print below shows it after whatever text had
            // built up.
            messageToConsole = messageToConsole + ex + crlf;
            ex.printStackTrace();
        }
        printResultInConsole(messageToConsole);
    }

    private boolean performSendToProfile(String fileLocation, String environment, String fileName) {
        // Fetched again by environment; null gives the same error dialog and message as in run.
        Connection cn = hostConnection.getConnection(environment);
        if (cn != null) {
            DQObjectSave objectSave = new DQObjectSave();
            // uploadFile takes the location string. On failure, only its returnMessage is appended
            // and nothing is saved.
            boolean uploadOk = objectSave.uploadFile(cn, fileLocation);
            if (uploadOk) {
                // The confirmation text is the upload's returnMessage, and its parent shell comes
                // from the part stored by setActivePart.
                boolean AreYouSureOK = MessageDialog.openQuestion(part.getSite().getShell(), "Are you sure?", objectSave.returnMessage);
                if (AreYouSureOK) {
                    // saveObj runs only after the user agrees; declining appends a "canceled" line
                    // and returns false.
                    boolean saveOK = objectSave.saveObj(cn);
                    if (saveOK) {
                        messageToConsole = messageToConsole + "Sending " + fileName + ": " + objectSave.returnMessage + crlf;
                        return true;
                    } else if (objectSave.returnMessage.equals("")) {
                        // An empty returnMessage after a failed save is reported as an exception;
                        // a non-empty one is shown as the save result.
                        messageToConsole = messageToConsole + "Get exception when save " + fileName + crlf;
                        return false;
                    } else {
                        messageToConsole = messageToConsole + "Result from save  " + fileName + " : " + objectSave.returnMessage + crlf;
                        return false;
                    }
                } else {
                    messageToConsole = messageToConsole + "Sending " + fileName + " is canceled!" + crlf;
                    return false;
                }
            } else {
                messageToConsole = messageToConsole + objectSave.returnMessage + crlf;
                return false;
            }
        } else {
            MessageDialog.openError(part.getSite().getShell(), "Server cannot be connected!", "Please check the setting in the project's properties page!");
            messageToConsole = messageToConsole + "Server cannot be connected!" + crlf;
            return false;
        }
    }

    /**
     * @see IActionDelegate#selectionChanged(IAction, ISelection)
     */
    public void selectionChanged(IAction action, ISelection selection) {
        // Only stores the selection for run; the action's enabled state is left as it is.
        this.selection = selection;
    }

    /**
     * @see IObjectActionDelegate#setActivePart(IAction, IWorkbenchPart)
     */
    public void setActivePart(IAction action, IWorkbenchPart targetPart) {

        // part supplies the shell for the dialogs in run and performSendToProfile.
        part = targetPart;
        this.action = action;
        site = targetPart.getSite();
    }

    /**
     * Print output message to console
     * @param output
     */
    protected void printResultInConsole(String output) {

        try {
            // Bring the FidelityConsoleView to the front
            IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();

            // When the view is already open, it is brought forward and written to. Otherwise
            // showView opens it first and it is looked up again, since findView returned null.
            FidelityConsoleView console = (FidelityConsoleView) page.findView("com.lanledor.studio.views.FidelityConsoleView");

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
            // A view that fails to open is only logged, and the text is not shown.
            ex.printStackTrace();
        }

    }
}
