/*
 * Contract for services that write resources to files. Resources are written under a file name,
 * output paths are built from base directory, name, optional counter and extension, and written
 * output can be compressed.
 */
package de.norlatro.minf.processing.output;

import de.norlatro.minf.processing.exception.ProcessingConfigException;
import de.norlatro.minf.processing.model.base.Resource;

import java.io.IOException;

public interface FileOutputService extends OutputService {
	void writeOutput(Resource resource, String fileName) throws ProcessingConfigException;
	void writeOutput(Resource[] resource, String fileName) throws ProcessingConfigException;
	String compressOutput(String fileName) throws IOException;
	String getOutputPath(String fileName, int fileCounter, String extension);
	String getOutputPath(String fileName, int fileCounter);
	String getFileExtension();
	String getOutputBaseDirectory();
}
