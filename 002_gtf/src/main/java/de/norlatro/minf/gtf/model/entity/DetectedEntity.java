/*
 * Lets an entity decide whether another detected entity stands for the same thing.
 */
package de.norlatro.minf.gtf.model.entity;

public interface DetectedEntity {
	public boolean getIsSame(DetectedEntity compareEntity);
}
