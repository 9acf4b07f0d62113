package de.norlatro.minf.dme.model.datamodel.base;

/**
 * The base of the format-specific views (natures) of a data model.
 */
public abstract class DatamodelNature {
}
