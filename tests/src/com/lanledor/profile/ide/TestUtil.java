/*
 * Helpers that the UI tests call on the UI thread: they create or reuse workspace projects and
 * files, store host connection settings, open a JDBC connection, answer message dialogs from a
 * repeating timer, read private fields and pump the event loop. answerDialogs and stopAnswering
 * share the static answering counter. Every call to either one bumps it, so only the newest
 * answering timer goes on acting. Dialogs get answered only while the test thread dispatches
 * events, through processEvents or a dialog's own loop, because the timer runs on that same
 * thread.
 */
package com.lanledor.profile.ide;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import java.lang.reflect.Field;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

import com.lanledor.profile.ide.preferences.IProfilePreferenceConstants;
import com.lanledor.profile.ide.utils.ProfileConnection;

/**
 * Workspace helpers of the tests.
 */
public class TestUtil {

	/**
	 * Reuses an existing project so that tests can ask for the same name again; open is called
	 * every time because a project can exist while closed, and its resources are unusable until it
	 * is opened.
	 */
	public static IProject project(String name) throws CoreException {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		if (!project.exists())
			project.create(null);
		project.open(null);
		return project;
	}

	/**
	 * Rewrites the content of an existing file instead of failing, so a test can reset a file it
	 * wrote before; force true lets the write proceed even when the workspace and the disk are out
	 * of sync.
	 */
	public static IFile file(IProject project, String name, String content) throws CoreException {
		IFile file = project.getFile(name);
		ByteArrayInputStream in = new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8));
		if (file.exists())
			file.setContents(in, true, false, null);
		else
			file.create(in, true, null);
		return file;
	}

	public static StructuredSelection selection(Object element) {
		return new StructuredSelection(element);
	}

	/** The stand-in host's settings (scripts/start-host.sh). */
	public static final String PORT = System.getProperty("profile.host.port", "19200");
	public static final String IBS = "SCA$IBS";
	public static final String USER = "PSLDEV";
	public static final String PASSWORD = "psldev";

	/**
	 * Selects the stand-in host as the Environments page stores a selection.
	 */
	public static void selectHostEnvironment() throws CoreException {
		// Each pair is stored as a persistent property of the workspace root under the plug-in id.
		// This is where the Environments page keeps its selection, so code that reads the
		// selection finds environment TEST on localhost at PORT.
		String[][] values = { { IProfilePreferenceConstants.PROFILE_CONN_ENV_PROPERTY, "TEST" },
				{ IProfilePreferenceConstants.PROFILE_CONN_SERVER_PROPERTY, "localhost" },
				{ IProfilePreferenceConstants.PROFILE_CONN_PORT_PROPERTY, PORT },
				{ IProfilePreferenceConstants.PROFILE_IBS_SERVER_PROPERTY, IBS },
				{ IProfilePreferenceConstants.PROFILE_CONN_USERID_PROPERTY, USER },
				{ IProfilePreferenceConstants.PROFILE_CONN_PASSWORD_PROPERTY, PASSWORD } };
		for (String[] value : values)
			ResourcesPlugin.getWorkspace().getRoot().setPersistentProperty(
					new QualifiedName(IdePlugin.PLUGINID, value[0]), value[1]);
	}

	public static Connection connect() {
		ProfileConnection connection = new ProfileConnection();
		// setConnection registers the settings under the name TEST, and getConnection looks them
		// up by that same name, so the two names must match.
		connection.setConnection("TEST", USER, PASSWORD, "localhost", PORT, IBS);
		return connection.getConnection("TEST");
	}

	/**
	 * Presses the button of each dialog that opens from now on, while the test waits on the UI
	 * thread; returns the texts the dialogs showed.
	 */
	private static int answering;

	public static List<String> answerDialogs(final String button) {
		// The pre-increment gives this call a number that no earlier call had; the timer compares
		// against it, so any later answerDialogs or stopAnswering call ends this timer.
		final int generation = ++answering;
		// The list is returned at once and filled later by the timer, so the caller must read it
		// only after the dialog-raising action has run.
		final List<String> seen = new ArrayList<>();
		final Display display = Display.getCurrent();
		// The workbench window's shell is excluded so that the answering timer can never close the
		// workbench itself.
		final Shell main = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		// Polls every 100 ms instead of waiting for a shell to open; timerExec runs on the UI
		// thread, so the runnable may touch widgets directly.
		display.timerExec(100, new Runnable() {
			public void run() {
				if (answering != generation)
					return;
				for (Shell shell : display.getShells()) {
					// JFace dialogs store themselves as their shell's data, so only message
					// dialogs are answered, and wizard or preference dialogs the test left open
					// are left alone.
					if (shell != main && shell.isVisible() && shell.getData() instanceof MessageDialog) {
						// The collected text is the title followed by each label after a "|", for
						// example "Title|Message", and tests search it with contains.
						StringBuilder text = new StringBuilder(shell.getText());
						Button target = find(shell, button, text);
						seen.add(text.toString());
						// If no button matches, the shell is closed anyway so that the waiting
						// test is not blocked.
						if (target != null)
							target.notifyListeners(SWT.Selection, new Event());
						else
							shell.close();
					}
				}
				// The timer reschedules itself and stops only when the counter moves; the check is
				// needed because scheduling on a disposed display throws.
				if (!display.isDisposed())
					display.timerExec(100, this);
			}
		});
		return seen;
	}

	/**
	 * A depth-first walk: later matches overwrite found, so the last matching button in traversal
	 * order wins, and labels are appended to text in that same order.
	 */
	private static Button find(Composite parent, String button, StringBuilder text) {
		Button found = null;
		for (Control child : parent.getChildren()) {
			if (child instanceof Label)
				text.append("|").append(((Label) child).getText());
			// Mnemonic ampersands are stripped, so "Yes" also matches a button labelled "&Yes".
			if (child instanceof Button && ((Button) child).getText().replace("&", "").equals(button))
				found = (Button) child;
			if (child instanceof Composite) {
				Button inner = find((Composite) child, button, text);
				if (inner != null)
					found = inner;
			}
		}
		return found;
	}

	/** Presses the button of that text in the shell. */
	public static void press(Shell shell, String button) {
		// If no button has that text, find returns null and this throws, failing the test.
		find(shell, button, new StringBuilder()).notifyListeners(SWT.Selection, new Event());
	}

	/** Stops answering dialogs. */
	public static void stopAnswering() {
		// Moving the counter makes the current timer return on its next tick without rescheduling
		// itself.
		answering++;
	}

	/** A private field of an object, read as the plug-in's parts hold it. */
	public static Object field(Object object, String name) throws Exception {
		// getDeclaredField searches only the runtime class, not its superclasses, so the field
		// must be declared on the object's exact class.
		Field field = object.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(object);
	}

	/** Runs the UI event loop for a while, so that deferred work (asyncExec) happens. */
	public static void processEvents(long millis) {
		Display display = Display.getCurrent();
		// A wall-clock deadline: with 300, events are dispatched for about 300 ms whether or not
		// any arrive; Display.getCurrent is null off the UI thread.
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			// readAndDispatch returns false when the queue is empty; yielding keeps the loop
			// polling instead of sleeping past new events.
			if (!display.readAndDispatch())
				Thread.yield();
		}
	}
}
