/*
 * Detected subject, with a relative flag and a link to another subject. Lombok generates accessors
 * and an equals and hashCode that include superclass fields. getIsSame just defers to the
 * superclass comparison.
 */
package de.norlatro.minf.gtf.model.entity.subject;

import de.norlatro.minf.gtf.model.entity.BaseDetectedEntity;
import de.norlatro.minf.gtf.model.entity.DetectedEntity;
import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class SubjectEntity extends BaseDetectedEntity {
	private boolean relative;
	private SubjectEntity relativeTo;
	
	public SubjectEntity() {}
	public SubjectEntity(boolean isRelative) {
		this.relative = isRelative;
	}
	
	@Override
	public boolean getIsSame(DetectedEntity compareEntity) {
		return super.getIsSame(compareEntity);
	}
}
