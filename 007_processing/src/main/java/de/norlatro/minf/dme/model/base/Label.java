package de.norlatro.minf.dme.model.base;

import lombok.NoArgsConstructor;

/**
 * An element that names a structure; exports keep its own key rather than a mapped terminal.
 */
@NoArgsConstructor
public class Label extends Element {

	public Label(String id, String name) {
		super(id, name);
	}
}
