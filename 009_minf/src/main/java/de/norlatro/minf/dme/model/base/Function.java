package de.norlatro.minf.dme.model.base;

/**
 * A transformation function of a data model, as named by the compiled functions and their results.
 */
public class Function {
}
