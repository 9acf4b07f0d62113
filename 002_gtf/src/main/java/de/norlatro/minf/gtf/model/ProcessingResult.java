package de.norlatro.minf.gtf.model;

/**
 * The result of processing data into T, as named by the processing interfaces.
 */
public class ProcessingResult<T> {
}
