/*
 * Builds a preference page for the PSL editor with a text font, a line-number toggle, a tab width
 * field and a foreground color and bold flag per syntax category. Font and syntax settings are
 * edited through an overlay store that wraps the plugin store and copies values in at
 * construction, so edits stay in the overlay until performOk propagates them and a cancel leaves
 * the plugin store untouched. The line-number and tab-width values bypass the overlay: they are
 * read from the plugin store when the contents are built and written straight back only on OK,
 * after validation. createContents must run before performOk or performDefaults, since those use
 * the widgets it creates, and dispose stops the overlay.
 */
package com.lanledor.profile.ide.preferences;

import com.lanledor.profile.ide.IdePlugin;
import com.lanledor.profile.ide.editors.psleditor.utils.IPSLColorConstants;

import org.eclipse.jdt.internal.ui.preferences.OverlayPreferenceStore;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.ColorSelector;
import org.eclipse.jface.preference.FontFieldEditor;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class ProfilePslEditorPreferencePage extends PreferencePage
		implements IWorkbenchPreferencePage, SelectionListener, ModifyListener {

	/**
	 * Suffix that turns a color key into its boolean bold key, so "proc_keywords" pairs with
	 * "proc_keywords_bold".
	 */
	public static final String BOLD = "_bold";

	private ColorSelector fSyntaxForegroundColorEditor;

	private List fSyntaxColorList;

	Button fBoldCheckBox;

	OverlayPreferenceStore fOverlayStore;

	private GridLayout layout;

	private Button checkBoxLineNumber;

	private Text textFieldTabWidth;

	private FontFieldEditor fFontEditor;

	private IPreferenceStore fCombinedPreferenceStore;

	/**
	 * Maximum number of characters in the tab width field; the field is drawn one character wider
	 * than this.
	 */
	int textLimit = 3;

	/**
	 * Rows of {list label, preference key}; initialize adds labels in row order, so a list index
	 * is also a row index here. Only eight of the eleven color keys in fKeys appear, so
	 * "proc_operators", "proc_comments" and "proc_instances" cannot be picked on this page, though
	 * performDefaults still resets them in the overlay.
	 */
	final String[][] fSyntaxColorListModel = {
			{ IdePlugin.getResourceString("PROC_KEYWORDS"), "proc_keywords" },
			{ IdePlugin.getResourceString("PROC_CLASSES"), "proc_classes" },
			{ IdePlugin.getResourceString("PROC_METHODS"), "proc_methods" },
			{ IdePlugin.getResourceString("PROC_FUNCTIONS"), "proc_functions" },
			{ IdePlugin.getResourceString("PROC_VARIABLES"), "proc_varibles" },
			{ IdePlugin.getResourceString("PROC_BADCOMMANDS"), "proc_badcommands" },
			{ IdePlugin.getResourceString("PROC_STRINGS"), "proc_strings" },
			{ IdePlugin.getResourceString("PROC_DEFAULT"), "proc_default" } };

	/**
	 * Every key the overlay copies from the plugin store: the text font plus a color string and a
	 * bold boolean for each syntax category. A key read or written through fOverlayStore should be
	 * listed here to be loaded from and propagated to the plugin store.
	 */
	public final OverlayPreferenceStore.OverlayKey[] fKeys = new OverlayPreferenceStore.OverlayKey[] {
			new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.STRING, "org.eclipse.jface.textfont"),

			new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.STRING, "proc_keywords"),
			new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.BOOLEAN, "proc_keywords" + BOLD),

			new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.STRING, "proc_operators"),
			new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.BOOLEAN, "proc_operators" + BOLD),

			new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.STRING, "proc_classes"),
			new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.BOOLEAN, "proc_classes" + BOLD),

			new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.STRING, "proc_methods"),
			new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.BOOLEAN, "proc_methods" + BOLD),

			new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.STRING, "proc_functions"),
			new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.BOOLEAN, "proc_functions" + BOLD),

			new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.STRING, "proc_varibles"),
			new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.BOOLEAN, "proc_varibles" + BOLD),

			new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.STRING, "proc_badcommands"),
			new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.BOOLEAN, "proc_badcommands" + BOLD),

			new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.STRING, "proc_strings"),
			new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.BOOLEAN, "proc_strings" + BOLD),

			new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.STRING, "proc_comments"),
			new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.BOOLEAN, "proc_comments" + BOLD),

			new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.STRING, "proc_instances"),
			new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.BOOLEAN, "proc_instances" + BOLD),

			new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.STRING, "proc_default"),
			new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.BOOLEAN, "proc_default" + BOLD) };

	/**
	 * getPreferenceStore resolves through doGetPreferenceStore to the plugin store, which then
	 * becomes this page's store and the overlay's parent; load copies the listed keys into the
	 * overlay and start makes it follow later changes to the parent.
	 */
	public ProfilePslEditorPreferencePage() {
		setPreferenceStore(getPreferenceStore());
		fOverlayStore = new OverlayPreferenceStore(getPreferenceStore(), fKeys);
		fOverlayStore.load();
		fOverlayStore.start();

	}

	/**
	 * Returns a composite with the given column count that fills its cell both ways.
	 */
	private Composite createComposite(final Composite parent, final int numColumns) {
		final Composite composite = new Composite(parent, SWT.NONE);
		final GridLayout layout = new GridLayout();
		layout.numColumns = numColumns;
		composite.setLayout(layout);
		final GridData data = new GridData();
		data.verticalAlignment = GridData.FILL;
		data.horizontalAlignment = GridData.FILL;
		composite.setLayoutData(data);
		return composite;
	}

	/**
	 * Builds three areas on the parent in order: the font editor, the line-number and tab-width
	 * controls, and the color group with the category list beside its color and bold controls. The
	 * list is filled before the listeners are attached, and the stored values are loaded last,
	 * overwriting the initial checked state of the line-number box. The returned composite is
	 * empty; all the controls are children of parent.
	 */
	protected Control createContents(final Composite parent) {

		final Composite behaviorComposite = createComposite(parent, 2);
		final String label = "Text &font:";
		addTextFontEditor(behaviorComposite, label, JFaceResources.TEXT_FONT);

		final Composite composite = new Composite(parent, SWT.NONE);
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 2;

		composite.setLayout(gridLayout);
		composite.setLayoutData(new GridData());

		checkBoxLineNumber = new Button(composite, SWT.CHECK);
		checkBoxLineNumber.setText(IdePlugin.getResourceString("Preferences.PSLEditor.LineNumber.title"));
		GridData gd = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
		gd.horizontalSpan = 2;
		checkBoxLineNumber.setLayoutData(gd);

		// This initial state is replaced by loadPreferenceValues at the end of this method.
		checkBoxLineNumber.setSelection(true);
		// The page's own widgetSelected does nothing, so toggling the box only changes the widget;
		// its state is read by storePreferenceValues on OK.
		checkBoxLineNumber.addSelectionListener(this);

		Label labelControl = new Label(composite, SWT.NONE);
		labelControl.setText(IdePlugin.getResourceString("Preferences.PSLEditor.TabWidth.title"));
		gd = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
		labelControl.setLayoutData(gd);
		textFieldTabWidth = new Text(composite, SWT.SINGLE | SWT.BORDER);
		gd = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
		gd.widthHint = convertWidthInCharsToPixels(textLimit + 1);
		textFieldTabWidth.setLayoutData(gd);
		textFieldTabWidth.setTextLimit(textLimit);

		new Label(parent, SWT.NONE);

		Group colorGroup = new Group(parent, SWT.NONE);
		colorGroup.setLayout(new FillLayout());
		colorGroup.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
		colorGroup.setText(IdePlugin.getResourceString("Preferences.PSLEditor.TextProperties.title"));

		final Composite editorComposite = new Composite(colorGroup, SWT.NONE);
		layout = new GridLayout();
		layout.numColumns = 2;
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		editorComposite.setLayout(layout);

		fSyntaxColorList = new List(editorComposite, SWT.SINGLE | SWT.BORDER | SWT.V_SCROLL);
		gd = new GridData(GridData.FILL_BOTH);
		gd.heightHint = convertHeightInCharsToPixels(5);

		fSyntaxColorList.setLayoutData(gd);

		final Composite stylesComposite = new Composite(editorComposite, SWT.NONE);
		layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.numColumns = 2;
		stylesComposite.setLayout(layout);
		stylesComposite.setLayoutData(new GridData(GridData.FILL_BOTH));

		final Label colorlabel = new Label(stylesComposite, SWT.LEFT);
		colorlabel.setText(IdePlugin.getResourceString("Preferences.PSLEditor.Color.label"));
		gd = new GridData();
		gd.horizontalAlignment = GridData.BEGINNING;
		colorlabel.setLayoutData(gd);

		fSyntaxForegroundColorEditor = new ColorSelector(stylesComposite);

		final Button foregroundColorButton = fSyntaxForegroundColorEditor.getButton();
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalAlignment = GridData.BEGINNING;
		foregroundColorButton.setLayoutData(gd);

		fBoldCheckBox = new Button(stylesComposite, SWT.CHECK);
		fBoldCheckBox.setText(IdePlugin.getResourceString("Preferences.PSLEditor.Bold.label"));
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalAlignment = GridData.BEGINNING;
		gd.horizontalSpan = 2;
		fBoldCheckBox.setLayoutData(gd);

		new Label(parent, SWT.NONE);
		initialize();

		fSyntaxColorList.addSelectionListener(new SelectionListener() {

			public void widgetDefaultSelected(final SelectionEvent e) {
			}

			public void widgetSelected(final SelectionEvent e) {
				handleSyntaxColorListSelection();
			}
		});

		foregroundColorButton.addSelectionListener(new SelectionListener() {

			public void widgetDefaultSelected(final SelectionEvent e) {
			}

			// Writes the selector's current color under the selected row's key in the overlay,
			// e.g. row 6 stores under "proc_strings"; the plugin store changes only on OK.
			public void widgetSelected(final SelectionEvent e) {

				final int i = fSyntaxColorList.getSelectionIndex();
				final String key = fSyntaxColorListModel[i][1];

				PreferenceConverter.setValue(fOverlayStore, key, fSyntaxForegroundColorEditor.getColorValue());
			}
		});

		fBoldCheckBox.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(final SelectionEvent e) {
			}

			// Stores the check state under the selected key plus BOLD, e.g. "proc_strings_bold"
			// for row 6.
			public void widgetSelected(final SelectionEvent e) {

				final int i = fSyntaxColorList.getSelectionIndex();
				final String key = fSyntaxColorListModel[i][1];

				fOverlayStore.setValue(key + BOLD, fBoldCheckBox.getSelection());
			}
		});

		loadPreferenceValues();

		return new Composite(parent, SWT.NONE);
	}

	/**
	 * Creates a three-column composite for a FontFieldEditor bound to the given key; each change
	 * the editor reports goes through handleFont, which writes it into the overlay and registers
	 * the font.
	 */
	private void addTextFontEditor(final Composite parent, final String label, final String key) {
		final Composite editorComposite = new Composite(parent, SWT.NONE);
		final GridLayout layout = new GridLayout();
		layout.numColumns = 3;
		editorComposite.setLayout(layout);
		fFontEditor = new FontFieldEditor(key, label, editorComposite);
		fFontEditor.setChangeButtonText("C&hange...");
		fFontEditor.setPropertyChangeListener(new IPropertyChangeListener() {
			public void propertyChange(final PropertyChangeEvent event) {
				ProfilePslEditorPreferencePage.this.handleFont();

			}
		});
		final GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 2;
		editorComposite.setLayoutData(gd);
	}

	/**
	 * Supplies the plugin store the first time getPreferenceStore is called, which the constructor
	 * relies on.
	 */
	@Override
	protected IPreferenceStore doGetPreferenceStore() {
		return IdePlugin.getDefault().getPreferenceStore();
	}

	public void init(final IWorkbench workbench) {

	}

	private void loadPreferenceValues() {
		// The font editor works on the overlay, which performOk propagates and Cancel drops.
		fFontEditor.setPreferenceStore(fOverlayStore);
		fFontEditor.load();

		// These two values come straight from the plugin store, not the overlay, because fKeys
		// does not list them.
		final IPreferenceStore store = getPreferenceStore();
		checkBoxLineNumber.setSelection(store.getBoolean("com.lanledor.profile.ide.showLineNumber"));
		textFieldTabWidth.setText(store.getString("com.lanledor.profile.ide.width"));

	}

	/**
	 * Resets the font editor and the line-number and tab-width widgets to the store defaults;
	 * nothing is written until performOk.
	 */
	private void initializeDefaults() {

		final IPreferenceStore store = getPreferenceStore();
		fFontEditor.loadDefault();
		checkBoxLineNumber.setSelection(store.getDefaultBoolean("com.lanledor.profile.ide.showLineNumber"));
		textFieldTabWidth.setText(store.getDefaultString("com.lanledor.profile.ide.width"));

	}

	@Override
	protected void performDefaults() {
		// Resets every overlay key, including categories absent from the list, then refreshes the
		// color and bold controls for the selected row.
		fOverlayStore.loadDefaults();
		handleSyntaxColorListSelection();
		if (fFontEditor != null) {
			fFontEditor.loadDefault();
		}
		// initializeDefaults loads the font default again and resets the two plain widgets.
		super.performDefaults();
		initializeDefaults();
		// Registers the default font data in the JFace font registry under the first entry's
		// string form; an empty array registers nothing.
		final FontData fData[] = PreferenceConverter.getFontDataArray(fOverlayStore, JFaceResources.TEXT_FONT);
		if (fData.length > 0) {
			JFaceResources.getFontRegistry().put(fData[0].toString(), fData);
		}

	}

	@Override
	public void dispose() {
		// The overlay listens on the plugin store from the constructor on.
		fOverlayStore.stop();
		super.dispose();
	}

	@Override
	public boolean performOk() {

		if (!validate()) {
			return false;
		}
		if (fFontEditor != null) {
			fFontEditor.store();
		}
		fOverlayStore.propagate();
		storePreferenceValues();

		IdePlugin.getDefault().savePluginPreferences();
		return true;
	}

	private void storePreferenceValues() {
		final IPreferenceStore store = getPreferenceStore();
		store.setValue("com.lanledor.profile.ide.showLineNumber", checkBoxLineNumber.getSelection());
		// Only reached after validate succeeded, so the text parses as a non-negative int, at most
		// 999 because of the three-character limit.
		store.setValue("com.lanledor.profile.ide.width", Integer.parseInt(textFieldTabWidth.getText()));
	}

	/**
	 * Checks the tab width text and shows an error dialog for the first problem found. For example
	 * "" reports empty, "abc" reports not a number, "-1" reports negative, and "0" or "8" pass.
	 * Returns true only when no message was set.
	 */
	private boolean validate() {
		String message = "";
		final String number = textFieldTabWidth.getText();
		if ((number.length() == 0) || (number == null)) {
			message = "Displayed tab width can not be empty!";
		} else {
			try {
				final int value = Integer.parseInt(number);
				if (value < 0) {
					message = "Displayed tab width can not be negative number!";
				}
			} catch (final NumberFormatException e) {
				message = "Displayed tab width must be a number!";
			}
		}
		if (message.equalsIgnoreCase("")) {
			return true;
		}

		MessageDialog.openError(getShell(), "Error", message);
		return false;
	}

	public void widgetDefaultSelected(final SelectionEvent event) {

	}

	public void widgetSelected(final SelectionEvent event) {

	}

	public void modifyText(final ModifyEvent event) {

	}

	/**
	 * Registers defaults on the given store: a font string for the text font, line numbers on, tab
	 * width 8, and a color per syntax key from IPSLColorConstants. No bold keys get defaults here,
	 * so they read as false until set.
	 */
	public static void initDefaults(final IPreferenceStore store) {
		store.setDefault("org.eclipse.jface.textfont", "1|Courier|10|0|WINDOWS|1|-13|0|0|0|0|0|0|0|1|0|0|0|0|Courier");

		store.setDefault("com.lanledor.profile.ide.showLineNumber", true);

		store.setDefault("com.lanledor.profile.ide.width", 8);

		PreferenceConverter.setDefault(store, "proc_keywords",
				IPSLColorConstants.PROC_KEYWORDS);
		PreferenceConverter.setDefault(store, "proc_operators",
				IPSLColorConstants.PROC_OPERATORS);
		PreferenceConverter.setDefault(store, "proc_classes", IPSLColorConstants.PROC_CLASSES);
		PreferenceConverter.setDefault(store, "proc_methods", IPSLColorConstants.PROC_METHODS);
		PreferenceConverter
				.setDefault(store, "proc_functions", IPSLColorConstants.PROC_FUNCTIONS);
		PreferenceConverter.setDefault(store, "proc_varibles", IPSLColorConstants.PROC_VARIABLES);
		PreferenceConverter.setDefault(store, "proc_badcommands",
				IPSLColorConstants.PROC_BADCOMMANDS);
		PreferenceConverter.setDefault(store, "proc_strings", IPSLColorConstants.PROC_STRINGS);
		PreferenceConverter.setDefault(store, "proc_comments", IPSLColorConstants.PROC_COMMENTS);
		PreferenceConverter
				.setDefault(store, "proc_instances", IPSLColorConstants.PROC_INSTANCES);
		PreferenceConverter.setDefault(store, "proc_default", IPSLColorConstants.PROC_DEFAULT);

	}

	/**
	 * Loads the color and bold flag of the selected row from the overlay into the two style
	 * controls; it is called after the list's first entry is selected, on each list selection, and
	 * from performDefaults.
	 */
	void handleSyntaxColorListSelection() {

		final int i = fSyntaxColorList.getSelectionIndex();
		final String key = fSyntaxColorListModel[i][1];
		RGB rgb = PreferenceConverter.getColor(fOverlayStore, key);
		fSyntaxForegroundColorEditor.setColorValue(rgb);
		fBoldCheckBox.setSelection(fOverlayStore.getBoolean(key + BOLD));

	}


	/**
	 * Copies the font editor's value into the overlay, then registers that font data in the JFace
	 * font registry under the stored font string, skipping the registry when no font data is
	 * found.
	 */
	void handleFont() {
		this.fFontEditor.store();
		final FontData fData[] = PreferenceConverter.getFontDataArray(fOverlayStore, JFaceResources.TEXT_FONT);

		final String des = fOverlayStore.getString(JFaceResources.TEXT_FONT);
		if (fData.length > 0) {
			JFaceResources.getFontRegistry().put(des, fData);
		}
	}


	/**
	 * Fills the list with the labels in model order so list indexes match model rows, then binds
	 * the font editor to the overlay's text font key and registers the loaded font as
	 * performDefaults does.
	 */
	private void initialize() {

		for (int i = 0; i < fSyntaxColorListModel.length; i++) {
			fSyntaxColorList.add(fSyntaxColorListModel[i][0]);
		}

		// Select the first entry once the list has been created
		fSyntaxColorList.getDisplay().asyncExec(new Runnable() {
			public void run() {

				fSyntaxColorList.select(0);
				handleSyntaxColorListSelection();

			}
		});

		fFontEditor.setPreferenceStore(fOverlayStore);
		fFontEditor.setPreferenceName(JFaceResources.TEXT_FONT);
		fFontEditor.load();
		final FontData fData[] = PreferenceConverter.getFontDataArray(fOverlayStore, JFaceResources.TEXT_FONT);
		if (fData.length > 0) {
			JFaceResources.getFontRegistry().put(fData[0].toString(), fData);
		}

	}

}
