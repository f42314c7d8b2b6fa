/*
 * Dialog that adds or updates a code snippet identified by a command and a name. createDialogArea
 * builds two single-line fields and a scrolling multi-line code field, filled from the passed
 * snippet and with the command locked when one is given. okPressed runs validate, then
 * snippetAreadyExisted, then saveData, before the base class closes the dialog. The title string
 * passed to the constructor decides whether the duplicate check treats the dialog as an update,
 * and the snp field carries the edited or newly created snippet out through getSnippet.
 */
package com.lanledor.profile.ide.dialogs;

import com.lanledor.profile.ide.IdePlugin;
import com.lanledor.profile.ide.utils.ProfileSnippetEntry;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class ProfileSnippetDialog extends Dialog {

	private Text commText;
	private Text nameText;
	private Text codeText;
	/**
	 * Null when adding; saveData creates the snippet then.
	 */
	private ProfileSnippetEntry snp;
	private String title;

	/**
	 * Constructor for ProfileSnippetDialog.
	 * @param parentShell
	 */
	public ProfileSnippetDialog(Shell parentShell, ProfileSnippetEntry snp, String title) {
		super(parentShell);
		// SHELL_TRIM makes the dialog resizable, so the FILL_BOTH code field can grow with it.
		setShellStyle(SWT.SHELL_TRIM | SWT.BORDER);	
		this.title = title;
		this.snp=snp;
	}
	
	/**
	 * A null title becomes empty; nothing happens while the shell is missing or disposed, which is
	 * why createDialogArea calls this instead of the constructor.
	 */
	public void setTitle(String title) {
		String fTitle = title;
		
		if (fTitle == null) {
			fTitle = "";
		}
		
		Shell shell = getShell();
		
		if (shell != null && !shell.isDisposed()) {
			shell.setText(fTitle);
		}
	}

	/**
	 * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(Composite)
	 */
	protected Control createDialogArea(Composite parent) {
		setTitle(title);
		
		//Create Area
		Composite container = new Composite(parent, SWT.SHELL_TRIM);
		
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		layout.marginHeight = 20;
		layout.marginWidth = 20;		
		container.setLayout(layout);
		container.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		//Fields
		Label label = new Label(container, SWT.NONE);
		label.setText(IdePlugin.getResourceString("Preferences.ProfileSnippet.SnippetAddCommand.label"));
		commText = new Text(container, SWT.BORDER | SWT.SINGLE);

		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.widthHint = 100;
		commText.setLayoutData(gd);

		label = new Label(container, SWT.NONE);		
		label.setText(IdePlugin.getResourceString("Preferences.ProfileSnippet.SnippetAddName.label"));
		nameText = new Text(container, SWT.BORDER | SWT.SINGLE);
		
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.widthHint = 100;
		nameText.setLayoutData(gd);
		
		label = new Label(container, SWT.NONE);		
		gd = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
		
		label.setText(IdePlugin.getResourceString("Preferences.ProfileSnippet.SnippetAddCode.label"));
		label.setLayoutData(gd);
		codeText = new Text(container, SWT.BORDER | SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
		
		gd = new GridData (GridData.FILL_BOTH);
		gd.heightHint = 180;
		gd.widthHint =250;
		codeText.setLayoutData(gd);

		if (snp != null) {
			commText.setText(snp.getCommand());
			commText.setEnabled(false);
	 		nameText.setText(snp.getName());
	 		codeText.setText(snp.getCode());
	    }
		return container;
	}
	
	private boolean validate() {
		String sMsg=null;
		// Each check overwrites sMsg, so a later problem replaces an earlier one. Command and name
		// reject ~ & ' " < > ?, while code rejects only ~ and ?.
		if (commText.getText().indexOf("~")!=-1 || commText.getText().indexOf("&")!=-1 
			|| commText.getText().indexOf("'")!=-1 || commText.getText().indexOf("\"")!=-1
			|| commText.getText().indexOf("<")!=-1 || commText.getText().indexOf(">")!=-1
			|| commText.getText().indexOf("?")!=-1){
				sMsg="Bad character found in Command field. (~, &&, ', \", <, >, ?)";
		}
		if (nameText.getText().indexOf("~")!=-1 || nameText.getText().indexOf("&")!=-1 
			|| nameText.getText().indexOf("'")!=-1 || nameText.getText().indexOf("\"")!=-1
			|| nameText.getText().indexOf("<")!=-1 || nameText.getText().indexOf(">")!=-1
			|| nameText.getText().indexOf("?")!=-1) {
				sMsg="Bad character found in Name field. (~, &&, ', \", <, >, ?)";
		}
		if (codeText.getText().indexOf("~")!=-1 || codeText.getText().indexOf("?")!=-1) {
				sMsg="Bad character found in Code field. (You can not use '~' or '?')";
		}
		// These emptiness checks run last and win. Example: command "a&b" with empty code reports
		// "Code cannot be empty!" rather than the bad-character message.
		if (commText.getText().length() < 1) {
			sMsg="Command cannot be empty!";
		} else if (nameText.getText().length() < 1) {
			sMsg="Name cannot be empty!";
		} else if (codeText.getText().length() < 1) {
			sMsg="Code cannot be empty!";
		}
		if (sMsg != null) {
			MessageDialog.openError(getShell(), "Error", sMsg);
			return false;
		}
		return true;
	}
	/**
	 * @see org.eclipse.jface.dialogs.Dialog#okPressed()
	 */
	protected void okPressed() {
		// saveData runs before super.okPressed, because closing disposes the widgets it reads; a
		// failed check keeps the dialog open.
		if (validate()){
			if (!snippetAreadyExisted()) {
				saveData();
				super.okPressed();				
			} else {
			   	String[] sLabels={"OK"};
    			MessageDialog dialog=new MessageDialog(getShell(), "Error", null, "Snippet already exists.", MessageDialog.ERROR, sLabels, 0);
    			dialog.open();
			}
		}
	}
	
	/**
	 * Add or update mode is inferred from the title (case-sensitive "Update"): in update mode the
	 * snippet being updated is no duplicate of itself. A null title throws NullPointerException here.
	 */
	public boolean snippetAreadyExisted() {
		ProfileSnippetEntry snippetOld= IdePlugin.getDefault().getSnippet(commText.getText(), nameText.getText());
		if (snippetOld==null) {
			return false;
		}
		// The comparison is by object identity: an update only counts as a duplicate when the
		// lookup finds a different object. Command and name then must match exactly, with case
		// respected.
		if (title.indexOf("Update") == -1 || snippetOld != snp) {
			if (snippetOld.getCommand().equals(commText.getText()) && snippetOld.getName().equals(nameText.getText())) {
				return true;
			}
		}
	    return false;
	}
	
	/**
	 * In update mode the caller's snippet object is changed in place.
	 */
	private void saveData() {
		if (snp == null) {
			snp = new ProfileSnippetEntry();
		}
		snp.setCommand(commText.getText());
		snp.setName(nameText.getText());
		snp.setCode(codeText.getText());
	}
	
	/**
	 * Null if the dialog was cancelled while adding.
	 */
	public ProfileSnippetEntry getSnippet() {
		return snp;
	}
	
}
