/*
 * Inner node of a syntax tree that keeps a label and an ordered list of children, and builds its
 * text by joining the text of its terminal nodes.
 */
package de.norlatro.minf.gtf.syntaxtree;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;

@Getter
public class NonterminalSyntaxTreeNode extends SyntaxTreeNode {
	private final String label;
	private final List<SyntaxTreeNode> childNodes = new ArrayList<>();

	public NonterminalSyntaxTreeNode(String label, NonterminalSyntaxTreeNode parent) {
		super(parent);
		this.label = label;
	}

	/**
	 * The child's parent link is not set here, so callers pass this node to the child's
	 * constructor as well.
	 */
	public void addChildNode(SyntaxTreeNode childNode) {
		childNodes.add(childNode);
	}

	@Override
	public String getText() {
		return getText(false);
	}

	/**
	 * With skipSubordinate only the terminal children of this node count; otherwise every terminal
	 * below it, in order.
	 */
	public String getText(boolean skipSubordinate) {
		StringBuilder text = new StringBuilder();
		for (SyntaxTreeNode child : childNodes) {
			if (child instanceof NonterminalSyntaxTreeNode) {
				if (!skipSubordinate) {
					// Nested nodes are always asked with false, so one level of skipping still
					// takes in everything below a child when it is not skipped.
					text.append(((NonterminalSyntaxTreeNode)child).getText(false));
				}
			} else if (child.getText()!=null) {
				text.append(child.getText());
			}
		}
		return text.toString();
	}
}
