/*
 * Two detected entities count as the same exactly when their Lombok-generated equals holds.
 */
package de.norlatro.minf.gtf.model.entity;

import lombok.Data;

@Data
public abstract class BaseDetectedEntity implements DetectedEntity {

	@Override
	public boolean getIsSame(DetectedEntity compareEntity) {
		return this.equals(compareEntity);
	}
}
