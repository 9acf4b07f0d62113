/*
 * Gives each service a random UUID at creation, a settable listener, and a cancellation flag that
 * only requestCancellation sets.
 */
package de.norlatro.minf.processing.service.base;

import de.norlatro.minf.processing.listener.ProcessingListener;

import java.util.UUID;

import lombok.Getter;
import lombok.Setter;

@Getter
public abstract class BaseProcessingService implements ProcessingService {
	private final UUID uuid = UUID.randomUUID();
	@Setter
	private ProcessingListener listener;
	/**
	 * volatile, so a flag set from another thread is seen by the running service.
	 */
	private volatile boolean cancellationRequested;

	@Override
	public void requestCancellation() {
		this.cancellationRequested = true;
	}
}
