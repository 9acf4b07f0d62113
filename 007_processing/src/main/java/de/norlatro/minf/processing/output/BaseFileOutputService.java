/*
 * Adds file handling to the output service base. Paths are built under outputBaseDirectory from a
 * name, an optional counter and the extension a subclass supplies, and written output can be
 * packed into a zip beside it. init adds a directory check to the parent's schema checks.
 */
package de.norlatro.minf.processing.output;

import de.norlatro.minf.dme.model.datamodel.base.Datamodel;
import de.norlatro.minf.dme.model.datamodel.base.DatamodelNature;
import de.norlatro.minf.processing.exception.ProcessingConfigException;
import de.norlatro.minf.processing.model.base.Resource;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import lombok.Data;

@Data
public abstract class BaseFileOutputService<T extends DatamodelNature> extends BaseOutputService<T> implements FileOutputService {
	protected String outputBaseDirectory;

	public BaseFileOutputService(Class<T> clazz) {
		super(clazz);
	}
	
	/**
	 * Order matters: setSchema replaces the nature with the one found in the schema, so calling
	 * setNature afterwards lets the given nature win.
	 */
	public void writeOutput(Datamodel schema, T nature, Resource resource, String fileName) throws ProcessingConfigException {
		setSchema(schema);
		setNature(nature);
		writeOutput(resource, fileName);
	}
	
	@Override
	public String compressOutput(String fileName) throws IOException {
		if (fileName == null || fileName.isEmpty()) {
			return null;
		}
		// A separator in the name means the output has its own subdirectory, and all its files are
		// zipped; otherwise only the single output file is. E.g. base /out and name run1/data give
		// /out/run1/data.zip.
		boolean subDir = false;
		if (fileName.contains(File.separator)) {
			subDir = true;
		}
		
		File outFile = new File(getOutputPath(fileName, 0, "zip"));
		File outDir = outFile.getParentFile();
		
		// Returns null when the directory is missing or empty.
		if (!outDir.exists() || !outDir.isDirectory() || outDir.listFiles().length == 0) {
			return null;
		}
		
		FileOutputStream fos = new FileOutputStream(outFile);
		try (ZipOutputStream zos = new ZipOutputStream(fos)) {
			if (subDir) {
				for (File f : outDir.listFiles()) {
					if (!f.equals(outFile)) {
						zipFile(zos, f);
					}
				}
			} else {
				zipFile(zos, new File(getOutputPath(fileName, 0)));
			}
		}
        return fileName + ".zip";
	}
	
	private void zipFile(ZipOutputStream zos, File file) throws IOException {
		byte[] buffer = new byte[1024];
		int len;	
		// Entries use the bare file name, so the archive is flat.
		ZipEntry ze = new ZipEntry(file.getName());
		zos.putNextEntry(ze);
		try (FileInputStream in = new FileInputStream(file.getAbsolutePath())) {
			while ((len = in.read(buffer)) > 0) {
				zos.write(buffer, 0, len);
			}
		}
		zos.closeEntry();
	}
	
	
	@Override
	public void init() throws ProcessingConfigException {
		super.init();
		
		if (this.getOutputBaseDirectory() == null) {
			throw new ProcessingConfigException("Cannot write output. No output directory has been set.");
		}
	}
	
	@Override
	public String getOutputPath(String fileName, int fileCounter, String extension) {
		// E.g. base /out, name data, counter 2 and extension csv give /out/data.2.csv; a counter
		// of 0 leaves out the number.
		return this.getOutputBaseDirectory() + File.separator + fileName + 
				(fileCounter > 0 ? "." + fileCounter : "") + "." + extension;
	}

	@Override
	public String getOutputPath(String fileName, int fileCounter) {
		return getOutputPath(fileName, fileCounter, getFileExtension());
	}

	@Override
	public abstract String getFileExtension();
}
