package de.norlatro.minf.processing.listener;

import java.util.UUID;

/**
 * Told of the progress of the processing service with the given UUID.
 */
public interface ProcessingListener {
	public void start(UUID uuid);
	public void updateSize(UUID uuid, long size);
	public void processed(UUID uuid, long processed);
	public void finished(UUID uuid);
	public void error(UUID uuid);
}
