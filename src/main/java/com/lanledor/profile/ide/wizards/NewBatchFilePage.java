/*
 * Collects the settings of a batch and turns them into one pipe-separated definition line.
 * createControl builds a two-column form with text fields that refuse '|', numeric fields that
 * accept only digits and '-', and two checkboxes. The routine and description fields drive page
 * completion through dialogChanged. onEnterPage copies the batch name and access table from the
 * wizard's file page into read-only fields, so it must run after createControl. replaceDefinition
 * substitutes each field value into the template held in initialBatchDefinition, and the page
 * never enables a next page.
 */
package com.lanledor.profile.ide.wizards;

import java.util.regex.Matcher;

import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

public class NewBatchFilePage extends WizardPage {

	/**
	 * Template of the definition line: each placeholder word sits in its own '|'-separated slot
	 * and empty slots stay empty. The '|' filters on the text fields keep a value from adding
	 * extra slots.
	 */
	private String initialBatchDefinition = "//DO NOT MODIFY  description|runtimeRoutine||||||accessFile|sqlWhere|threadNumber|bufferNumber|bufferSize|threadContext|nonRandomAccess|monitorScheduler|monitorThreads|schedulerTimeout|threadTimeout|||insertRestartLogic|sqlDistinct|";

	/**
	 * File page of the owning NewFileWizard, looked up again each time this page is entered.
	 */
	private NewFileWizardPage page;

	private String newFileName;

	private Text threadTimeoutText;

	private Text schedulerTimeoutText;

	private Text monitorThreadsText;

	private Text monitorSchedulerText;

	private Button nonRandomMessageAccessCheckbox;

	private Text threadContextText;

	private Text bufferSizeText;

	private Text numberOfBuffersText;

	private Text numberOfThreadsText;

	private Button restartCheckbox;

	private Text sqlDistinctText;

	private Text sqlWhereText;

	private Text accessFileText;

	private Text descriptionText;

	private Text rtRoutineText;

	private Text batchText;

	public NewBatchFilePage(String pageName) {
		super(pageName);
		setTitle("Batch Definition");
		setDescription("Enter batch properties");
	}

	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NULL);
		GridLayout gl = new GridLayout();
		gl.numColumns = 2;
		composite.setLayout(gl);

		Label label = new Label(composite, SWT.RIGHT);
		label.setText("Batch Name:");
		batchText = new Text(composite, SWT.BORDER | SWT.SINGLE);
		batchText.setEditable(false);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		batchText.setLayoutData(gd);

		label = new Label(composite, SWT.RIGHT);
		label.setText("Runtime Routine:");
		rtRoutineText = new Text(composite, SWT.BORDER | SWT.SINGLE);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		rtRoutineText.setLayoutData(gd);
		// The routine name is limited to 8 characters and forced to upper case when focus leaves
		// the field.
		rtRoutineText.setTextLimit(8);

		rtRoutineText.addListener(SWT.Verify, new Listener() {
			public void handleEvent(Event e) {
				// '|' would split a field in the definition line, so typing or pasting it is
				// refused.
				if (e.text.indexOf('|') != -1) {
					e.doit = false;
					rtRoutineText.getShell().getDisplay().beep();
				}
			}
		});
		rtRoutineText.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				// setText fires the modify listener below, so the completion check reruns after
				// the case change.
				rtRoutineText.setText(rtRoutineText.getText().toUpperCase());
			}
		});
		rtRoutineText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				dialogChanged();
			}
		});

		label = new Label(composite, SWT.RIGHT);
		label.setText("Description:");
		descriptionText = new Text(composite, SWT.BORDER | SWT.SINGLE);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		descriptionText.setLayoutData(gd);
		descriptionText.setTextLimit(40);

		descriptionText.addListener(SWT.Verify, new Listener() {
			public void handleEvent(Event e) {
				if (e.text.indexOf('|') != -1) {
					e.doit = false;
					descriptionText.getShell().getDisplay().beep();
				}
			}
		});

		descriptionText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				dialogChanged();
			}
		});

		label = new Label(composite, SWT.RIGHT);
		label.setText("Access Table:");
		accessFileText = new Text(composite, SWT.BORDER | SWT.SINGLE);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		accessFileText.setLayoutData(gd);
		accessFileText.setEditable(false);

		label = new Label(composite, SWT.RIGHT);
		label.setText("SQL Where Clause:");
		sqlWhereText = new Text(composite, SWT.BORDER | SWT.SINGLE);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		sqlWhereText.setLayoutData(gd);
		sqlWhereText.setTextLimit(100);

		sqlWhereText.addListener(SWT.Verify, new Listener() {
			public void handleEvent(Event e) {
				if (e.text.indexOf('|') != -1) {
					e.doit = false;
					sqlWhereText.getShell().getDisplay().beep();
				}
			}
		});
		
		// The empty label fills the first grid column, so the grey hint sits in the second column
		// under the field.
		label = new Label(composite, SWT.RIGHT);
		label = new Label(composite, SWT.LEFT);
		label.setText("( e.g. DEP.STAT > '4' )");
		label.setForeground(new Color(null, 100, 100, 100));

		label = new Label(composite, SWT.RIGHT);
		label.setText("SQL Distinct Clause:");
		sqlDistinctText = new Text(composite, SWT.BORDER | SWT.SINGLE);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		sqlDistinctText.setLayoutData(gd);
		sqlDistinctText.setTextLimit(100);

		sqlDistinctText.addListener(SWT.Verify, new Listener() {
			public void handleEvent(Event e) {
				if (e.text.indexOf('|') != -1) {
					e.doit = false;
					sqlDistinctText.getShell().getDisplay().beep();
				}
			}
		});
		
		label = new Label(composite, SWT.RIGHT);
		label = new Label(composite, SWT.LEFT);
		label.setText("( e.g. PROCDT,OSECID,CASEQ,SEQ )");
		label.setForeground(new Color(null, 100, 100, 100));

		// Empty label keeps the checkbox in the value column of the two-column grid.
		label = new Label(composite, SWT.RIGHT);
		restartCheckbox = new Button(composite, SWT.CHECK);
		restartCheckbox.setText("Insert Restart Logic");
		restartCheckbox.setSelection(false);

		label = new Label(composite, SWT.RIGHT);
		label.setText("Number of Threads:");
		numberOfThreadsText = new Text(composite, SWT.BORDER | SWT.SINGLE);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		numberOfThreadsText.setLayoutData(gd);
		numberOfThreadsText.setTextLimit(2);

		// Typed or pasted text must consist only of digits and '-'. The empty string also matches,
		// so deletions pass. The isFocusControl test lets text set from code pass unchecked.
		numberOfThreadsText.addVerifyListener(new VerifyListener() {
			public void verifyText(VerifyEvent e) {
				if (numberOfThreadsText.isFocusControl()
						&& !e.text.matches("[\\-0-9]*")) {
					e.doit = false;
					numberOfThreadsText.getShell().getDisplay().beep();
				}
			}
		});

		label = new Label(composite, SWT.RIGHT);
		label.setText("Number of Message Buffers:");
		numberOfBuffersText = new Text(composite, SWT.BORDER | SWT.SINGLE);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		numberOfBuffersText.setLayoutData(gd);
		numberOfBuffersText.setText("100");
		// This default is set while the field has no focus, so the filter does not check it.
		numberOfBuffersText.setTextLimit(4);

		numberOfBuffersText.addVerifyListener(new VerifyListener() {
			public void verifyText(VerifyEvent e) {
				if (numberOfBuffersText.isFocusControl()
						&& !e.text.matches("[\\-0-9]*")) {
					e.doit = false;
					numberOfBuffersText.getShell().getDisplay().beep();
				}
			}
		});

		label = new Label(composite, SWT.RIGHT);
		label.setText("Message Buffer Size:");
		bufferSizeText = new Text(composite, SWT.BORDER | SWT.SINGLE);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		bufferSizeText.setLayoutData(gd);
		bufferSizeText.setTextLimit(5);
		bufferSizeText.setText("32000");

		bufferSizeText.addVerifyListener(new VerifyListener() {
			public void verifyText(VerifyEvent e) {
				if (bufferSizeText.isFocusControl()
						&& !e.text.matches("[\\-0-9]*")) {
					e.doit = false;
					bufferSizeText.getShell().getDisplay().beep();
				}
			}
		});

		label = new Label(composite, SWT.RIGHT);
		label.setText("Thread Context:");
		threadContextText = new Text(composite, SWT.BORDER | SWT.SINGLE);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		threadContextText.setLayoutData(gd);
		threadContextText.setTextLimit(80);

		threadContextText.addListener(SWT.Verify, new Listener() {
			public void handleEvent(Event e) {
				if (e.text.indexOf('|') != -1) {
					e.doit = false;
					threadContextText.getShell().getDisplay().beep();
				}
			}
		});

		label = new Label(composite, SWT.RIGHT);
		nonRandomMessageAccessCheckbox = new Button(composite, SWT.CHECK);
		nonRandomMessageAccessCheckbox.setText("Non-Random Message Access");
		nonRandomMessageAccessCheckbox.setSelection(false);

		label = new Label(composite, SWT.RIGHT);
		label.setText("Job Monitor Update Interval - Scheduler:");
		monitorSchedulerText = new Text(composite, SWT.BORDER | SWT.SINGLE);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		monitorSchedulerText.setLayoutData(gd);
		monitorSchedulerText.setTextLimit(12);

		monitorSchedulerText.addVerifyListener(new VerifyListener() {
			public void verifyText(VerifyEvent e) {
				if (monitorSchedulerText.isFocusControl()
						&& !e.text.matches("[\\-0-9]*")) {
					e.doit = false;
					monitorSchedulerText.getShell().getDisplay().beep();
				}
			}
		});

		label = new Label(composite, SWT.RIGHT);
		label.setText("Job Monitor Update Interval - Threads:");
		monitorThreadsText = new Text(composite, SWT.BORDER | SWT.SINGLE);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		monitorThreadsText.setLayoutData(gd);
		monitorThreadsText.setTextLimit(12);

		monitorThreadsText.addVerifyListener(new VerifyListener() {
			public void verifyText(VerifyEvent e) {
				if (monitorThreadsText.isFocusControl()
						&& !e.text.matches("[\\-0-9]*")) {
					e.doit = false;
					monitorThreadsText.getShell().getDisplay().beep();
				}
			}
		});
		label = new Label(composite, SWT.RIGHT);
		label.setText("Scheduler Timeout (seconds):");
		schedulerTimeoutText = new Text(composite, SWT.BORDER | SWT.SINGLE);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		schedulerTimeoutText.setLayoutData(gd);
		schedulerTimeoutText.setText("10");
		schedulerTimeoutText.setTextLimit(2);

		schedulerTimeoutText.addVerifyListener(new VerifyListener() {
			public void verifyText(VerifyEvent e) {
				if (schedulerTimeoutText.isFocusControl()
						&& !e.text.matches("[\\-0-9]*")) {
					e.doit = false;
					schedulerTimeoutText.getShell().getDisplay().beep();
				}
			}
		});

		label = new Label(composite, SWT.RIGHT);
		label.setText("Thread Timeout:");
		threadTimeoutText = new Text(composite, SWT.BORDER | SWT.SINGLE);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		threadTimeoutText.setLayoutData(gd);
		threadTimeoutText.setText("10");
		threadTimeoutText.setTextLimit(2);

		threadTimeoutText.addVerifyListener(new VerifyListener() {
			public void verifyText(VerifyEvent e) {
				if (threadTimeoutText.isFocusControl()
						&& !e.text.matches("[\\-0-9]*")) {
					e.doit = false;
					threadTimeoutText.getShell().getDisplay().beep();
				}
			}
		});

		// Run once while building the form: both required fields start empty, so the page opens
		// incomplete and shows the Runtime Routine message.
		dialogChanged();
		setControl(composite);
	}


	/**
	 * A null message clears the error and marks the page complete; any text is shown as an error
	 * and marks it incomplete.
	 */
	private void updateStatus(String message) {
		setMessage(message, IMessageProvider.ERROR);
		setPageComplete(message == null);
	}

	public void onEnterPage() {
		// Casts the wizard to NewFileWizard, so the page works only inside that wizard.
		page = ((NewFileWizard) (getWizard())).getNewFileWizardPage();
		newFileName = page.getFileName();

		batchText.setText(newFileName);
		// The access table comes from the file page; the access field is read-only, so its text
		// changes only here.
		accessFileText.setText(page.getTxtTable());
	}

	/**
	 * Checks run in a fixed order and only the first failure is reported. Values are trimmed
	 * first, so a routine of "   " still gives "Runtime Routine must be specified".
	 */
	private void dialogChanged() {
		if (rtRoutineText.getText().trim().length() == 0) {
			updateStatus("Runtime Routine must be specified");
			return;
		}

		if (descriptionText.getText().trim().length() == 0) {
			updateStatus("Description must be specified");
			return;
		}

		updateStatus(null);
	}

	/**
	 * Always false, so Next stays disabled on this page.
	 */
	public boolean canFlipToNextPage() {
		return false;
	}

	/**
	 * Fills the template by replacing each placeholder word's first occurrence, in the order
	 * below. User text is quoted so that a '$' or '\' in a field is copied as it is. Because values
	 * are inserted one after another, a description of "accessFile" is itself replaced by the
	 * access table on the next step, and the real accessFile slot is left untouched.
	 */
	public String replaceDefinition() {
		String line = initialBatchDefinition.replaceFirst("description",
				Matcher.quoteReplacement(descriptionText.getText()));
		line = line.replaceFirst("runtimeRoutine", Matcher.quoteReplacement(rtRoutineText.getText()));
		line = line.replaceFirst("accessFile", accessFileText.getText());
		line = line.replaceFirst("sqlWhere", Matcher.quoteReplacement(sqlWhereText.getText()));
		// The numeric fields go in unquoted; typed text in them is limited to digits and '-'. With
		// threads left empty and the defaults 100 and 32000,
		// "|threadNumber|bufferNumber|bufferSize|" becomes "||100|32000|".
		line = line.replaceFirst("threadNumber", numberOfThreadsText.getText());
		line = line.replaceFirst("bufferNumber", numberOfBuffersText.getText());
		line = line.replaceFirst("bufferSize", bufferSizeText.getText());
		line = line.replaceFirst("threadContext", Matcher.quoteReplacement(threadContextText.getText()));
		// Checkboxes become "1" when ticked and "0" otherwise.
		line = line.replaceFirst("nonRandomAccess",
				nonRandomMessageAccessCheckbox.getSelection() ? "1" : "0");
		line = line.replaceFirst("monitorScheduler", monitorSchedulerText
				.getText());
		line = line.replaceFirst("monitorThreads", monitorThreadsText.getText());
		line = line.replaceFirst("schedulerTimeout", schedulerTimeoutText
				.getText());
		line = line.replaceFirst("threadTimeout", threadTimeoutText.getText());
		line = line.replaceFirst("insertRestartLogic", restartCheckbox
				.getSelection() ? "1" : "0");
		// The distinct clause fills the last named slot, so the line still ends with the
		// template's trailing '|'.
		line = line.replaceFirst("sqlDistinct", Matcher.quoteReplacement(sqlDistinctText.getText()));
		return line;
	}
}
