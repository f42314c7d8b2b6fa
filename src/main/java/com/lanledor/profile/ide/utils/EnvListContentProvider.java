/*
 * Supplies a JFace viewer with the elements of the HashSet given as its input, in the set's
 * iteration order; any other input type throws ClassCastException.
 */
package com.lanledor.profile.ide.utils;

import java.util.HashSet;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class EnvListContentProvider implements IStructuredContentProvider {

    public Object[] getElements(Object inputElement) {

        HashSet oSet = (HashSet) inputElement;
        return oSet.toArray();
    }

    public void dispose() {
    }

    public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
    }
}
