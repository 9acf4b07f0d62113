/*
 * Declares factory methods for the transformation module's data-access objects and services, each
 * marked @Bean so that a Spring context processing this class registers the result under the
 * method's name. The DAOs come from two packages, dao.db and dao.fs, and the services come from
 * service, data.service and transformation. Every method calls a no-argument constructor, so no
 * collaborator is handed over here. Lombok's @Data adds accessors, equals, hashCode and toString
 * for the three nested property groups. Two transformation services are prototype-scoped, while
 * the rest keep Spring's default singleton scope.
 */
package de.norlatro.minf.transformation.config;

import de.norlatro.minf.transformation.config.nested.DatamodelConfigProperties;
import de.norlatro.minf.transformation.config.nested.IndexingConfigProperties;
import de.norlatro.minf.transformation.config.nested.PathsConfigProperties;
import de.norlatro.minf.transformation.dao.db.CollectionDao;
import de.norlatro.minf.transformation.dao.db.CollectionDaoImpl;
import de.norlatro.minf.transformation.dao.db.CrawlDao;
import de.norlatro.minf.transformation.dao.db.CrawlDaoImpl;
import de.norlatro.minf.transformation.dao.db.UserDao;
import de.norlatro.minf.transformation.dao.db.UserDaoImpl;
import de.norlatro.minf.transformation.dao.db.VersionDao;
import de.norlatro.minf.transformation.dao.db.VersionDaoImpl;
import de.norlatro.minf.transformation.dao.fs.CrawlDataDao;
import de.norlatro.minf.transformation.dao.fs.CrawlDataDaoImpl;
import de.norlatro.minf.transformation.dao.fs.DatamodelConfigDao;
import de.norlatro.minf.transformation.dao.fs.DatamodelConfigDaoImpl;
import de.norlatro.minf.transformation.dao.fs.DownloadDataDao;
import de.norlatro.minf.transformation.dao.fs.DownloadDataDaoImpl;
import de.norlatro.minf.transformation.dao.fs.GrammarDao;
import de.norlatro.minf.transformation.dao.fs.GrammarDaoImpl;
import de.norlatro.minf.transformation.dao.fs.LogFileDao;
import de.norlatro.minf.transformation.dao.fs.LogFileDaoImpl;
import de.norlatro.minf.transformation.dao.fs.MappingConfigDao;
import de.norlatro.minf.transformation.dao.fs.MappingConfigDaoImpl;
import de.norlatro.minf.transformation.data.service.DownloadDataService;
import de.norlatro.minf.transformation.data.service.DownloadDataServiceImpl;
import de.norlatro.minf.transformation.service.CollectionService;
import de.norlatro.minf.transformation.service.CollectionServiceImpl;
import de.norlatro.minf.transformation.service.CrawlService;
import de.norlatro.minf.transformation.service.CrawlServiceImpl;
import de.norlatro.minf.transformation.service.DatamodelService;
import de.norlatro.minf.transformation.service.DatamodelServiceImpl;
import de.norlatro.minf.transformation.service.DatasetService;
import de.norlatro.minf.transformation.service.DatasetServiceImpl;
import de.norlatro.minf.transformation.service.EndpointService;
import de.norlatro.minf.transformation.service.EndpointServiceImpl;
import de.norlatro.minf.transformation.service.GrammarService;
import de.norlatro.minf.transformation.service.GrammarServiceImpl;
import de.norlatro.minf.transformation.service.MappingService;
import de.norlatro.minf.transformation.service.MappingServiceImpl;
import de.norlatro.minf.transformation.service.UserService;
import de.norlatro.minf.transformation.service.UserServiceImpl;
import de.norlatro.minf.transformation.transformation.ResourceEnrichmentService;
import de.norlatro.minf.transformation.transformation.ResourceEnrichmentServiceImpl;
import de.norlatro.minf.transformation.transformation.ResourceTransformationService;
import de.norlatro.minf.transformation.transformation.ResourceTransformationServiceImpl;

import lombok.Data;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Scope;

@Data
public class TransformationConfig {
	/**
	 * These groups have no initial values, so they stay null until assigned through the
	 * Lombok-generated setters. The generated getters return the same object that was set.
	 */
	protected DatamodelConfigProperties datamodels;
	protected PathsConfigProperties paths;
	protected IndexingConfigProperties indexing;
	
	@Bean public VersionDao versionDao() {
		return new VersionDaoImpl();
	}
	
	@Bean public CrawlDao crawlDao() {
		return new CrawlDaoImpl();
	}
	
	@Bean public UserDao userDao() {
		return new UserDaoImpl();
	}
	
	@Bean public CollectionDao collectionDao() {
		return new CollectionDaoImpl();
	}
	
	/**
	 * From here through logFileDao the implementations come from the dao.fs package, while the
	 * four beans above come from dao.db.
	 */
	@Bean public CrawlDataDao crawlDataDao() {
		return new CrawlDataDaoImpl();
	}
	
	@Bean public DatamodelConfigDao datamodelConfigDao() {
		return new DatamodelConfigDaoImpl();
	}
	
	@Bean public DownloadDataDao downloadDataDao() {
		return new DownloadDataDaoImpl();
	}
	
	@Bean public GrammarDao grammarDao() {
		return new GrammarDaoImpl();
	}
	
	@Bean public MappingConfigDao mappingConfigDao() {
		return new MappingConfigDaoImpl();
	}
	
	@Bean public LogFileDao logFileDao() {
		return new LogFileDaoImpl();
	}
	
	/**
	 * Service beans start here. This first one comes from data.service, and the following ones up
	 * to userService come from the service package.
	 */
	@Bean public DownloadDataService downloadDataService() {
		return new DownloadDataServiceImpl();
	}
	
	@Bean public CollectionService collectionService() {
		return new CollectionServiceImpl();
	}

	@Bean public CrawlService crawlService() {
		return new CrawlServiceImpl();
	}

	@Bean public DatamodelService datamodelService() {
		return new DatamodelServiceImpl();
	}

	@Bean public DatasetService datasetService() {
		return new DatasetServiceImpl();
	}

	@Bean public EndpointService endpointService() {
		return new EndpointServiceImpl();
	}
	
	@Bean public GrammarService grammarService() {
		return new GrammarServiceImpl();
	}
	
	@Bean public MappingService mappingService() {
		return new MappingServiceImpl();
	}
	
	@Bean public UserService userService() {
		return new UserServiceImpl();
	}
	
	/**
	 * Prototype scope makes Spring build a fresh ResourceTransformationServiceImpl on every
	 * request for this bean, so state in one instance is not shared with other callers. A
	 * singleton that has it injected keeps only the instance made at injection time.
	 */
	@Bean @Scope("prototype")
	public ResourceTransformationService resourceTransformationService() {
		return new ResourceTransformationServiceImpl();
	}
	
	/**
	 * This bean is also prototype-scoped. It is registered under the method name
	 * resourceEnrichmentServicel exactly as written, and a lookup by name must use that name.
	 */
	@Bean
	@Scope("prototype")
	public ResourceEnrichmentService resourceEnrichmentServicel() {
		return new ResourceEnrichmentServiceImpl();
	}
}
