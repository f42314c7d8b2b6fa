/*
 * Ignores the viewer's input: each getElements call turns the list given at construction into a
 * new array, so edits to that list appear on the viewer's next refresh.
 */
package com.lanledor.profile.ide.utils;

import java.util.List;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * Gives the TableEntry rows of a look-up pop-up.
 */
public class TableContentProvider implements IStructuredContentProvider {

    private List entries;

    public TableContentProvider(List entries) {
        this.entries = entries;
    }

    public Object[] getElements(Object inputElement) {
        return this.entries.toArray();
    }

    public void dispose() {
    }

    public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
    }
}
