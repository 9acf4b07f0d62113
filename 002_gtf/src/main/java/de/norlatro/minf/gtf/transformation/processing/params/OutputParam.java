package de.norlatro.minf.gtf.transformation.processing.params;

/**
 * Data captured as the output of a transformation, as named by the processing interfaces.
 */
public class OutputParam {
}
