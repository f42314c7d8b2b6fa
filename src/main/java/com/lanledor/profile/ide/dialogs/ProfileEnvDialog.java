/*
 * Dialog that creates or edits a connection environment entry. createDialogArea builds a
 * two-column grid of labelled text fields, filled from the passed entry when there is one, plus a
 * Test button that tries a connection with whatever is typed. okPressed runs validate, then
 * envAreadyExisted, then saveData, and only then lets the base class close the dialog; any failed
 * check leaves the dialog open. The env field is shared by these steps: null means add mode, and
 * saveData fills it or creates it, so getEnv returns the result.
 */
package com.lanledor.profile.ide.dialogs;

import com.lanledor.profile.ide.IdePlugin;
import com.lanledor.profile.ide.utils.ProfileConnection;
import com.lanledor.profile.ide.utils.ProfileEnvEntry;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class ProfileEnvDialog extends Dialog {

	private Text envText;
	private Text serverText;
	private Text portText;
	/**
	 * Null in add mode and non-null in edit mode; the mode changes how the name field and the
	 * duplicate check behave, and saveData assigns a new entry here in add mode.
	 */
	private ProfileEnvEntry env;
	private Text ibsServerText;
	private Text passwordText;
	private Text userNameText;
    private Button buttonTest;
	/**
	 * Constructor for ProfileEnvDialog.
	 * @param parentShell
	 */
	public ProfileEnvDialog(Shell parentShell, ProfileEnvEntry env) {
		super(parentShell);
		this.env=env;
	}
	
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText("Connection Setting");
	}
	/**
	 * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(Composite)
	 */
	protected Control createDialogArea(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;		
		container.setLayout(layout);
		container.setLayoutData(new GridData(GridData.FILL_BOTH));
		//Fields
		Label label = new Label(container, SWT.NONE);
		label.setText(IdePlugin.getResourceString("ProfileEnv.environment.label"));
		envText = new Text(container, SWT.BORDER | SWT.SINGLE);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		envText.setLayoutData(gd);	
		
		label = new Label(container, SWT.NONE);
		label.setText(IdePlugin.getResourceString("ProfileEnv.server.label"));
		serverText = new Text(container, SWT.BORDER | SWT.SINGLE);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		serverText.setLayoutData(gd);		
		
		label = new Label(container, SWT.NONE);
		label.setText(IdePlugin.getResourceString("ProfileEnv.port.label"));
		portText = new Text(container, SWT.BORDER | SWT.SINGLE);
		gd = new GridData (GridData.FILL_HORIZONTAL);
		portText.setLayoutData(gd);
		
		label=new Label(container, SWT.NONE);
		label.setText("IBS Server Name");
		ibsServerText = new Text(container, SWT.BORDER | SWT.SINGLE);
        ibsServerText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));		
        // Default for new entries only; in edit mode the entry's own value replaces it below.
        ibsServerText.setText("SCA$IBS");
        
		label = new Label(container, SWT.NONE);
		label.setText(IdePlugin.getResourceString("Properties.ProfileConn.UserID.title"));
		userNameText = new Text(container, SWT.BORDER | SWT.SINGLE);
	    userNameText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
	    
		label = new Label(container, SWT.NONE);
		label.setText(IdePlugin.getResourceString("Properties.ProfileConn.Password.title"));
		passwordText = new Text(container, SWT.BORDER | SWT.SINGLE);
	    passwordText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
	    passwordText.setEchoChar('*');
	    
	    // In edit mode the name field is disabled, so the name cannot change; envAreadyExisted
	    // relies on this.
	    if (env != null) {
			envText.setText(env.getName());
			envText.setEnabled(false);
	 		serverText.setText(env.getServer());
	 		portText.setText(env.getPort());
	 		ibsServerText.setText(env.getIbsServer());
	 		userNameText.setText(env.getUserName());
	 		passwordText.setText(env.getPassword());
	    }
	    
		// The empty label fills the first grid column, so the Test button sits in the second
		// column under the text fields.
		label = new Label(container, SWT.NONE);
		buttonTest = new Button(container, SWT.PUSH);
		buttonTest.setText("Test");
		buttonTest.setToolTipText("Test connection");
		GridData btnGd=new GridData();
		btnGd.widthHint=75;
		buttonTest.setLayoutData(btnGd);
		buttonTest.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
            	// The test uses the current field values, not the saved entry, and does not run
            	// validate first; on failure the connection's returnMessage becomes the error
            	// text.
            	ProfileConnection hostConnection=new ProfileConnection();
            	boolean status=hostConnection.setConnection(envText.getText(), userNameText.getText(), 
            			passwordText.getText(), serverText.getText(), portText.getText(),
            			ibsServerText.getText());
            	if (!status) {
    	    		MessageDialog.openError(getShell(), IdePlugin.getResourceString("Properties.ProfileConn.Messages.ConnectionFailed.title"), 
        					hostConnection.returnMessage);
            	} else {
    	    	 	MessageDialog.openInformation(getShell(), IdePlugin.getResourceString("Properties.ProfileConn.Server.title"),
                		IdePlugin.getResourceString("Properties.ProfileConn.Messages.ConnectionOK.msg"));
            	}
            }
        });
	    
		return container;
	}
	
	/**
	 * Fields are checked in screen order and only the first empty one is reported. Length is not
	 * trimmed, so a field holding only spaces passes.
	 */
	private boolean validate(){
		String sMsg=null;
		if (envText.getText().length() < 1) {
			sMsg="Environment name cannot be empty!";
		} else if (serverText.getText().length() < 1) {
			sMsg="Server cannot be empty!";
		} else if (portText.getText().length() < 1) {
			sMsg="Port cannot be empty!";
		} else if (ibsServerText.getText().length() < 1) {
			sMsg="IBS server name cannot be empty";
		} else if (userNameText.getText().length() < 1) {
			sMsg="User Name cannot be empty";
		} else if (passwordText.getText().length() < 1) {
			sMsg="Password cannot be emptry";
		}
		if (sMsg != null) {
			MessageDialog.openInformation(getShell(), "Alert", sMsg);
			return false;
		}
		return true;		
	}
	/**
	 * @see org.eclipse.jface.dialogs.Dialog#okPressed()
	 */
	protected void okPressed() {
		// saveData must run before super.okPressed, because closing the dialog disposes the text
		// widgets it reads.
		if (validate()){
			if (!envAreadyExisted()) {
				saveData();
				super.okPressed();					
			} else {
			   	String[] sLabels={"OK"};
    			MessageDialog dialog=new MessageDialog(getShell(), "Error", null, "Environment Variable Already Existed!", MessageDialog.ERROR, sLabels, 0);
    			dialog.open();
			}
		}
	}
	
	/**
	 * Only add mode can report a duplicate; in edit mode the lookup would find the entry being
	 * edited. The stored name is trimmed but the typed name is not, and case is ignored. Example:
	 * stored "DEV " and typed "dev" gives "DEV" equalsIgnoreCase "dev", which is true, if the
	 * lookup returns that entry.
	 */
	private boolean envAreadyExisted() {
		ProfileEnvEntry envOld= IdePlugin.getDefault().getEnvironment(envText.getText()) ;
		if (envOld==null) {
			return false;
		}
		if (env == null) {
			if (envOld.getName().trim().equalsIgnoreCase(envText.getText())) {
				return true;
			}
		} 
		return false;
	}
	
	/**
	 * In edit mode this changes the caller's entry object in place rather than building a copy.
	 */
	private void saveData() {
		if (env == null) {
			env = new ProfileEnvEntry();
		}
		env.setName(envText.getText());
		env.setServer(serverText.getText());
		env.setPort(portText.getText());
		env.setIbsServer(ibsServerText.getText());
		env.setUserName(userNameText.getText());
		env.setPassword(passwordText.getText());
	}
	
	/**
	 * Still null if the dialog was cancelled in add mode.
	 */
	public ProfileEnvEntry getEnv() {
		return env;
	}
	
}
