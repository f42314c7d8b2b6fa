/*
 * Supplies everything the PSL source viewer asks of its configuration. Coloring runs in two
 * stages. The partition scanner, also used by PSLDocumentProvider, splits text into code, comment
 * and string regions, and each region type then gets its own token scanner, whose tokens take
 * their color and boldness from the plug-in preference store. A store listener keeps those shared
 * tokens current while the editor is open. The class also provides the tab width, content assist
 * through PSLCompletionProcessor, and a whole-document reconciler.
 */
package com.lanledor.profile.ide.editors.psleditor;

import com.lanledor.profile.ide.IdePlugin;
import com.lanledor.profile.ide.editors.psleditor.utils.ColorManager;
import com.lanledor.profile.ide.editors.psleditor.utils.IPSLColorConstants;
import com.lanledor.profile.ide.editors.psleditor.utils.PSLColorConstConfig;
import com.lanledor.profile.ide.editors.psleditor.utils.PSLWhitespaceDetector;
import com.lanledor.profile.ide.editors.psleditor.utils.PSLWordDetector;
import com.lanledor.profile.ide.text.PopupCompileMessage;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.contentassist.ContentAssistant;
import org.eclipse.jface.text.contentassist.IContentAssistant;
import org.eclipse.jface.text.presentation.IPresentationReconciler;
import org.eclipse.jface.text.presentation.PresentationReconciler;
import org.eclipse.jface.text.reconciler.IReconciler;
import org.eclipse.jface.text.reconciler.MonoReconciler;
import org.eclipse.jface.text.rules.DefaultDamagerRepairer;
import org.eclipse.jface.text.rules.EndOfLineRule;
import org.eclipse.jface.text.rules.ICharacterScanner;
import org.eclipse.jface.text.rules.IPartitionTokenScanner;
import org.eclipse.jface.text.rules.IPredicateRule;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.MultiLineRule;
import org.eclipse.jface.text.rules.RuleBasedPartitionScanner;
import org.eclipse.jface.text.rules.RuleBasedScanner;
import org.eclipse.jface.text.rules.SingleLineRule;
import org.eclipse.jface.text.rules.Token;
import org.eclipse.jface.text.rules.WhitespaceRule;
import org.eclipse.jface.text.rules.WordRule;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.SourceViewerConfiguration;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;

/**
 * Joins the parts of the PSL editor: syntax coloring from the keyword lists of
 * PSLColorConstConfig in the colors of the preferences, the tab width, content assist with
 * context information, and the reconciler that keeps the outline up to date.
 */
public class PSLSourceViewerConfiguration extends SourceViewerConfiguration {

	/**
	 * These names are the token data of the partition scanner and also the content types that the
	 * presentation reconciler and the document provider register, so all three must use the same
	 * strings.
	 */
	public static final String PSL_COMMENT = "__psl_comment";
	public static final String PSL_STRING = "__psl_string";
	public static final String[] PARTITION_TYPES = new String[] { PSL_COMMENT, PSL_STRING };

	private ColorManager colorManager;
	private PSLEditor editor;
	/**
	 * Color preference key to the token colored by it.
	 */
	private Map tokens = new HashMap();

	public PSLSourceViewerConfiguration(ColorManager colorManager, PSLEditor editor) {
		this.colorManager = colorManager;
		this.editor = editor;
	}

	public static IPartitionTokenScanner createPartitionScanner() {
		RuleBasedPartitionScanner scanner = new RuleBasedPartitionScanner();
		IToken comment = new Token(PSL_COMMENT);
		IToken string = new Token(PSL_STRING);
		scanner.setPredicateRules(new IPredicateRule[] {
				new MultiLineRule("/*", "*/", comment),
				new EndOfLineRule("//", comment),
				new SingleLineRule("\"", "\"", string) });
		return scanner;
	}

	public String[] getConfiguredContentTypes(ISourceViewer sourceViewer) {
		return new String[] { IDocument.DEFAULT_CONTENT_TYPE, PSL_COMMENT, PSL_STRING };
	}

	private IPreferenceStore getStore() {
		return IdePlugin.getDefault().getPreferenceStore();
	}

	/**
	 * The token of a color preference key, in the color of key and the boldness of key + "_bold".
	 */
	private IToken getToken(String key) {
		// Each key keeps one Token object for the editor's life. Scanners hold that object, so
		// later calls only replace its data, and every scanner sees the new color.
		Token token = (Token) tokens.get(key);
		if (token == null) {
			token = new Token(null);
			tokens.put(key, token);
		}
		int style = getStore().getBoolean(key + "_bold") ? SWT.BOLD : SWT.NORMAL;
		// ColorManager makes one SWT Color per RGB, so repeated refreshes to the same RGB reuse
		// one Color.
		token.setData(new TextAttribute(colorManager.getColor(
				PreferenceConverter.getColor(getStore(), key)), null, style));
		return token;
	}

	private RuleBasedScanner createCodeScanner() {
		PSLColorConstConfig words = new PSLColorConstConfig(editor);
		// The true argument makes words match regardless of case. A word that is in none of the
		// lists still gets the default color.
		WordRule wordRule = new WordRule(new PSLWordDetector(),
				getToken(IPSLColorConstants.KEY_PROC_DEFAULT), true);
		addWords(wordRule, words.fgVariables, IPSLColorConstants.KEY_PROC_VARIABLES);
		addWords(wordRule, words.fgMethods, IPSLColorConstants.KEY_PROC_METHODS);
		addWords(wordRule, words.fgFunctions, IPSLColorConstants.KEY_PROC_FUNCTIONS);
		addWords(wordRule, words.fgClasses, IPSLColorConstants.KEY_PROC_CLASSES);
		addWords(wordRule, words.fgBadComments, IPSLColorConstants.KEY_PROC_BADCOMMANDS);
		addWords(wordRule, words.fgKeywords, IPSLColorConstants.KEY_PROC_KEYWORDS);
		RuleBasedScanner scanner = new RuleBasedScanner();
		// Whitespace is consumed first, then words, then operators. Any other character gets the
		// default return token set below.
		scanner.setRules(new IRule[] {
				new WhitespaceRule(new PSLWhitespaceDetector()),
				wordRule,
				new OperatorRule(words.fgOperators, getToken(IPSLColorConstants.KEY_PROC_OPERATORS)) });
		scanner.setDefaultReturnToken(getToken(IPSLColorConstants.KEY_PROC_DEFAULT));
		return scanner;
	}

	private void addWords(WordRule rule, String[] words, String key) {
		IToken token = getToken(key);
		for (int i = 0; i < words.length; i++) {
			if (!words[i].equals(""))
				rule.addWord(words[i].toLowerCase(), token);
		}
	}

	/**
	 * Comments and strings need no rules: every character of such a region takes the single token
	 * of the key.
	 */
	private RuleBasedScanner createSingleTokenScanner(String key) {
		RuleBasedScanner scanner = new RuleBasedScanner();
		scanner.setDefaultReturnToken(getToken(key));
		return scanner;
	}

	public IPresentationReconciler getPresentationReconciler(final ISourceViewer sourceViewer) {
		PresentationReconciler reconciler = new PresentationReconciler();
		setDamagerRepairer(reconciler, createCodeScanner(), IDocument.DEFAULT_CONTENT_TYPE);
		setDamagerRepairer(reconciler, createSingleTokenScanner(IPSLColorConstants.KEY_PROC_COMMENTS), PSL_COMMENT);
		setDamagerRepairer(reconciler, createSingleTokenScanner(IPSLColorConstants.KEY_PROC_STRINGS), PSL_STRING);

		// Open editors follow a change of color or bold on the preference page.
		final IPropertyChangeListener listener = new IPropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent event) {
				String key = event.getProperty();
				// A bold change is sent to the same token as its color key, for example "X_bold"
				// is cut back to "X".
				if (key.endsWith("_bold"))
					key = key.substring(0, key.length() - "_bold".length());
				// Only keys that already have tokens are handled, and only while the widget
				// exists. getToken rewrites the token's data, and the presentation is then redrawn
				// with it.
				if (tokens.containsKey(key) && sourceViewer.getTextWidget() != null) {
					getToken(key);
					sourceViewer.invalidateTextPresentation();
				}
			}
		};
		getStore().addPropertyChangeListener(listener);
		// Each call registers a new listener on the shared store, so the listener is removed when
		// the viewer's widget is disposed. The widget must already exist at this point.
		sourceViewer.getTextWidget().addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				getStore().removePropertyChangeListener(listener);
			}
		});
		return reconciler;
	}

	private void setDamagerRepairer(PresentationReconciler reconciler, RuleBasedScanner scanner, String contentType) {
		DefaultDamagerRepairer dr = new DefaultDamagerRepairer(scanner);
		// One DefaultDamagerRepairer serves as both damager and repairer for a content type, so
		// both use the same scanner.
		reconciler.setDamager(dr, contentType);
		reconciler.setRepairer(dr, contentType);
	}

	public int getTabWidth(ISourceViewer sourceViewer) {
		return getStore().getInt(IPSLConstants.PREFERENCE_TAB_WIDTH);
	}

	public IContentAssistant getContentAssistant(ISourceViewer sourceViewer) {
		ContentAssistant assistant = new ContentAssistant();
		assistant.setContentAssistProcessor(
				new PSLCompletionProcessor(editor, new PopupCompileMessage().getMessageTable()),
				IDocument.DEFAULT_CONTENT_TYPE);
		assistant.enableAutoActivation(true);
		// After an activation character of the processor is typed, the popup opens 500 ms later.
		assistant.setAutoActivationDelay(500);
		assistant.setContextInformationPopupOrientation(IContentAssistant.CONTEXT_INFO_BELOW);
		assistant.setInformationControlCreator(getInformationControlCreator(sourceViewer));
		return assistant;
	}

	public IReconciler getReconciler(ISourceViewer sourceViewer) {
		// With false, the reconciler gives PSLReconciler the whole document on each pass rather
		// than only the changed region.
		return new MonoReconciler(new PSLReconciler(editor), false);
	}

	/**
	 * Reads the longest operator of the list that stands at the scanner's position.
	 */
	private static class OperatorRule implements IRule {

		private String[] operators;
		private IToken token;

		OperatorRule(String[] operators, IToken token) {
			this.operators = operators;
			this.token = token;
		}

		/**
		 * Every operator is tried, and the longest one that matches wins. With "=" and "==" in the
		 * list and "==" in the text, "=" matches first and "==" then replaces it. A candidate no
		 * longer than the current best is not tested.
		 */
		public IToken evaluate(ICharacterScanner scanner) {
			String best = "";
			for (int i = 0; i < operators.length; i++) {
				String op = operators[i];
				if (op.length() > best.length() && matches(scanner, op))
					best = op;
			}
			// No operator matched, and nothing has been consumed, because matches always unreads
			// what it read.
			if (best.length() == 0)
				return Token.UNDEFINED;
			for (int i = 0; i < best.length(); i++)
				scanner.read();
			return token;
		}

		/**
		 * Reads ahead through op, then unreads exactly as many characters as it read, so the
		 * scanner ends where it began.
		 */
		private boolean matches(ICharacterScanner scanner, String op) {
			int read = 0;
			boolean match = true;
			for (; read < op.length(); read++) {
				if (scanner.read() != op.charAt(read)) {
					// The mismatched character was also read, so it is counted before unreading. A
					// read of EOF never equals a character, so it ends the match.
					read++;
					match = false;
					break;
				}
			}
			for (; read > 0; read--)
				scanner.unread();
			return match;
		}
	}
}
