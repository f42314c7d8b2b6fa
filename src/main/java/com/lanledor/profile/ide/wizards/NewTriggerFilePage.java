/*
 * Builds a wizard page that collects a table trigger's properties and turns them into one
 * pipe-separated definition line. createControl lays out the form, and onEnterPage then copies the
 * file name and table name from the wizard's NewFileWizardPage into two read-only fields, so it
 * must run after the widgets exist. Every edit of the description re-runs validation, and the page
 * counts as complete only while that text is non-blank. replaceDefinition fills each placeholder
 * of a fixed template from the widgets, with getProcessingMode supplying the last field.
 */
package com.lanledor.profile.ide.wizards;

import java.util.regex.Matcher;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

public class NewTriggerFilePage extends WizardPage {
  
  /**
   * Template for the definition line: each placeholder word is swapped for a form value by
   * replaceFirst in replaceDefinition. The four pipes after columnsList always produce three empty
   * fields between the columns and the #IF condition.
   */
  private String initialTriggerDefinition = "//DO NOT MODIFY  "+
                                            "description|" +
                                            "beforeInsert|beforeUpdate|beforeDelete|" +
                                            "afterInsert|afterUpdate|afterDelete|" +
                                            "columnsList||||" +
                                            "ifCond|" +
                                            "procMode";

	private Text txtTriggerName;
  /**
   * Set by onEnterPage and read only there, to fetch the chosen file and table names.
   */
  private NewFileWizardPage page;
  private String newFileName;
	private Text txtTable;
	private Text txtColumnsToWatch;
	private Button btnAfterDelete;
	private Button btnAfterUpdate;
	private Button btnAfterInsert;
	private Button btnBeforeDelete;
	private Button btnBeforeUpdate;
	private Button btnBeforeInsert;
	private Text txtDescription;
  private Text txtIfCond;
  private Button btnBatchProcesses;
  private Button btnOnlineProcesses;
  private Button btnFinancialProcesses;

	/**
	 * Sets only title and description; the widgets do not exist until createControl runs.
	 */
	public NewTriggerFilePage(String pageName) {
		super(pageName);
		setTitle("Trigger Definition");
		setDescription("Enter trigger properties");
	}
	
  /* (non-Javadoc)
   * @see org.eclipse.jface.dialogs.IDialogPage#createControl(org.eclipse.swt.widgets.Composite)
   */
  public void createControl(Composite parent) {
	    // Two-column grid with a label on the left and its input on the right; blank labels
	    // spanning both columns serve as vertical spacers.
	    Composite container = new Composite(parent, SWT.NULL);
	    GridLayout layout = new GridLayout();
	    layout.numColumns = 2;
	    container.setLayout(layout);
	    GridData gd = null;
	    Label label = null;
	    
      label = new Label(container, SWT.RIGHT);
      label.setText("Table Name:");
  
      txtTable = new Text(container, SWT.BORDER | SWT.SINGLE);
      gd = new GridData(GridData.FILL_HORIZONTAL);
      txtTable.setLayoutData(gd);
      // Read-only here because onEnterPage fills it, like the trigger name below.
      txtTable.setEditable(false);
      
	    label = new Label(container, SWT.RIGHT);
	    label.setText("Trigger Name:");
	
	    txtTriggerName = new Text(container, SWT.BORDER | SWT.SINGLE);
	    txtTriggerName.setEditable(false);
	    gd = new GridData(GridData.FILL_HORIZONTAL);
	    txtTriggerName.setLayoutData(gd);
	    
      label = new Label(container, SWT.RIGHT);
      label.setText("Description:");

      txtDescription = new Text(container, SWT.BORDER | SWT.SINGLE);
      gd = new GridData(GridData.FILL_HORIZONTAL);
      txtDescription.setLayoutData(gd);
      // Caps the description at 40 characters while typing or pasting.
      txtDescription.setTextLimit(40);
      // Rejects a typed or pasted '|' with a beep so the description cannot add a field to the definition
      // line.
      txtDescription.addListener (SWT.Verify, new Listener () {
        public void handleEvent (Event e) {
          if ( e.text.indexOf('|') != -1 ) {
            e.doit = false;
            txtDescription.getShell().getDisplay().beep();
          }
        }
      });
      // Revalidates on every change, so clearing the description at once blocks completion.
      txtDescription.addModifyListener(new ModifyListener(){
        public void modifyText(ModifyEvent e) {
          dialogChanged();
        }
      });
      
      label = new Label(container, SWT.RIGHT);
      gd = new GridData(GridData.FILL_HORIZONTAL);
      gd.horizontalSpan = 2;
      label.setLayoutData(gd);
      
      // Three equal columns, so the six check boxes form a Before row and an After row.
      Group grpTriggerActions = new Group(container, SWT.NONE);
      gd = new GridData(GridData.FILL_HORIZONTAL);
      gd.horizontalSpan = 2;
      grpTriggerActions.setLayoutData(gd);
      layout = new GridLayout();
      layout.numColumns = 3;
      layout.makeColumnsEqualWidth = true;
      grpTriggerActions.setLayout(layout);
      grpTriggerActions.setText("Trigger Actions");
      
      btnBeforeInsert = new Button(grpTriggerActions, SWT.CHECK);
      btnBeforeInsert.setText("Before INSERT");
      btnBeforeInsert.setSelection(false);
      
      btnBeforeUpdate = new Button(grpTriggerActions, SWT.CHECK);
      btnBeforeUpdate.setText("Before UPDATE");
      btnBeforeUpdate.setSelection(false);
      // The columns field is editable only while at least one UPDATE box is checked. Unchecking
      // both clears it, so no leftover column list reaches the definition.
      btnBeforeUpdate.addSelectionListener(new SelectionListener(){
        public void widgetSelected(SelectionEvent e) {
          if ( !btnBeforeUpdate.getSelection() && !btnAfterUpdate.getSelection() ) {
            txtColumnsToWatch.setEditable(false);
            txtColumnsToWatch.setText("");
          } else {
            txtColumnsToWatch.setEditable(true);
          }
        }
        public void widgetDefaultSelected(SelectionEvent e) {
          
        }
      });

      btnBeforeDelete = new Button(grpTriggerActions, SWT.CHECK);
      btnBeforeDelete.setText("Before DELETE");
      btnBeforeDelete.setSelection(false);

      btnAfterInsert = new Button(grpTriggerActions, SWT.CHECK);
      btnAfterInsert.setText("After INSERT");
      btnAfterInsert.setSelection(false);

      btnAfterUpdate = new Button(grpTriggerActions, SWT.CHECK);
      btnAfterUpdate.setText("After UPDATE");
      btnAfterUpdate.setSelection(false);
      // Same rule as the Before UPDATE listener; the two must stay identical, since either box
      // alone keeps the field editable.
      btnAfterUpdate.addSelectionListener(new SelectionListener(){
        public void widgetSelected(SelectionEvent e) {
          if ( !btnBeforeUpdate.getSelection() && !btnAfterUpdate.getSelection() ) {
            txtColumnsToWatch.setEditable(false);
            txtColumnsToWatch.setText("");
          } else {
            txtColumnsToWatch.setEditable(true);
          }
        }
        public void widgetDefaultSelected(SelectionEvent e) {
          
        }
      });

      btnAfterDelete = new Button(grpTriggerActions, SWT.CHECK);
      btnAfterDelete.setText("After DELETE");
      btnAfterDelete.setSelection(false);
      
      label = new Label(container, SWT.RIGHT);
      gd = new GridData(GridData.FILL_HORIZONTAL);
      gd.horizontalSpan = 2;
      label.setLayoutData(gd);

      label = new Label(container, SWT.LEFT);
      label.setText("A list of column names associated with the UPDATE action:");
      gd = new GridData(GridData.FILL_HORIZONTAL);
      gd.horizontalSpan = 2;
      label.setLayoutData(gd);
     
      // The UPDATE listeners above use this field but only fire on user clicks, by which time it
      // has been assigned.
      txtColumnsToWatch = new Text(container, SWT.BORDER | SWT.SINGLE);
      gd = new GridData(GridData.FILL_HORIZONTAL);
      gd.horizontalSpan = 2;
      txtColumnsToWatch.setLayoutData(gd);
      txtColumnsToWatch.setTextLimit(255);
      // Starts locked because both UPDATE boxes start unchecked.
      txtColumnsToWatch.setEditable(false);
      // A '|' would split the column list into extra fields of the definition line, so it is
      // refused with a beep.
      txtColumnsToWatch.addListener (SWT.Verify, new Listener () {
        public void handleEvent (Event e) {
          if ( e.text.indexOf('|') != -1 ) {
            e.doit = false;
            txtColumnsToWatch.getShell().getDisplay().beep();
          }
        }
      });
      // Uppercases the column list when the user leaves the field, for example "amount, rate"
      // becomes "AMOUNT, RATE".
      txtColumnsToWatch.addFocusListener(new FocusAdapter(){
        public void focusLost(FocusEvent e) {
          txtColumnsToWatch.setText(txtColumnsToWatch.getText().toUpperCase());
          
        }
      });
      
      label = new Label(container, SWT.RIGHT);
      gd = new GridData(GridData.FILL_HORIZONTAL);
      gd.horizontalSpan = 2;
      label.setLayoutData(gd);

	    label = new Label(container, SWT.RIGHT);
	    label.setText("Execute #IF condition:");

	    txtIfCond = new Text(container, SWT.BORDER | SWT.SINGLE);
	    gd = new GridData(GridData.FILL_HORIZONTAL);
	    txtIfCond.setLayoutData(gd);
	    txtIfCond.setTextLimit(255);
	    // Same '|' rejection, keeping the #IF condition a single field.
	    txtIfCond.addListener (SWT.Verify, new Listener () {
        public void handleEvent (Event e) {
          if ( e.text.indexOf('|') != -1 ) {
            e.doit = false;
            txtIfCond.getShell().getDisplay().beep();
          }
        }
      });
      
      label = new Label(container, SWT.RIGHT);
      gd = new GridData(GridData.FILL_HORIZONTAL);
      gd.horizontalSpan = 2;
      label.setLayoutData(gd);
      
      Group grpProcMode = new Group(container, SWT.NONE);
      gd = new GridData(GridData.FILL_HORIZONTAL);
      gd.horizontalSpan = 2;
      grpProcMode.setLayoutData(gd);
      layout = new GridLayout();
      layout.numColumns = 3;
      layout.makeColumnsEqualWidth = true;
      grpProcMode.setLayout(layout);
      grpProcMode.setText("Processing Mode");
      
      // Spacer row spanning all three columns of the group.
      label = new Label(grpProcMode, SWT.RIGHT);
      gd = new GridData(GridData.FILL_HORIZONTAL);
      gd.horizontalSpan = 3;
      label.setLayoutData(gd);

      label = new Label(grpProcMode, SWT.LEFT);
      label.setText("Apply to:");
      gd = new GridData(GridData.FILL_HORIZONTAL);
      gd.horizontalSpan = 3;
      label.setLayoutData(gd);
      
      // All three start checked, which getProcessingMode turns into an empty mode field.
      btnFinancialProcesses = new Button(grpProcMode, SWT.CHECK);
      btnFinancialProcesses.setText("Financial Processes");
      btnFinancialProcesses.setSelection(true);
      
      btnOnlineProcesses = new Button(grpProcMode, SWT.CHECK);
      btnOnlineProcesses.setText("On-line Processes");
      btnOnlineProcesses.setSelection(true);

      btnBatchProcesses = new Button(grpProcMode, SWT.CHECK);
      btnBatchProcesses.setText("Batch Processes");
      btnBatchProcesses.setSelection(true);
      
	    // Validates once at build time; with the description empty the page opens incomplete and
	    // shows the error.
	    dialogChanged();
	    setControl(container);
	}

	/**
	 * A null message clears the error and marks the page complete; any other message is shown as
	 * an error and keeps the wizard from finishing.
	 */
	private void updateStatus(String message) {
		setMessage(message, ERROR);
		setPageComplete(message == null);
	}
	
	public void onEnterPage(){
    // Casts the owning wizard to NewFileWizard, so this page only works inside that wizard.
    page = ((NewFileWizard)getWizard()).getNewFileWizardPage();
    newFileName = page.getFileName();
    txtTriggerName.setText(newFileName);
    txtTable.setText(page.getTxtTable());
	}
	private void dialogChanged() {
		// Trim makes a description of only spaces count as missing.
		if(txtDescription.getText().trim().length() == 0) {
			updateStatus("Description must be specified");
			return;
		}
		updateStatus(null);
	}
	
  /**
   * Always false, so Next stays disabled and this page ends the wizard.
   */
  public boolean canFlipToNextPage() {
    return false;
  }
	/**
	 * Worked example: description "Audit", only After UPDATE checked with columns "AMOUNT", an
	 * empty #IF condition and all modes checked gives "//DO NOT MODIFY
	 * Audit|0|0|0|0|1|0|AMOUNT|||||".
	 */
	public String replaceDefinition(){
		
		// user text is quoted so that '$' and '\' are inserted literally
		String line = initialTriggerDefinition.replaceFirst("description", Matcher.quoteReplacement(txtDescription.getText()));
		// Each action box becomes "1" when checked and "0" when not; these replacements hold no
		// '$' or '\' and need no quoting.
		line = line.replaceFirst("beforeInsert", (btnBeforeInsert.getSelection() ? "1" : "0"));
		line = line.replaceFirst("beforeUpdate", (btnBeforeUpdate.getSelection() ? "1" : "0"));
		line = line.replaceFirst("beforeDelete", (btnBeforeDelete.getSelection() ? "1" : "0"));
		line = line.replaceFirst("afterInsert", (btnAfterInsert.getSelection() ? "1" : "0"));
		line = line.replaceFirst("afterUpdate", (btnAfterUpdate.getSelection() ? "1" : "0"));
		line = line.replaceFirst("afterDelete", (btnAfterDelete.getSelection() ? "1" : "0"));
		line = line.replaceFirst("columnsList", Matcher.quoteReplacement(txtColumnsToWatch.getText()));
		line = line.replaceFirst("ifCond", Matcher.quoteReplacement(txtIfCond.getText()));
		// Needs no quoting, since getProcessingMode returns only the letters F, O, B and commas.
		line = line.replaceFirst("procMode", getProcessingMode());
		return line;
	}
  
  /**
   * Builds a comma-separated list of the checked modes in fixed F, O, B order; for example,
   * Financial and Batch checked gives "F,B".
   */
  private String getProcessingMode(){
    String procMode = "";
    // All three checked means no restriction, written as an empty field.
    if(btnFinancialProcesses.getSelection() && btnOnlineProcesses.getSelection() && btnBatchProcesses.getSelection()){
      return "";
    }
    
    if(btnFinancialProcesses.getSelection()){
      procMode = "F";
    }
    if(btnOnlineProcesses.getSelection()){
      // Adds a comma only before the second and later letters, so the list never starts with one.
      if(!procMode.equals("")){
        procMode = procMode + ",O";
      }else{
        procMode = "O";
      }
    }
    if(btnBatchProcesses.getSelection()){
      if(!procMode.equals("")){
        procMode = procMode + ",B";
      }else{
        procMode = "B";
      }
    }
    if(procMode.equals("")){
      return "";
    }else{
      return procMode;
    }
  }
}
