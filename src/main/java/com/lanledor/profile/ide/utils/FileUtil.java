/*
 * Finds the schema, class and routine library XML files under the plugin's config folder,
 * preferring a project-specific copy, and registers the ones found with LibraryXMLSource for the
 * project. fileExist is the existence check applied to each candidate path.
 */
package com.lanledor.profile.ide.utils;

import com.lanledor.profile.ide.IdePlugin;
import com.lanledor.profile.ide.properties.LibraryXMLSource;

import java.io.File;
import java.io.IOException;
import java.net.URL;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.FileLocator;

public class FileUtil {

    public static boolean createLibSource(IProject project) {

        String pluginLocation = null;
        String schemaFile = null;
        String classFile = null;
        String routineFile = null;
        URL base =
                IdePlugin.getDefault().getBundle().getEntry("/");
        try {
            // Resolves the bundle root URL to a local path. On IOException the trace is printed
            // and pluginLocation stays null.
            pluginLocation = FileLocator.resolve(base).getPath();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // determine what lib files exist and get their
        // location
        schemaFile =
                pluginLocation + "config/" + project.getName()
                        + "_schemalib.xml";
        // For project "Dev", "config/Dev_schemalib.xml" is tried first, then the shared
        // "config/schemalib.xml"; if neither exists, that library is passed on as null. The class
        // and routine files are searched in the same order.
        if (!FileUtil.fileExist(schemaFile)) {
            schemaFile = pluginLocation + "config/schemalib.xml";
        }
        if (!FileUtil.fileExist(schemaFile)) {
            schemaFile = null;
        }

        classFile =
                pluginLocation + "config/" + project.getName()
                        + "_classlib.xml";
        if (!FileUtil.fileExist(classFile)) {
            classFile = pluginLocation + "config/classlib.xml";
        }
        if (!FileUtil.fileExist(classFile)) {
            classFile = null;
        }

        routineFile =
                pluginLocation + "config/" + project.getName()
                        + "_routinelib.xml";
        if (!FileUtil.fileExist(routineFile)) {
            routineFile = pluginLocation + "config/routinelib.xml";
        }
        if (!FileUtil.fileExist(routineFile)) {
            routineFile = null;
        }

        // If no file return false
        if ((schemaFile == null) && (classFile == null)
                && (routineFile == null)) {
            // False only when all three libraries are missing.
            return false;
        }
        try {
            // Paths are handed over with "/" converted to the platform separator.
            LibraryXMLSource.createInstance(project.getName(),
                    ((schemaFile == null) ? null : schemaFile.replace('/', File.separatorChar)),
                    ((classFile == null) ? null : classFile.replace('/', File.separatorChar)),
                    ((routineFile == null) ? null : routineFile.replace('/', File.separatorChar)));
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Also reached when createInstance throws IOException, which is only printed.
        return true;
    }

    public static boolean fileExist(String file) {
       // "/" is converted to the platform separator before the existence check.
       File f = new File(file.replace('/', File.separatorChar));
       return f.exists();
    }

}
