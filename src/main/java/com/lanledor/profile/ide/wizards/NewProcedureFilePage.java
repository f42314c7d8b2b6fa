/*
 * Collects a routine name and a description and turns them into a definition line built from a
 * fixed template. createControl lays out three fields in a two-column grid; the procedure name is
 * read-only and only onEnterPage fills it. Every edit of the routine or description field reruns
 * dialogChanged, which keeps the page incomplete and shows an error until both fields hold more
 * than whitespace. replaceDefinition then fills the template with the current texts as typed,
 * untrimmed.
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
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

public class NewProcedureFilePage extends WizardPage {

	/**
	 * Template for replaceDefinition, '|' between the fields, as in the batch and trigger pages.
	 * Description "Load rates" and routine "ZLOAD" give "//DO NOT MODIFY  Load rates|ZLOAD|".
	 */
	private String initialProcedureDefinition = "//DO NOT MODIFY  description|routineName|";

	private Text procedureText;

	private Text routineText;

	private Text descriptionText;

	public NewProcedureFilePage(String pageName) {
		super(pageName);
		setTitle("Procedure Definition");
		setDescription("Enter procedure properties");
	}

	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NULL);
		GridLayout gl = new GridLayout();
		gl.numColumns = 2;
		composite.setLayout(gl);

		Label label = new Label(composite, SWT.RIGHT);
		label.setText("Procedure Name:");
		procedureText = new Text(composite, SWT.BORDER | SWT.SINGLE);
		procedureText.setEditable(false);
		procedureText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		label = new Label(composite, SWT.RIGHT);
		label.setText("Routine Name:");
		routineText = new Text(composite, SWT.BORDER | SWT.SINGLE);
		routineText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Caps the routine at 8 characters; the focus listener below uppercases it only when focus
		// leaves, so "zload" becomes "ZLOAD" then, and that setText fires the modify listener
		// again.
		routineText.setTextLimit(8);
		refusePipe(routineText);
		routineText.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				routineText.setText(routineText.getText().toUpperCase());
			}
		});

		label = new Label(composite, SWT.RIGHT);
		label.setText("Description:");
		descriptionText = new Text(composite, SWT.BORDER | SWT.SINGLE);
		descriptionText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		descriptionText.setTextLimit(40);
		refusePipe(descriptionText);

		// Runs the check once before any typing, so the page opens incomplete with "Routine Name
		// must be specified"; it has to follow the creation of both fields because dialogChanged
		// reads them.
		dialogChanged();
		setControl(composite);
	}

	/**
	 * '|' would split a field of the definition line, so typing it is refused; any edit checks
	 * the page again.
	 */
	private void refusePipe(final Text text) {
		text.addListener(SWT.Verify, new Listener() {
			public void handleEvent(Event e) {
				// e.text is the whole inserted text, so a paste such as "a|b" is refused entirely
				// rather than having its bar removed.
				if (e.text.indexOf('|') != -1) {
					e.doit = false;
					text.getShell().getDisplay().beep();
				}
			}
		});
		text.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				dialogChanged();
			}
		});
	}

	private void updateStatus(String message) {
		setMessage(message, IMessageProvider.ERROR);
		// A null message clears the error and marks the page complete; any message marks it
		// incomplete.
		setPageComplete(message == null);
	}

	/**
	 * Takes the procedure name from the first page; needs createControl to have run.
	 */
	public void onEnterPage() {
		NewFileWizardPage page = ((NewFileWizard) getWizard()).getNewFileWizardPage();
		procedureText.setText(page.getFileName());
	}

	private void dialogChanged() {
		// Checks in order and stops at the first failure, so when both fields are blank only the
		// routine error shows; text of spaces alone counts as blank.
		if (routineText.getText().trim().length() == 0) {
			updateStatus("Routine Name must be specified");
			return;
		}
		if (descriptionText.getText().trim().length() == 0) {
			updateStatus("Description must be specified");
			return;
		}
		updateStatus(null);
	}

	/**
	 * This is the last page, so only Finish can complete the wizard.
	 */
	public boolean canFlipToNextPage() {
		return false;
	}

	public String replaceDefinition() {
		// replaceFirst reads its replacement with regex group syntax, so quoteReplacement keeps a
		// '$' or '\' in the typed text literal instead of being taken as a group reference.
		String line = initialProcedureDefinition.replaceFirst("description",
				Matcher.quoteReplacement(descriptionText.getText()));
		line = line.replaceFirst("routineName", Matcher.quoteReplacement(routineText.getText()));
		return line;
	}
}
