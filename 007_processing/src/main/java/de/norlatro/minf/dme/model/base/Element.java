package de.norlatro.minf.dme.model.base;

import java.util.List;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * An element of a data model; allChildElements is null when it has no children.
 */
@Data
@NoArgsConstructor
public class Element {
	private String id;
	private String name;
	private boolean processingRoot;
	private List<Element> allChildElements;

	public Element(String id, String name) {
		this.id = id;
		this.name = name;
	}
}
