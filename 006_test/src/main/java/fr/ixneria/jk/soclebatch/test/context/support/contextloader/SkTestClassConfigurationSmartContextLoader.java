/*
 * Moves a test's Spring setup onto annotated class loading. The nearest class in the test
 * hierarchy carrying Configuration is appended to the configuration classes, and any XML locations
 * are taken off the attributes and kept in a list. When the context is customized, the kept
 * locations are read as XML bean definitions, so both sources end up in one context.
 */
package fr.ixneria.jk.soclebatch.test.context.support.contextloader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.xml.XmlBeanDefinitionReader;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.support.GenericApplicationContext;
import org.springframework.core.annotation.AnnotationUtils;
import org.springframework.test.context.ContextConfigurationAttributes;
import org.springframework.util.ObjectUtils;

/**
 * Ce SmartContextLoader ajoute aux classes de configuration la classe de la
 * hierarchie de test qui porte {@link Configuration}.
 */
public class SkTestClassConfigurationSmartContextLoader extends
		AbstractSkDelegatingSmartContextLoader {

	/** Les locations (fichier xml spring) a configurer. */
	private final List<String> locations = new ArrayList<String>();

	private static final Logger LOGGER = LoggerFactory
			.getLogger(SkTestClassConfigurationSmartContextLoader.class);

	/**
	 * {@inheritDoc}
	 * 
	 * <p>
	 * Ajoute la classe annotee {@link Configuration} aux classes de
	 * configuration et conserve les locations xml pour les charger dans
	 * {@link #doCustomizeContext(GenericApplicationContext)}.
	 */
	@Override
	public void processContextConfiguration(
			final ContextConfigurationAttributes configAttributes) {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("processContextConfiguration:" + configAttributes);
		}
		final Class<?> annotedClass = AnnotationUtils
				.findAnnotationDeclaringClass(Configuration.class,
						configAttributes.getDeclaringClass());

		// When no class in the hierarchy carries Configuration, the attributes pass through
		// unchanged, locations included.
		if (annotedClass != null) {

			// Grows the array by one and puts the found class last, e.g. classes [A] with found
			// class T become [A, T]; an empty array becomes [T].
			final int oldLen = configAttributes.getClasses().length;
			final Class<?>[] newConfigurationClasses = Arrays.copyOf(
					configAttributes.getClasses(), oldLen + 1);
			System.arraycopy(new Class<?>[] { annotedClass }, 0,
					newConfigurationClasses, oldLen, 1);
			configAttributes.setClasses(newConfigurationClasses);
			// Locations are moved off the attributes so only classes stay declared. The list keeps
			// them for doCustomizeContext and grows on every call, so locations from several
			// processed classes add up, duplicates included.
			if (configAttributes.hasLocations()) {
				locations.addAll(Arrays.asList(configAttributes.getLocations()));
				configAttributes.setLocations(new String[0]);
			}
		}
		super.processContextConfiguration(configAttributes);
	}

	@Override
	public void doCustomizeContext(final GenericApplicationContext context) {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("doCustomizeContext locations:" + locations
					+ " context:" + context);
		}
		// With no kept location there is nothing to read, so the context is left as is.
		if (ObjectUtils.isEmpty(locations.toArray())) {
			return;
		}
		final XmlBeanDefinitionReader reader = new XmlBeanDefinitionReader(
				context);
		reader.loadBeanDefinitions(locations.toArray(new String[locations
				.size()]));
	}

}
