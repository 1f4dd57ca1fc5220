package fr.ixneria.jk.soclebatch.test.junit;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.xml.XmlBeanDefinitionReader;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.support.GenericApplicationContext;
import org.springframework.core.annotation.AnnotationUtils;
import org.springframework.test.context.ContextConfigurationAttributes;
import org.springframework.util.ObjectUtils;

/**
 * SmartContextLoader qui s'occupe de charger les fichiers XML définis dans les
 * classes de type configuration. (annotées @Configuration)
 * 
 * <p>
 * Différent du SpringContextLoader qui permet de charger spécifiquement la ou
 * les classes configurations d'un Junit de test, on veut dans cette classe
 * charger tous les IOC et donc toutes les classes de configuration définies
 * dans le XML sous la forme d'un bean.
 * 
 * 
 */
public class SkTestClassConfigurationSmartContextLoader extends AbstractSkDelegatingSmartContextLoader {
	/**
	 * Collects XML locations over every processed configuration level. It is never cleared, so all
	 * of them are loaded together.
	 */
	private List<String> locations = new ArrayList<String>();

	private static final Logger LOGGER = Logger.getLogger(SkTestClassConfigurationSmartContextLoader.class);

	/**
	 * Phase de traitement des annotation de configuration
	 */
	@Override
	public void processContextConfiguration(final ContextConfigurationAttributes configAttributes) {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("processContextConfiguration:" + configAttributes);
		}

		// methode qui récupère la premiere classe annotée par "@Configuration"

		Class<?> annotedClass = AnnotationUtils.findAnnotationDeclaringClass(Configuration.class, configAttributes.getDeclaringClass());
		// Classes and locations are rewritten only when the test class or a superclass carries
		// @Configuration; otherwise the attributes pass through unchanged.
		if (annotedClass != null) {
			// on recupere la liste existante des classes @Configuration definie
			// au niveau du Junit

			// on rajoute la nouvelle classe annotee @Configuration
			Class<?>[] classes = configAttributes.getClasses();
			// The annotated class is appended after the existing ones, so two declared classes
			// give a three-element array with it at index 2. No duplicate check is made.
			int oldLen = classes.length;
			Class<?>[] newConfigurationClasses = Arrays.copyOf(classes, oldLen + 1);
			Class<?>[] existingClass = new Class[] { annotedClass };
			System.arraycopy(existingClass, 0, newConfigurationClasses, oldLen, 1);
			// on ecrase la liste existante par la nouvelle
			configAttributes.setClasses(newConfigurationClasses);

			// Locations are moved into the field and emptied on the attributes, so they are loaded
			// by doCustomizeContext instead of by Spring.
			if (configAttributes.hasLocations()) {
				// on garde les emplacements XML de configuration definies dans
				// le Junit
				locations.addAll(Arrays.asList(configAttributes.getLocations()));

				// s'il y a des fichiers XML déclarés dans le test java, alors
				// on initialise le ou les tableaux de String
				// ainsi spring
				// n'essai pas de les charger
				configAttributes.setLocations(new String[0]);
			}

		}
		super.processContextConfiguration(configAttributes);
	}

	/**
	 * Launch business logic in order to customize context
	 * 
	 * @param context
	 *            : context
	 */
	@Override
	public void doCustomizeContext(final GenericApplicationContext context) {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("doCustomizeContext locations:" + locations + " context:" + context);
		}
		// Nothing is loaded when no locations were collected.
		if (ObjectUtils.isEmpty(locations.toArray())) {
			return;
		}
		XmlBeanDefinitionReader reader = new XmlBeanDefinitionReader(context);
		reader.loadBeanDefinitions(locations.toArray(new String[locations.size()]));
	}
}
