package fr.ixneria.jk.soclebatch.test.junit;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;
import javax.sql.DataSource;

import junit.framework.Assert;

import org.apache.log4j.Logger;
import org.springframework.aop.framework.Advised;
import org.springframework.aop.support.AopUtils;
import org.springframework.batch.core.Job;
import org.springframework.batch.core.JobInstance;
import org.springframework.batch.core.explore.JobExplorer;
import org.springframework.batch.core.explore.support.JobExplorerFactoryBean;
import org.springframework.batch.core.repository.JobRepository;
import org.springframework.batch.core.repository.dao.AbstractJdbcBatchMetadataDao;
import org.springframework.batch.core.repository.support.SimpleJobRepository;
import org.springframework.batch.test.JobRepositoryTestUtils;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.config.BeanPostProcessor;
import org.springframework.beans.factory.config.PropertyPlaceholderConfigurer;
import org.springframework.context.ApplicationContextInitializer;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Profile;
import org.springframework.core.env.ConfigurableEnvironment;
import org.springframework.core.env.Environment;
import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.InputStreamResource;
import org.springframework.core.io.Resource;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.init.DataSourceInitializer;
import org.springframework.jdbc.datasource.init.ResourceDatabasePopulator;
import org.springframework.jdbc.support.lob.DefaultLobHandler;
import org.springframework.jdbc.support.lob.LobHandler;
import org.springframework.test.annotation.DirtiesContext;
import org.springframework.test.context.ContextConfiguration;

/**
 * Test abstrait qui peut accéder directement à la database (l'initialisation de
 * datasource et des tables dela database doit se faire dans le context de
 * préférence).
 * 
 */
@org.springframework.context.annotation.Configuration
@ContextConfiguration(initializers = AAbstractSkTestWithDB.SkActiveH2Initializer.class)
// deux classes filles ont la meme cle de cache (leur job.xml est charge hors configuration) : contexte propre a chaque classe
@DirtiesContext(classMode = DirtiesContext.ClassMode.AFTER_CLASS)
public abstract class AAbstractSkTestWithDB extends AAbstractSkTest {

	private static final Logger LOGGER = Logger.getLogger(AAbstractSkTestWithDB.class);

	/** propriété indiquant si les tables de MetaData doivent être
	 *  initialisées.
	 */
	private static final String PROPERTY_KEY_INIT_METADATA = ".junit.initMetaData";
    /** 
     * propriété indiquant si les tables spécifiques au business doivent
     * être créées.
     */
	private static final String PROPERTY_KEY_INIT_BUSINESS = ".junit.initBusiness";

    /** 
     * propriété pour obtenir la ressource à charger pour 
     * ajouter des tables spécifiques au business.
     */
	private static final String PROPERTY_KEY_INIT_BUSINESS_SCRIPT = "junit.initBusiness.script";

	/**
	 * property permettant d'obtenir le script à lancer pour initialiser les
	 * tables spécifiques au business (prefix : <package>.<classe test>.) Uniquement pour H2
	 */
	private static final String PROPERTY_KEY_CREATE_BUSINESS_SCRIPT_H2 = "junit.createBusiness.script.H2";

	/**
	 * property permettant d'obtenir une éventuelle ressource à charger pour
	 * populer la database (prefix : <package>.<classe test>.).
	 */
	private static final String PROPERTY_KEY_POPULATE_BUSINESS_SCRIPT = ".junit.populateBusiness.script";

	/**
	 * property permettant d'obtenir une éventuelle ressource à charger pour
	 * populer la database H2 (prefix : <package>.<classe test>.).
	 */
	private static final String PROPERTY_KEY_POPULATE_BUSINESS_SCRIPT_H2 = ".junit.populateBusiness.script.H2";

	/**
	 * Classe permettant de charger la configuration spécifique aux tests H2 sur
	 * le bean PropertyPlaceholder : datasourceH2PlaceholderConfigurer
	 * 
	 */
	@Configuration
	@Profile("H2")
	static class H2Config {

		/**
		 * Défini la propriété de property nommée
		 * 'local.default.configuration.target' à localH2 qui permettra de
		 * charger le fichier properties 'datasourceH2.properties'.
		 * 
		 * Selon le contenu de ce fichier il est possible de surcharger les
		 * propriétés de configuration spécifiques à la datasource.
		 * 
		 * @return Un objet PropertyPlaceholderConfigurer
		 */
		@Bean(name = { "datasourceH2PlaceholderConfigurer" })
		public PropertyPlaceholderConfigurer datasourceH2PropertyPlaceholderConfigurer() {
			// avec le profil H2, le script de populate spécifique H2 est utilisé, jusqu'au
			// prochain contexte ORACLE
			properyKeyPopulateToUse = PROPERTY_KEY_POPULATE_BUSINESS_SCRIPT_H2;
			final PropertyPlaceholderConfigurer propertyPlaceholderConfigurer = new PropertyPlaceholderConfigurer();
			// The lowest int order gives this configurer precedence over other ordered placeholder
			// configurers. Placeholders it cannot resolve are left for the others instead of
			// failing.
			propertyPlaceholderConfigurer.setOrder(Integer.MIN_VALUE);
			propertyPlaceholderConfigurer.setIgnoreUnresolvablePlaceholders(true);
			propertyPlaceholderConfigurer.setLocation(new ClassPathResource("datasourceH2.properties"));
			// Set as a side effect of creating this bean, and kept for the whole JVM until
			// DefaultConfig clears it.
			System.setProperty("local.default.configuration.target", "localH2");
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("Profile H2 : datasourceH2.properties will be loaded");
			}
			return propertyPlaceholderConfigurer;

		}

	}

	/**
	 * Classe permettant de charger la configuration spécifique du datasource le
	 * cas du test sur une base en memoire H2.
	 * 
	 */
	@Configuration
	@Profile("H2")
	static class H2DatasourceConfig {
		@Autowired
		DataSource dataSource;

		@Autowired
		Environment environnement;

		/**
		 * Défini le bean de type dataSourceInitializer qui va générer le del
		 * pour la création des tables si elle sont inexistantes.
		 * 
		 * @return DataSourceInitializer configuré pour H2
		 * 
		 * @throws SQLException
		 *             Exception levé par la classe H2
		 * @throws IOException
		 *             Exception Possible
		 */
		@Bean(name = { "datasourceH2Initializer" })
		public DataSourceInitializer dataSourceInitializer() throws SQLException, IOException {
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("Profile H2 : Initialize database");
			}
			final String propertyCreateBusinessH2 = environnement.getProperty(PROPERTY_KEY_CREATE_BUSINESS_SCRIPT_H2);
			// Checked before the schema is inspected, so a missing property fails context startup
			// even when the tables already exist.
			Assert.assertNotNull("La property : " + PROPERTY_KEY_CREATE_BUSINESS_SCRIPT_H2 + " est introuvable ! ",
					propertyCreateBusinessH2);

			final DataSourceInitializer initializer = new DataSourceInitializer();
			final ResourceDatabasePopulator databasePopulator = new ResourceDatabasePopulator();
			// Any object of type TABLE in any catalog or schema counts. If one exists, no script
			// is added and the initializer runs an empty populator. The metadata script is added
			// before the business script, and they run in that order.
			try (Connection connection = dataSource.getConnection();
					ResultSet rset = connection.getMetaData().getTables(null, null, null, new String[] { "TABLE" })) {
				if (!rset.next()) {
					// les tables n'existent pas, on initialise
					if (LOGGER.isInfoEnabled()) {
						LOGGER.info("create Schema H2 scripts:" + propertyCreateBusinessH2 + ","
								+ "sql/batchCreateMetaDataSpring-h2.sql");
					}

					databasePopulator.addScript(new ClassPathResource("sql/batchCreateMetaDataSpring-h2.sql"));
					databasePopulator.addScript(new ClassPathResource(propertyCreateBusinessH2));
				}
			}
			initializer.setDatabasePopulator(databasePopulator);

			if (LOGGER.isInfoEnabled()) {
				LOGGER.info("Schema H2 exists, create tables not allowed! ");
			}
			initializer.setDataSource(dataSource);
			return initializer;
		}

		/**
		 * Assure la compatibilité H2<->ORACLE.
		 * 
		 * @return BeanPostProcessor aidant à la gestion des LOBs pour H2
		 */
		@Bean(name = { "defaulLobHandler" })
		public BeanPostProcessor lobHandler() {

			return new BeanPostProcessor() {

				/**
				 * {@inheritDoc}
				 */
				@Override
				public Object postProcessBeforeInitialization(final Object bean, final String beanName)
						throws BeansException {
					return bean;
				}

				/**
				 * {@inheritDoc}
				 */
				@Override
				public Object postProcessAfterInitialization(final Object pBean, final String pBeanName)
						throws BeansException {
					// Every LobHandler bean is swapped after initialization for a new
					// DefaultLobHandler, so beans injected with it receive the replacement.
					if (pBean instanceof LobHandler) {
						return new DefaultLobHandler();
					} else {
						return pBean;
					}
				}

			};
		}

	}

	/**
	 * Classe permettant de charger la configuration spécifique de Toplink (sans
	 * prise en compte le cas du H2).
	 * 
	 */
	@Configuration
	@Profile("ORACLE")
	static class DefaultConfig {

		/**
		 * Supprime la property local.default.configuration.target.
		 * 
		 * @return Object quelconque
		 */
		@Bean(name = { "ToplinkDefaultConfiguration" })
		public Object toplinkDefaultConfiguration() {
			// Clears what H2Config may have set earlier in the same JVM. The bean exists only for
			// these side effects, and its value is null.
			System.clearProperty("local.default.configuration.target");
			// sans le profil H2, le script de populate générique est utilisé
			properyKeyPopulateToUse = PROPERTY_KEY_POPULATE_BUSINESS_SCRIPT;
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("Profile Oracle : reset local.default.configuration.target for Toplink");
			}
			return null;
		}

	}

   private static String properyKeyPopulateToUse = PROPERTY_KEY_POPULATE_BUSINESS_SCRIPT;

	/**
	 * propriété precisant l'activation de l'H2
	 */
	private static final String PROPERTY_KEY_DATABASE_H2 = ".junit.database.H2";

	/**
	 * initializer de la DB.
	 */
	private final transient DataSourceInitializer initializer = new DataSourceInitializer();

	private transient ResourceDatabasePopulator databasePopulator;

	@Autowired
	private transient JobRepository jobRepository;

	private transient DataSource dataSource;

	private transient Job job;

	private transient JobExplorer jobExplorer;

	private transient JobRepositoryTestUtils jobRepositoryTestUtils;

	private transient JdbcTemplate jdbcTemplate;

	private transient String tablePrefix;

	/**
	 * Intialise la DB (MetaData et Schema Business).
	 * 
	 * @param pInitMetaData
	 *            Indique si l'on doit intialiser les données des tables de
	 *            MetaData
	 * @param pInitBusiness
	 *            Indique si l'on doit créer les tables du Schema Business
	 * @param pInitBusinessScript
	 *            Le nom du script à appeler pour creer les tables Business
	 * @throws Exception
	 *             Renvoi d'une exception
	 */
	protected void initDataBase(final boolean pInitMetaData, final boolean pInitBusiness,
			final String pInitBusinessScript) throws Exception {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("Init dataBase : Initialisation MetaData : " + pInitMetaData
					+ ", Initialisation Business Schema : " + pInitBusiness);
		}
		// Job executions are removed before any business script runs.
		if (pInitMetaData) {
			// suppression des éxécutions de jobs
			this.initMetaDataRepository();
		}
		if (pInitBusiness) {
			// initialisation des tables de Business
			this.initBusinessRepository(pInitBusinessScript);
		}
	}

	/**
	 * Intialise la DB (MetaData et Schema Business) selon le contenu du fichier
	 * de properties à charger : classpath:<package>.<classe test>.properties
	 *.
	 * 
	 * @throws Exception
	 *             Renvoi d'une exception
	 */
	protected void initDataBaseFromProperty() throws Exception {
		// Initialisation des MetaData
		if (Boolean.valueOf(getSkTestProperty(this.getPropertyKeyPrefix() + PROPERTY_KEY_INIT_METADATA, false))) {
			this.initMetaDataRepository();
		}
		// Initialisation des tables de Business
		if (Boolean.valueOf(getSkTestProperty(this.getPropertyKeyPrefix() + PROPERTY_KEY_INIT_BUSINESS, false))) {
			// Unlike the two flags, the script key is read without the class prefix.
			this.initBusinessRepository(getSkTestProperty(PROPERTY_KEY_INIT_BUSINESS_SCRIPT, true));
		}
	}

	/**
	 * Initialise les tables Business de la database pour le testCase lié à la
	 * classe courante .
	 * 
	 * @param pInitBusinessScript
	 *            Le nom du script à appeler pour creer les tables Business
	 * @throws Exception
	 *             Renvoi d'une exception
	 */
	protected void initBusinessRepository(final String pInitBusinessScript) throws Exception {

		// Initialize the table structure of schema Business
		databasePopulator = new ResourceDatabasePopulator();
		// DataSourceInitializer.afterPropertiesSet runs the populator at once, against the
		// datasource set in initProperties, so this must not be called before that @PostConstruct.
		databasePopulator.addScript(new ClassPathResource(pInitBusinessScript));

		initializer.setDatabasePopulator(databasePopulator);
		initializer.afterPropertiesSet();
	}

	protected void initMetaDataRepository() throws Exception {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("initMetaDataRepository for " + tablePrefix);
		}
		// suppression des exécutions des instances du job
		jobRepositoryTestUtils.setTablePrefix(tablePrefix);
		// Only the first 1000 instances of this job name (start 0, count 1000) are cleaned. Their
		// executions are deleted from the tables named with tablePrefix, which initProperties must
		// have set first.
		final List<JobInstance> jobInstances = getJobExplorer().getJobInstances(job.getName(), 0, 1000);
		for (JobInstance jobInstance : jobInstances) {
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("remove JobExecutions for " + job.getName() + " :"
						+ getJobExplorer().getJobExecutions(jobInstance));
			}
			jobRepositoryTestUtils.removeJobExecutions(getJobExplorer().getJobExecutions(jobInstance));
		}
	}

	/**
	 * Popule la database (SchemaBusiness) pour le test en cours.
	 * 
	 * @param pPopulateScriptResource
	 *            ressource contenant le script pour initialiser la table
	 *            testée.
	 * @throws Exception
	 *             Renvoi d'une exception (New Ex)
	 */
	private void populateBusinessRepository(final Resource pPopulateScriptResource) throws Exception {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("populate database with :" + pPopulateScriptResource.getFilename());
		}
		// A new populator on each call, so scripts from earlier calls are not run again through
		// the shared initializer.
		databasePopulator = new ResourceDatabasePopulator();
		databasePopulator.addScript(pPopulateScriptResource);
		initializer.setDatabasePopulator(databasePopulator);
		initializer.afterPropertiesSet();
	}
	
	/**
	 * Popule la database (SchemaBusiness) pour le test en cours.
	 * 
	 * @param pSqlCommand
	 *            le nom du fichier sql à executer.
	 * @throws Exception
	 *             Renvoi d'une exception (New Ex)
	 */
	protected void populateDataBase(final String pSqlCommand) throws Exception{
		this.populateBusinessRepository(new ClassPathResource(pSqlCommand));
	}

	/**
	 * Popule la database (SchemaBusiness) avec un script paramétré selon les
	 * valeurs définies dans le fichier de property pour le test en cours, cad :
	 * /<classpath>/<packageName>/<ClasseTest>.properties
	 * 
	 * @throws Exception
	 *             Renvoi d'une exception (New Ex)
	 */
	protected void populateDataBaseFromProperty() throws Exception{
		this.populateDataBase(getPopulateScriptFromProperty());
	}
	
	 /**
     * Permet la lecture du fichier de populate, l'execution de plusieurs insert et d'interprêter les valeurs binds
     * 
     * @param pBinds Map : key =  clef du binds, value = valeur 
     * @throws Exception
     */
    protected void populateDataBaseWithBindsFromProperty(final Map<String, String> pBinds) throws Exception {
        // Every ":key" in each line is replaced by its value as plain text, in map iteration
        // order, and lines are rejoined with "\n". Example: {ID=42} turns "WHERE ID = :ID" into
        // "WHERE ID = 42". Values go in verbatim, so text values must carry their own quotes. When
        // one key starts another (ID and ID_X), ":ID_X" may become "42_X" if ID is applied first.
        // An empty map copies the script unchanged.
        StringBuilder stringBuilder = new StringBuilder();         
        try (InputStream inputStream = new ClassPathResource(getPopulateScriptFromProperty()).getInputStream();
                BufferedReader reader = new BufferedReader( new InputStreamReader(inputStream))) {
            for(String line = reader.readLine(); line !=null; line = reader.readLine()){
                for (Map.Entry<String, String> entry : pBinds.entrySet()) {
                    line = line.replace(":" + entry.getKey(), entry.getValue());
                }
                stringBuilder.append(line+"\n");
            }
        }
        // The reader and getBytes both use the platform default charset.
        this.populateBusinessRepository(new InputStreamResource(new ByteArrayInputStream(stringBuilder.toString().getBytes())));
    } 

	/**
	 * Initialise les propriétés après que toutes les ressources soient
	 * injectées.
	 * 
	 * @throws Exception
	 *             exception/
	 */
	@PostConstruct
	public void initProperties() throws Exception{
		// Both are injected before @PostConstruct. These assertions fail setup here instead of
		// letting a null reach the first database call.
		Assert.assertNotNull("Le dataSource ne peut pas \u00eatre null", dataSource);
		Assert.assertNotNull("Le jobRepository ne peut pas \u00eatre null", jobRepository);
		initializer.setDataSource(dataSource);		
		jobRepositoryTestUtils = new JobRepositoryTestUtils(jobRepository, dataSource);
		try {
			SimpleJobRepository simpleJobRepository=null;
			// The repository may be an AOP proxy, so the target is unwrapped before the private
			// fields jobInstanceDao and tablePrefix are read by reflection. Any failure here
			// (another JobRepository type, a renamed field, a null target) falls back to an empty
			// prefix.
			if (AopUtils.isAopProxy(jobRepository) && jobRepository instanceof Advised) {
				Advised advised = (Advised) jobRepository;
				simpleJobRepository = (SimpleJobRepository) advised.getTargetSource().getTarget();
			} else {
				simpleJobRepository=(SimpleJobRepository) jobRepository;
			}

			Field jobInstanceDaoField = SimpleJobRepository.class.getDeclaredField("jobInstanceDao");
			jobInstanceDaoField.setAccessible(true);
			AbstractJdbcBatchMetadataDao jobInstanceDao = (AbstractJdbcBatchMetadataDao) jobInstanceDaoField
					.get(simpleJobRepository);
			Field tablePrefixField = AbstractJdbcBatchMetadataDao.class.getDeclaredField("tablePrefix");
			tablePrefixField.setAccessible(true);
			tablePrefix = (String) tablePrefixField.get(jobInstanceDao);
		} catch (Exception e) {
			tablePrefix = "";
		}
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("   --> Table Prefix : " + tablePrefix);
			try (Connection connection = dataSource.getConnection()) {
				LOGGER.info("   --> Driver Name  : " + connection.getMetaData().getDriverName());
			}
		}
	}

	protected DataSource getDataSource() {
		return dataSource;
	}

	private JobExplorer getJobExplorer() throws Exception {
		// Built once per test instance with the tablePrefix known at first use, so the first call
		// must come after initProperties.
		if (jobExplorer == null) {
			JobExplorerFactoryBean jobExplorerFactoryBean = new JobExplorerFactoryBean();
			jobExplorerFactoryBean.setDataSource(dataSource);
			jobExplorerFactoryBean.setTablePrefix(tablePrefix);
			jobExplorerFactoryBean.afterPropertiesSet();
			jobExplorer = jobExplorerFactoryBean.getObject();
		}
		return jobExplorer;
	}

	/**
	 * Setter du job.
	 * 
	 * @param pJob
	 *            LE job.
	 */
	@Autowired
	protected void setJob(Job pJob) {
		this.job = pJob;
	}

	/**
	 * Lance la redéfinition par l'injection du Datasource.
	 * 
	 * @param pDataSource
	 *            Datasource.
	 */
	@Autowired
	protected void setDatasource(DataSource pDataSource) {
		this.dataSource = pDataSource;
		// The template is rebuilt for each injected datasource.
		jdbcTemplate = new JdbcTemplate(pDataSource);
	}

	protected JdbcTemplate getJdbcTemplate() {
		return jdbcTemplate;
	}

	private String getPopulateScriptFromProperty()
	{
		// The H2 suffix is used when the last context loaded had the H2 profile, and the generic
		// one otherwise. The class prefix goes in front.
		return getSkTestProperty(this.getPropertyKeyPrefix() + properyKeyPopulateToUse, true);
	}

	/**
	 * Permet de faire un test d'existence de la propriété qui va charger le
	 * chargement du profile : H2. NB : cette propriété sert par ailleurs
	 * syntaxiquement l'exécution du script pour la création des tables fonction
	 * de H2
	 * 
	 *
	 */
	static class SkActiveH2Initializer implements ApplicationContextInitializer<ConfigurableApplicationContext> {
		/**
		 * {@inheritDoc}
		 */
		@Override
		public void initialize(final ConfigurableApplicationContext applicationContext) {
			final ConfigurableEnvironment environment = applicationContext.getEnvironment();
			// Runs before the context is refreshed, so the @Profile classes above are filtered by
			// it. Exactly one of H2 or ORACLE is added. A missing value, or anything but "true"
			// (case ignored), selects ORACLE.
			if (Boolean.valueOf(environment.getProperty(propertyKeyPrefix + PROPERTY_KEY_DATABASE_H2))) {
				environment.addActiveProfile("H2");
			} else {
				environment.addActiveProfile("ORACLE");
			}
			if (LOGGER.isInfoEnabled()) {
				LOGGER.info("active profiles:" + Arrays.toString(environment.getActiveProfiles()));
			}
		}
	}

}
