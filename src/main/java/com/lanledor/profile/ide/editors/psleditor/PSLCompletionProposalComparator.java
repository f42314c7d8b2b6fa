/*
 * Orders content-assist proposals by the text shown in the popup, ignoring case, so "Abc" and
 * "abc" compare as equal (0).
 */
package com.lanledor.profile.ide.editors.psleditor;

import java.util.Comparator;

import org.eclipse.jface.text.contentassist.ICompletionProposal;

/**
 * Orders completion proposals by their display text, ignoring case.
 */
public class PSLCompletionProposalComparator implements Comparator {

	public int compare(Object o1, Object o2) {
		String s1 = ((ICompletionProposal) o1).getDisplayString();
		String s2 = ((ICompletionProposal) o2).getDisplayString();
		return s1.compareToIgnoreCase(s2);
	}
}
