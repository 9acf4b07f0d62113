/*
 * Leaf of a syntax tree that returns the text it was built with, which may be null.
 */
package de.norlatro.minf.gtf.syntaxtree;

public class TerminalSyntaxTreeNode extends SyntaxTreeNode {
	private final String text;

	public TerminalSyntaxTreeNode(String text, NonterminalSyntaxTreeNode parent) {
		super(parent);
		this.text = text;
	}

	@Override
	public String getText() {
		return text;
	}
}
