/*
 * Base of all syntax tree nodes: each keeps a settable link to its parent nonterminal, which may
 * be null, as for a root, and supplies its own text.
 */
package de.norlatro.minf.gtf.syntaxtree;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public abstract class SyntaxTreeNode {
	private NonterminalSyntaxTreeNode parentNode;

	protected SyntaxTreeNode(NonterminalSyntaxTreeNode parentNode) {
		this.parentNode = parentNode;
	}

	public abstract String getText();
}
