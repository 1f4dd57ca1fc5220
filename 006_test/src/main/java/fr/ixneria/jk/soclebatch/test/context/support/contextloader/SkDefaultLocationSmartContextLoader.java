package fr.ixneria.jk.soclebatch.test.context.support.contextloader;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.support.GenericApplicationContext;
import org.springframework.test.context.ContextConfigurationAttributes;

/**
 * xml spring : <br>
 * Cherche par defauts les xml de configuration du context de spring en fonction
 * de la classe junit. <br>
 * Principe : <br>
 * fr.ixneria.nabucodonosor.batch.poubelleTest => la configuration xml sera
 * "/fr/ixneria/nabucodonosor/batch/poubelle/job/job.xml" <br>
 * java.lang.RuntimeException: Impossible de localiser la configuration pour la
 * classe :math.BigDecimalxxx, verifiez que la classe respecte l'expression
 * reguliere:(.+?)Test$
 */
public class SkDefaultLocationSmartContextLoader extends
		AbstractSkDelegatingSmartContextLoader {

	/** Modele du chemin de la configuration xml du job. */
	private static final String XML_CONFIG_FOR_USE_CASE = "/fr/ixneria/<codeProjet>/batch/<idBatch>/job/job.xml";

	/**
	 * Only the first attributes processed by this instance can get a default location; later calls
	 * pass through unchanged.
	 */
	private boolean processed = false;

	private static final Logger LOGGER = LoggerFactory
			.getLogger(SkDefaultLocationSmartContextLoader.class);

	@Override
	public void processContextConfiguration(
			final ContextConfigurationAttributes configAttributes) {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("processContextConfiguration:" + configAttributes);
		}
		if ( !processed) {
			setDefaultLocation(configAttributes);
			processed = true;
		}
		super.processContextConfiguration(configAttributes);
	}

	private void setDefaultLocation(
			final ContextConfigurationAttributes configAttributes) {
		// A default applies only when neither locations nor classes are declared.
		if ( !configAttributes.hasLocations()
				&& !configAttributes.hasClasses()) {
			final String xmlConfigPath = getLocationsForUsecaseContext(configAttributes.getDeclaringClass());
			configAttributes.setLocations(new String[] { xmlConfigPath });
		}
	}

	@Override
	public void doCustomizeContext(final GenericApplicationContext context) {

	}

	/**
	 * Example: PoubelleTest in package fr.ixneria.nabucodonosor.batch gives
	 * /fr/ixneria/nabucodonosor/batch/poubelle/job/job.xml.
	 */
	private String getLocationsForUsecaseContext(final Class<?> junitClass) {
		final String batchRegexp = "(.+?)Test$";
		// /fr/ixneria/nabucodonosor/batch/poubelle/job/job.xml
		try {
			final String className = junitClass.getSimpleName();
			final Pattern patternForBatch = Pattern.compile(batchRegexp);
			final Matcher matcherForBatch = patternForBatch.matcher(className);

			// The find() result is not checked. With no match, group(1) throws
			// IllegalStateException, which is wrapped in the RuntimeException below.
			matcherForBatch.find();

			final String batchNameTmp = matcherForBatch.group(1);

			// la convention veut que le debut du package soit fr.ixneria.<codeProjet>.batch
			final String batchName = batchNameTmp.toLowerCase(Locale.FRENCH);
			final String packageName = junitClass.getPackage().getName();
			final Pattern patternForProjectName = Pattern
					.compile("^fr\\.ixneria\\.(.*)\\.batch");
			final Matcher matcherForProjectName = patternForProjectName
					.matcher(packageName);

			// The capture is greedy, so everything between "fr.ixneria." and the last ".batch"
			// becomes the project code, with its dots kept.
			matcherForProjectName.find();

			final String xmlPathCOnfiguration;
			xmlPathCOnfiguration = XML_CONFIG_FOR_USE_CASE.replace("<idBatch>",
					batchName);

			return xmlPathCOnfiguration.replace("<codeProjet>",
					matcherForProjectName.group(1));
		} catch (final Exception e) {
			throw new RuntimeException(
					"Impossible de localiser la configuration pour la classe :"
							+ junitClass.getName()
							+ ", verifiez que la classe respecte l'expression reguliere:"
							+ batchRegexp,
					e);
		}
	}
}
