package de.norlatro.minf.gtf.transformation.processing.params;

/**
 * The definition of an input parameter of a transformation function.
 */
public class TransformationParamDefinition {
}
