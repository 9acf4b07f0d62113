package de.norlatro.minf.processing.consumption;

/**
 * A consumer of processed resources, as named by ElementProcessor.
 */
public interface ResourceConsumptionService {
}
