/*
 * Splits the processing of a directory, or of a single file, into parallel runs of a wrapped
 * processing service that is looked up by name in the Spring context for each file. doIndexAsync
 * collects the files, starts up to maxParallelThreads of them at once and queues the rest. Each
 * wrapped service reports back through the listener callbacks finished or error, which call
 * processDone to start the next queued file or, once nothing is queued or registered, to commit
 * the consumption services and mark this service complete. Resources produced by the wrapped
 * services come back through consume and are forwarded to this service's own consumption services.
 * init must run before run, and the running-services map and the queue are shared state guarded by
 * synchronized methods.
 */
package de.norlatro.minf.processing.service;

import de.norlatro.minf.dme.model.datamodel.base.DatamodelNature;
import de.norlatro.minf.processing.consumption.ResourceConsumptionService;
import de.norlatro.minf.processing.exception.ProcessingConfigException;
import de.norlatro.minf.processing.exception.ResourceProcessingException;
import de.norlatro.minf.processing.listener.ProcessingListener;
import de.norlatro.minf.processing.listener.ResourceProcessingListener;
import de.norlatro.minf.processing.model.SerializableResource;
import de.norlatro.minf.processing.model.base.Resource;
import de.norlatro.minf.processing.service.base.BaseResourceProcessingServiceImpl;
import de.norlatro.minf.processing.service.base.ProcessingService;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

@SuppressWarnings({"unchecked", "rawtypes"})
public class ParallelFileProcessingService<T extends DatamodelNature> extends BaseResourceProcessingServiceImpl<T> implements ResourceConsumptionService, ApplicationContextAware, ProcessingListener {
	protected ApplicationContext applicationContext;
	
	// Holds the files waiting for a free slot. doIndexAsync fills it once the limit is reached,
	// processDone drains it in order, and requestCancellation clears it.
	private BlockingQueue<File> fileQueue;
	// Static, so every instance submits its wrapped services to the same pool, and the pool size
	// limits the total work running across all instances.
	private static ExecutorService executorService;
	
	private MatchingFileCollector fileCollector;
	
	// Holds the wrapped services that have been started and not yet reported finished or error,
	// keyed by their UUID. Its size is the count compared against maxParallelThreads.
	private LinkedHashMap<UUID, ProcessingService> services;
	private String wrappedServiceName;
	// Fetched in init and used only to render resources in getContentAsString.
	private BaseResourceProcessingServiceImpl<T> wrappedServiceTemplate;
	
	
	private int maxParallelThreads = 2; // Default to 2
	private String path;
	// Counts the completions reported to the listener as progress. It is reset at the start of
	// each doIndexAsync.
	private int filesProcessing;
	
	// Creates the 10-thread pool on first use. The lock stops two concurrent callers from creating
	// two pools.
	private static synchronized ExecutorService getExecutorServiceInstance() {
		if (ParallelFileProcessingService.executorService==null) {
			ParallelFileProcessingService.executorService = Executors.newFixedThreadPool(10);
		}
		return ParallelFileProcessingService.executorService;
	}
	
	// Replaces the shared pool for all instances; only executions started afterwards use it. The
	// old pool finishes the tasks it was given and then shuts down.
	public static synchronized void setExecutorServiceInstance(int poolSize, ThreadFactory tf) {
		if (ParallelFileProcessingService.executorService!=null) {
			ParallelFileProcessingService.executorService.shutdown();
		}
		ParallelFileProcessingService.executorService = Executors.newFixedThreadPool(poolSize, tf);
	}
	
	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public int getMaxParallelThreads() {
		return maxParallelThreads;
	}	

	public void setMaxParallelThreads(int maxParallelThreads) {
		this.maxParallelThreads = maxParallelThreads;
	}

	public MatchingFileCollector getFileCollector() {
		return fileCollector;
	}

	public void setFileCollector(MatchingFileCollector fileCollector) {
		this.fileCollector = fileCollector;
	}

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		this.applicationContext = applicationContext;
	}
	
	@Override
	public synchronized void requestCancellation() {
		super.requestCancellation();
		this.fileQueue.clear();
		for (UUID serviceUUID : services.keySet()) {
			services.get(serviceUUID).requestCancellation();
		}
	}

	@Override
	public void init() throws ProcessingConfigException {
		if (path == null) {
			throw new ProcessingConfigException("Path not set");
		}
		super.init();
		this.fileQueue = new LinkedBlockingQueue<>();
		
		this.wrappedServiceTemplate = (BaseResourceProcessingServiceImpl) applicationContext.getBean(wrappedServiceName);
		this.services = new LinkedHashMap<>();
		
		logger.info("Initialized for path [{}], maximum threads: {}", path, getMaxParallelThreads());
	}

	@Override
	public void run() {
		try {
			if (!isInitialized()) {
				throw new ProcessingConfigException("Explicit call to initialization method is required but has not been executed");
			}
			if (isCancellationRequested()) {
				throw new ResourceProcessingException("Service cancellation has been requested");
			}
			
			updateState(ProcessingServiceStates.ACTIVE);

			if (getListener()!=null) {
				((ProcessingListener)listener).start(getUuid());
			}
			
			
			try {
				doIndexAsync();
			}
			catch (Throwable e) {
				logger.error("An error occurred while indexing", e);
				updateState(ProcessingServiceStates.ERROR);
				if (getListener()!=null) {
					((ProcessingListener)listener).error(getUuid());
				}
			}
		}
		catch(Exception e) {
			logger.error("An error occurred while starting processing runnable", e);
		}
	}

	// Synchronized, so that files which finish early can neither change the services map nor
	// complete the service before every file has been started or queued.
	@Override
	protected synchronized void doIndexAsync() throws Throwable {
		// The path may name either a directory or a single file.
		File file = new File(path);
		this.filesProcessing = 0;
		
		if (file.exists() && file.isDirectory()) {
			
			List<File> files = new ArrayList<>();
			// A configured collector supplies its matching paths in place of the plain directory
			// listing.
			if (this.fileCollector!=null) {
				logger.info(String.format("Processing directory [%s] with FileCollector instance", path));
				this.fileCollector.collectFiles();
				for (Path p : this.fileCollector.getMatchingFiles()) {
					files.add(p.toFile());
				}
			} else {
				logger.info(String.format("Processing directory [%s]", path));
				// Only the top level is listed; subdirectories are skipped, not descended into.
				for (File f : file.listFiles()) {
					if (!f.isDirectory()) {
						files.add(f);
					}
				}
			}
			if (getListener()!=null) {
				((ProcessingListener)getListener()).updateSize(getUuid(), files.size()); 
			}
			
			// With no files, processDone finds an empty queue and no registered services, so the
			// service completes at once and the loop below does nothing.
			if (files.size()==0) {
				this.processDone();
			}
			
			// Once one file is queued, every later file is queued too, so files start in list
			// order. Example with a limit of 2 and five files: files 0 and 1 start, and files 2, 3
			// and 4 wait for processDone.
			boolean queuing = false;
			for (int i=0; i<files.size(); i++) {
				if (this.isCancellationRequested()) {
					throw new ResourceProcessingException("Service cancellation has been requested");
				}
				// processContent registers each started service before returning, so the map size
				// grows within this loop.
				if (!queuing && services.keySet().size()<getMaxParallelThreads()) {
					this.processContent(files.get(i), null);
				} else {
					this.fileQueue.add(files.get(i));
					queuing = true;
					logger.debug(String.format("Enqueued file [%s]; index [%s]", files.get(i), i));
				}
			}
		} else if (file.exists() && !file.isDirectory()) {
			logger.info(String.format("Processing file [%s]", file));
			// A single file is started directly, and its finished or error callback completes the
			// service.
			this.processContent(file, null);
		}  else {
			logger.info(String.format("No accessible files detected at [%s]", file));
			this.processDone();
		}
	}

	@Override
	public List<Resource> processContent(File file, String savePath) throws IOException, ResourceProcessingException {
		if (this.isCancellationRequested()) {
			throw new ResourceProcessingException("Service cancellation has been requested");
		}
		
		List<Resource> result = null;
		InputStream is = new FileInputStream(file);
		
		try {
			result = this.processContent(file.getAbsolutePath(), is);
		} catch (ResourceProcessingException e) {
			// The stream goes to the wrapped service only when it was set up
			is.close();
			throw e;
		}
		
		// Only listeners of the resource-processing kind are told of each started file.
		if (listener!=null && listener instanceof ResourceProcessingListener) {
			((ResourceProcessingListener)listener).addProcessed(this);
		}
		return result;
	}

	// Configures and starts one wrapped service for the stream and returns null, since results
	// arrive later through consume. Any failure is rethrown as a ResourceProcessingException.
	public List<Resource> processContent(String filename, InputStream is) throws ResourceProcessingException {
		try {
			if (this.isCancellationRequested()) {
				throw new ResourceProcessingException("Service cancellation has been requested");
			}
			
			// A bean is looked up for each file; the template fetched in init is not used here.
			BaseResourceProcessingServiceImpl wrappedService = (BaseResourceProcessingServiceImpl) applicationContext.getBean(wrappedServiceName);
			if (filename!=null) {
				try {
					wrappedService.setResourceMetadata(new ArrayList<Resource>(1));
					// Strips the configured path, made absolute like the file name, and one
					// separator, e.g. path "/data" and "/data/a.xml" give "a.xml". If the absolute
					// name is not longer than that path plus one character, substring throws, and
					// only a warning is logged.
					wrappedService.getResourceMetadata().add(new SerializableResource("_filename", filename.substring(new File(this.path).getAbsolutePath().length()+1)));
				} catch (Exception e) { logger.warn("Failed to set _filename", e);}
			}
			
			// The wrapped service inherits this service's logging id, debug flag, root, schema and
			// execution context.
			wrappedService.setMdcUid(getMdcUid());
			wrappedService.setDebug(isDebug());
			wrappedService.setRoot(getRoot());
			wrappedService.setSchema(getSchema());
			// Registering this service as consumption service and listener routes the results into
			// consume and the completion into finished or error.
			wrappedService.addConsumptionService(this);
			wrappedService.setListener(this);
			wrappedService.setInputStream(is);
			
			wrappedService.setExecutionContext(getExecutionContext());
			
			wrappedService.init();
			
			// Registered before execute, so a service that finishes at once still finds its own
			// entry to remove.
			services.put(wrappedService.getUuid(), wrappedService);
			getExecutorServiceInstance().execute(wrappedService);
			return null;
		} catch (Exception e) {
			throw new ResourceProcessingException("Failed to setup wrapped service for parallel processing", e);
		} 
	}

	@Override
	public List<Resource> processContent(InputStream is) throws ResourceProcessingException {
		// Without a file name, no _filename metadata is attached.
		return this.processContent(null, is);
	}

	
	
	// Schema setup is left to each wrapped service.
	@Override public void init(String schemaId) throws ProcessingConfigException { }
	// Synchronized, so resources from parallel wrapped services are forwarded one at a time.
	@Override public synchronized boolean consume(Resource obj) { 
		// Pass each consumed resource on to the registered consumption services
		if (getConsumptionServices()!=null) {
			for (ResourceConsumptionService consumptionService : getConsumptionServices()) {
				consumptionService.consume(obj);
			}
		}
		return true; 
	}
	// Nothing is committed here; processDone commits the consumption services once all files are
	// done.
	@Override public synchronized int commit() { return 0; }
	
	
	@Override public synchronized String getContentAsString(Resource r) { return wrappedServiceTemplate.getContentAsString(r); }
	
	
	
	// Progress events from wrapped services are ignored; progress is reported per file from
	// processDone.
	@Override public synchronized void start(UUID serviceId) { }
	@Override public synchronized void updateSize(UUID serviceId, long size) { }
	@Override public synchronized void processed(UUID serviceId, long process) { }
	@Override
	public synchronized void finished(UUID serviceId) {
		services.remove(serviceId);
		this.processDone();
	}

	@Override
	public synchronized void error(UUID serviceId) {
		services.remove(serviceId);
		this.processDone();
	}
	
	// Called once for each wrapped service that finishes or fails, and once for an empty or
	// missing path. The freed slot goes to the next queued file that can be started, and the early
	// return skips the completion check. Completion fires only when the queue is empty and no
	// wrapped service is still registered.
	protected synchronized void processDone() {
		++filesProcessing;
		if (getListener()!=null) {
			((ProcessingListener)getListener()).processed(getUuid(), filesProcessing);
		}
		// take does not wait here, because the queue was just seen as non-empty and every method
		// that changes it holds the same lock. If starting a file fails, the error is logged and
		// the next queued file is tried.
		while (!fileQueue.isEmpty()) {
			try {
				this.processContent(this.fileQueue.take(), null);
				return;
			} catch (Exception e) {
				logger.error("Failed to take file from queue", e);
			}
		}
		if (services.isEmpty()) {
			commitConsumptionServices();
			this.updateState(ProcessingServiceStates.COMPLETE);
			if (getListener()!=null) {
				((ProcessingListener)listener).finished(getUuid());
			}
		}
	}
	
	// Waits up to 60 seconds for tasks to end, then interrupts them and waits up to 60 more
	// seconds. An interrupt while waiting forces shutdown and restores the thread's interrupt
	// flag.
	void shutdownAndAwaitTermination(ExecutorService pool) {
		pool.shutdown();
		try {
			if (!pool.awaitTermination(60, TimeUnit.SECONDS)) {
				pool.shutdownNow();
				if (!pool.awaitTermination(60, TimeUnit.SECONDS)) {
					System.err.println("Pool did not terminate");
				}
			}
		} catch (InterruptedException ie) {
			pool.shutdownNow();
			Thread.currentThread().interrupt();
		}
	}

	public String getWrappedServiceName() {
		return wrappedServiceName;
	}

	public void setWrappedServiceName(String wrappedServiceName) {
		this.wrappedServiceName = wrappedServiceName;
	}
}
