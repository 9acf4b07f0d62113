/*
 * Declares a UUID getter, a listener setter and a cancellation request for processing services.
 */
package de.norlatro.minf.processing.service.base;

import de.norlatro.minf.processing.listener.ProcessingListener;

import java.util.UUID;

public interface ProcessingService {
	public UUID getUuid();
	public void setListener(ProcessingListener listener);
	public void requestCancellation();
}
