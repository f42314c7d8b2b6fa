/*
 * Runs each file in the current selection as SQL against the host environment configured for it
 * and shows the result as HTML in the SQL report view. The workbench supplies the selection
 * through selectionChanged and the part through setActivePart or setActiveEditor before run is
 * called. run reads connection settings from the selection, ensures a connection, offers to save
 * dirty editors with the same file name, and hands each file to runSQL. runSQL reads the file and
 * passes its text to SQLRunner, and messageToConsole collects the runner's messages, which are
 * shown after each file.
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
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IEditorActionDelegate;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

/**
 * This action runs the selected SQL files against the configured host
 * and shows the result in the SQL report view.
 */

public class ActionRunSQL 
	extends Action
	implements IEditorActionDelegate {
	
	private ProfileConnection hostConnection;
	
	/**
	 * Its shell is the parent of the connection error dialog in runSQL.
	 */
	private IWorkbenchPart part;
	/**
	 * Stored by selectionChanged; run reads it and returns at once when it is empty.
	 */
	private ISelection selection;
	private IStructuredSelection structure;
	private String messageToConsole="";
	
	/**
	 * @see IActionDelegate#run(IAction)
	 */
	public void run(IAction action) {
		
		try{
			messageToConsole="";
			// Clears the report view before any new output.
			printResultInConsole("");
			
			if (selection.isEmpty()){
				return;
			}
			
			ProfileConnectionProp connProp = new ProfileConnectionProp(selection);

			String env = connProp.getEnv();
			String userID = connProp.getUserID();
			String pwd = connProp.getPwd();
			String server = connProp.getServer();
			String port = connProp.getPort();
			String ibsServer = connProp.getIbsServer();


			structure = (IStructuredSelection) selection ;
			hostConnection	= new ProfileConnection();
			
			Connection cn = hostConnection.getConnection(env);
			// The settings are applied only when no connection for env is returned.
			if (cn==null)
				hostConnection.setConnection(env,userID,pwd,server,port,ibsServer);
			
			if (structure.size() >= 1) {
				Object[] obj = structure.toArray();    
				for (int i=0;i< structure.size();i++)
				{
					// Each element is cast to a file; an element that is not one fails the cast
					// and its message is shown by the catch at the end.
					IResource r = (IResource)obj[i];
					IFile iFile = (IFile )obj[i];
					String fileName = r.getName();
					//check if the current file has been opened and modified, prompt to save it
					IEditorPart[] part = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getDirtyEditors();
					for (int j =0; j< part.length; j++)
					{
						if ( fileName.equals(part[j].getEditorInput().getName()))
						{
							boolean saveOK = MessageDialog.openQuestion(null, "Save File?", fileName +" has been modified. Do you want to save it?");
							if (saveOK)
								part[j].doSave(null);
						}
						
					}
					
					// On success runSQL replaces messageToConsole, on failure it appends, so the
					// text shown after a later file can still hold earlier failures.
					runSQL(iFile, env);
					
					//print result in console
					printResultInConsole(messageToConsole);			
				}			
			}
		} catch (Exception ex) {
			printResultInConsole(ex.getMessage());
			ex.printStackTrace();
		}
		
	}
	
	/**
	 * Returns true only when SQLRunner reports success; a read error returns false without adding
	 * to messageToConsole.
	 */
	private boolean runSQL(IFile currentFile, String environment){
		
		String query;
		try (InputStream stream = currentFile.getContents()) {
			// The whole file is decoded with the platform's default charset and sent as one query.
			query = new String(stream.readAllBytes());
		} catch (CoreException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		
		
		//open connection
		
		Connection cn = hostConnection.getConnection(environment);
		if (cn!=null){

			SQLRunner runner = new SQLRunner();
			
			boolean runOK = runner.sqlRun(cn, query);
			if (runOK){
				messageToConsole= runner.getReturnMessage();
				return true;
			}
			else
			{
				// With a return message the failure text is that message plus the run result;
				// without one it counts as a connect failure and is shown at once.
				if (runner.getReturnMessage()!=null)
					messageToConsole+=runner.getReturnMessage()+runner.getRunResult();					
				else
				{
					printResultInConsole("Test compile: - connect failed"+runner.getRunResult());
					messageToConsole+=runner.getRunResult();
				}
				return false;
			}
		}
		// Reached only when no connection exists for the environment.
		MessageDialog.openError(part.getSite().getShell(), "Server cannot be connected!", "Please check the setting in the project's properties page!");
		messageToConsole += "Server cannot be connected!" + "\r\n";	
		return false;
		
	}
	
	/**
	 * @see IActionDelegate#selectionChanged(IAction, ISelection)
	 */
	public void selectionChanged(IAction action, ISelection s) {
		selection = s;
		// The action stays enabled whatever the selection holds.
		action.setEnabled(true);

	}

	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		part = targetPart;
	}
	protected void printResultInConsole(String output)
	{
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		try {
			// showView runs before findView so the view exists when it is looked up.
			page.showView("com.lanledor.profile.ide.views.SQLReportView");
			SQLReportView sqlview = (SQLReportView)page.findView("com.lanledor.profile.ide.views.SQLReportView");
			sqlview.setHtml(output);
		} catch (PartInitException e) {
			e.printStackTrace();
		}
	}
	
	protected IFile findCurrentPslFile() {
		IStructuredSelection structure = (IStructuredSelection) selection ;
		// Returns the first selected element as a file, or null when the selection is empty.
		return (IFile) structure.getFirstElement();
	}
	public void setActiveEditor(IAction action, IEditorPart targetEditor) {
				// An editor also counts as the active part used for the dialog shell.
				part = targetEditor;
		
	}
}
