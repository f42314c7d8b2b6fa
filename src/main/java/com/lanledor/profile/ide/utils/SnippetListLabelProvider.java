package com.lanledor.profile.ide.utils;

import org.eclipse.jface.viewers.LabelProvider;

/**
 * Shows a snippet as "command - name"; the Snippets page splits the text at " - ".
 */
public class SnippetListLabelProvider extends LabelProvider {

    public String getText(Object element) {
        ProfileSnippetEntry snp = (ProfileSnippetEntry) element;
        return snp.getCommand() + " - " + snp.getName();
    }
}
