package de.norlatro.minf.dme.model.base;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A named field of an output format, referred to by its id from the terminal maps of a nature.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class Terminal {
	private String id;
	private String name;
}
