package com.lanledor.profile.ide.utils;

import org.eclipse.jface.viewers.LabelProvider;

/**
 * Shows an environment by its name; the Environments page finds entries by that text.
 */
public class EnvListLabelProvider extends LabelProvider {

    public String getText(Object element) {
        return ((ProfileEnvEntry) element).getName();
    }
}
