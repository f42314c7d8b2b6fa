/*
 * Runs the plug-in's single shared instance and keeps two in-memory registries, environment
 * entries and snippet entries, built from strings in its preference store. On start, each
 * preference string is split on its delimiter and each piece becomes a ProfileEnvEntry or
 * ProfileSnippetEntry in a HashSet. Callers look entries up, add or remove them in those sets, and
 * write arrays of strings back to the store with the setters. It also serves the resource bundle,
 * icons from the plug-in's icons folder, and the workspace.
 */
package com.lanledor.profile.ide;

import com.lanledor.profile.ide.preferences.ProfilePslEditorPreferencePage;
import com.lanledor.profile.ide.utils.ProfileEnvEntry;
import com.lanledor.profile.ide.utils.ProfileSnippetEntry;

import java.util.HashSet;
import java.util.Iterator;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * profile Plugin class.
 */

public class IdePlugin extends AbstractUIPlugin {
	/**
	 * Costant that specifies the ide plugin id.
	 */
	public static final String IDE_ID = "com.lanledor.profile.ide";
		
	//The shared instance.
	private static IdePlugin plugin;
	/**
	 * Used both to split the stored environment string and to join entries when writing it back.
	 */
	public static String ENV_PREFERENCE_DELIMITER = ";";
	/**
	 * StringTokenizer treats each character of a delimiter string as a separator, so any single
	 * '~' inside a snippet also splits it.
	 */
	public static String SNIPPET_PREFERENCE_DELIMITER = "~~";

	//Resource bundle.
	private ResourceBundle resourceBundle;
	
	/**
	 * Filled by initEnvironmentPreference and changed through addEnvList and removeEnvEntry;
	 * getEnvSet returns this live set, not a copy.
	 */
	private HashSet envSet = new HashSet();
	private HashSet snippetSet = new HashSet();
	
	public static String PLUGINID="com.lanledor.profile.ide";
	/**
	 * The constructor.
	 */
	public IdePlugin() {
		super();
		// Set in the constructor and again in start, so getDefault works as soon as the instance
		// exists.
		plugin = this;
	}

	/**
	 * This method is called upon plug-in activation
	 */
	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
		
		// The init methods add entries through getDefault(), so they must run after plugin has
		// been assigned above.
		initEnvironmentPreference();
		initSnippetPreference();
	}

	/**
	 * This method is called when the plug-in is stopped
	 */
	public void stop(BundleContext context) throws Exception {
		super.stop(context);
		plugin = null;
	}
	
	public void initEnvironmentPreference(){
		String envStr[] = getEnvPreference();
		// Clearing first makes a repeated call rebuild the set from the store instead of adding to
		// it.
		envSet.clear();
		for (int i=0; i<envStr.length;i++)
			IdePlugin.getDefault().addEnvList(new ProfileEnvEntry(envStr[i]));
	}
	
	public void initSnippetPreference(){
		String snippetStr[] = getSnippetPreference();
		snippetSet.clear();
		for (int i=0; i<snippetStr.length;i++)
			IdePlugin.getDefault().addSnippetList(new ProfileSnippetEntry(snippetStr[i]));
	}

	private String[] getEnvPreference(){
		// Empty tokens are skipped, so the trailing delimiter written by setEnvPreference adds no
		// empty entry: "A;B;" yields ["A","B"].
		StringTokenizer envStr = 
			new StringTokenizer(
					getPreferenceStore().getString(
							"com.lanledor.profile.environment.preference"),
							IdePlugin.ENV_PREFERENCE_DELIMITER);

		String elements[] = new String[envStr.countTokens()];
		for (int i=0;i<elements.length;i++)
			elements[i] = envStr.nextToken();
		return elements;
	}
	
	public String[] getSnippetPreference(){
		StringTokenizer snippetStr = 
			new StringTokenizer(
					getPreferenceStore().getString(
							"com.lanledor.profile.snippet.preference"),
							IdePlugin.SNIPPET_PREFERENCE_DELIMITER);

		// Same splitting as getEnvPreference: "x~~y~~" yields ["x","y"], and an empty stored value
		// yields an empty array.
		String elements[] = new String[snippetStr.countTokens()];
		for (int i=0;i<elements.length;i++)
			elements[i] = snippetStr.nextToken();
		return elements;
	}	
	/**
	 * Returns the shared instance.
	 */
	public static IdePlugin getDefault() {
		return plugin;
	}

	/**
	 * Returns the workspace instance.
	 */
	public static IWorkspace getWorkspace() {
		return ResourcesPlugin.getWorkspace();
	}

	/**
     * Returns the string from the plugin's resource bundle,
     * or 'key' if not found.
	 */
	public static String getResourceString(String key) {
		// getResourceBundle returns null when the bundle cannot be loaded; a key with no entry in
		// the bundle falls back to the key itself.
		ResourceBundle bundle = IdePlugin.getDefault().getResourceBundle();
		try {
			return bundle.getString(key);
		} catch (MissingResourceException e) {
			return key;
		}
	}

	/**
	 * Returns the plugin's resource bundle,
	 */
	public ResourceBundle getResourceBundle() {
		try {
			// The bundle is loaded once and cached; after a failed load the field stays null, so
			// the next call tries again.
			if (resourceBundle == null)
				resourceBundle = ResourceBundle.getBundle("com.lanledor.profile.ide.ideresources");
		} catch (MissingResourceException e) {
			resourceBundle = null;
		}
		return resourceBundle;
	}

	public static ImageDescriptor getImageDescriptor(String name) {
		// Names are resolved relative to the icons folder of this plug-in, e.g. "run.gif" becomes
		// "icons/run.gif".
		String iconPath = "icons/";
		return AbstractUIPlugin.imageDescriptorFromPlugin(
			PLUGINID, iconPath + name);
	}

	public HashSet getEnvSet(){
		return envSet;
	}
	
	public HashSet getSnippetSet(){
		return snippetSet;
	}
	
	public void addEnvList(ProfileEnvEntry env){
		envSet.add(env);
	}
	
	public void addSnippetList(ProfileSnippetEntry snp){
		snippetSet.add(snp);
	}
	
	public ProfileEnvEntry getEnvironment(String name){
		
		// Linear search over an unordered set; the first entry whose name equals the argument is
		// returned, or null if none does.
		Iterator iList = envSet.iterator();
		while (iList.hasNext()){
			ProfileEnvEntry env = (ProfileEnvEntry)iList.next();
			if ( env.getName().equals(name))
				return env;
		}
		return null;
	}
	
	public ProfileSnippetEntry getSnippet(String command, String name){
		Iterator iList = snippetSet.iterator();
		while (iList.hasNext()){
			ProfileSnippetEntry snp = (ProfileSnippetEntry)iList.next();
			// Both command and name must match; a match on only one of them does not count.
			if ( snp.getCommand().equals(command) &&
				 snp.getName().equals(name))
				return snp;
		}
		return null;
	}
	
	public ProfileEnvEntry envAlreadyExisted(String name){
		return null;
	}
	public ProfileSnippetEntry snippetAlreadyExisted(String name){
		return null;
	}
	
	public void removeEnvEntry(String name){
		// Only the entry found by getEnvironment is removed; nothing happens when the name is
		// unknown.
		ProfileEnvEntry env = getEnvironment(name);
		if (env!=null)
			envSet.remove(env);
	}
	
	public void removeSnippetEntry(String command, String name){
		ProfileSnippetEntry snp = getSnippet(command, name);
		if (snp!=null)
			snippetSet.remove(snp);
	}
	
	public void setEnvPreference(String elements[]){
		StringBuffer buffer = new StringBuffer();
		// Each element is followed by the delimiter, including the last, e.g. ["A","B"] is stored
		// as "A;B;".
		for (int i=0;i<elements.length;i++){
			buffer.append(elements[i]);
			buffer.append(IdePlugin.ENV_PREFERENCE_DELIMITER);
		}
		getPreferenceStore().setValue(
				"com.lanledor.profile.environment.preference",
				buffer.toString());
	}
	
	public void setSnippetPreference(String[] elements) {
		StringBuffer buffer = new StringBuffer();
		for (int i=0;i<elements.length;i++){
			buffer.append(elements[i]);
			buffer.append(IdePlugin.SNIPPET_PREFERENCE_DELIMITER);
		}
		getPreferenceStore().setValue(
				"com.lanledor.profile.snippet.preference",
				buffer.toString());
	}
	
	/**
	 * Returns the plugin id.
	 */
	public static String getPluginId() {
		// Read from the running bundle, so it needs the plug-in to be started, unlike the string
		// constants.
		return getDefault().getBundle().getSymbolicName();
	}
	
	protected void initializeDefaultPreferences(IPreferenceStore store)
	{
		// Default values for the store are supplied by the editor preference page.
		ProfilePslEditorPreferencePage.initDefaults(store);
	}
}
