/*
 * Checks that getIsSame follows value equality: entities built with the same flag match, a
 * relativeTo set on one side only breaks the match until both sides hold equal values, and an
 * OrganizationEntity does not match a SubjectEntity with the same flag.
 */
package de.norlatro.minf.gtf.model.entity;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.norlatro.minf.gtf.model.entity.subject.OrganizationEntity;
import de.norlatro.minf.gtf.model.entity.subject.SubjectEntity;

import org.junit.jupiter.api.Test;

class DetectedEntityTest {

	@Test
	void entitiesAreSameByTheirValues() {
		SubjectEntity a = new SubjectEntity(true);
		SubjectEntity b = new SubjectEntity(true);
		assertTrue(a.getIsSame(b));
		assertFalse(a.getIsSame(new SubjectEntity(false)));

		// relativeTo is compared by value, since two separate SubjectEntity(false) objects are
		// enough to make a and b match again.
		a.setRelativeTo(new SubjectEntity(false));
		assertFalse(a.getIsSame(b));
		b.setRelativeTo(new SubjectEntity(false));
		assertTrue(a.getIsSame(b));

		assertFalse(new OrganizationEntity(true).getIsSame(new SubjectEntity(true)));
		assertTrue(new OrganizationEntity(true).getIsSame(new OrganizationEntity(true)));
	}
}
