/*
 * Pairs a numeric id with a type string such as "way" or "relation", as the lookup request encodes
 * them.
 */
package de.norlatro.minf.gtf.extensions.clariah.geo.model;

import java.io.Serializable;

import lombok.Data;

@Data
public class OsmId implements Serializable {
	private static final long serialVersionUID = 2967013561379404917L;

	private long id;
	private String type;
}
