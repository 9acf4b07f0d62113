/*
 * Holds the working directory of a command run, with Lombok accessors and both constructors.
 */
package de.norlatro.minf.gtf.context;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class ExecutionContext {
	private String workingDir;
}
