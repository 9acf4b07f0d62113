/*
 * Checks how FunctionExecutionResult collects errors: a null error or a null list leaves getErrors
 * null, an empty list creates an empty error list, and errors from both add methods are kept in
 * the order they were added.
 */
package de.norlatro.minf.gtf.result;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

class FunctionExecutionResultTest {

	@Test
	void collectsErrorsOnlyWhenThereAreAny() {
		FunctionExecutionResult result = new FunctionExecutionResult();
		result.addError(null);
		result.addErrors(null);
		assertNull(result.getErrors());
		result.addErrors(List.of());
		assertTrue(result.getErrors().isEmpty());
		result.addError(new IllegalStateException("a"));
		result.addErrors(List.of(new IllegalArgumentException("b")));
		assertEquals(List.of("a", "b"), result.getErrors().stream().map(Exception::getMessage).toList());
	}
}
