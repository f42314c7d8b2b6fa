package com.lanledor.profile.ide.utils;

import com.lanledor.profile.ide.IdePlugin;
import com.lanledor.profile.ide.preferences.IProfilePreferenceConstants;

import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.QualifiedName;

/**
 * The connection settings of the environment selected on the Environments preference page, which
 * stores them as persistent properties of the workspace root. They hold for every resource, so
 * the selection or resource given is not read. An unset value is "".
 */
public class ProfileConnectionProp {

    private String env;
    private String userID;
    private String pwd;
    private String server;
    private String port;
    private String ibsServer;

    public ProfileConnectionProp(Object selectionOrResource) {
        this.env = read(IProfilePreferenceConstants.PROFILE_CONN_ENV_PROPERTY);
        this.userID = read(IProfilePreferenceConstants.PROFILE_CONN_USERID_PROPERTY);
        this.pwd = read(IProfilePreferenceConstants.PROFILE_CONN_PASSWORD_PROPERTY);
        this.server = read(IProfilePreferenceConstants.PROFILE_CONN_SERVER_PROPERTY);
        this.port = read(IProfilePreferenceConstants.PROFILE_CONN_PORT_PROPERTY);
        this.ibsServer = read(IProfilePreferenceConstants.PROFILE_IBS_SERVER_PROPERTY);
    }

    private static String read(String key) {
        IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
        try {
            String value = root.getPersistentProperty(new QualifiedName(IdePlugin.PLUGINID, key));
            return (value == null) ? "" : value;
        } catch (CoreException e) {
            e.printStackTrace();
            return "";
        }
    }

    public String getEnv() {
        return this.env;
    }

    public String getUserID() {
        return this.userID;
    }

    public String getPwd() {
        return this.pwd;
    }

    public String getServer() {
        return this.server;
    }

    public String getPort() {
        return this.port;
    }

    public String getIbsServer() {
        return this.ibsServer;
    }
}
