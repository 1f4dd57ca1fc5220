package fr.ixneria.jk.soclebatch.test.context.support.contextloader;

import org.springframework.beans.factory.xml.XmlBeanDefinitionReader;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.GenericApplicationContext;
import org.springframework.test.context.MergedContextConfiguration;
import org.springframework.test.context.SmartContextLoader;
import org.springframework.test.context.support.AbstractDelegatingSmartContextLoader;
import org.springframework.test.context.support.AnnotationConfigContextLoader;
import org.springframework.test.context.support.GenericXmlContextLoader;
import org.springframework.util.ObjectUtils;

/**
 * Base for the Sk loaders: both delegate loaders send their customization to doCustomizeContext,
 * so subclasses add their beans or definitions only there.
 */
public abstract class AbstractSkDelegatingSmartContextLoader extends
		AbstractDelegatingSmartContextLoader {

	private final SmartContextLoader xmlLoader = new SkGenericXmlContextLoader();

	/**
	 * {@link SmartContextLoader} utilise pour la configuration par classes
	 * annotees.
	 */
	private final SmartContextLoader annotationConfigLoader = new SkAnnotationConfigContextLoader();

	/**
	 * Set only when a configuration declares both locations and classes; it is not reset between
	 * loads by the same instance.
	 */
	private String[] locationsToMerge;

	public abstract void doCustomizeContext(GenericApplicationContext context);

	protected SmartContextLoader getXmlLoader() {
		return xmlLoader;
	}

	@Override
	protected SmartContextLoader getAnnotationConfigLoader() {
		return annotationConfigLoader;
	}

	@Override
	public ApplicationContext loadContext(
			MergedContextConfiguration mergedConfig) throws Exception {
		// locations et classes declarees ensemble : les locations seront
		// chargees par le chargeur de classes annotees
		if (!ObjectUtils.isEmpty(mergedConfig.getLocations())
				&& !ObjectUtils.isEmpty(mergedConfig.getClasses())) {
			// Recorded before delegating so that SkAnnotationConfigContextLoader.customizeContext
			// can read these locations while the context is built.
			locationsToMerge = mergedConfig.getLocations();
			// Spring 4 refuse locations et classes ensemble : le chargeur de classes annotees est
			// appele directement.
			return annotationConfigLoader.loadContext(mergedConfig);
		}
		return super.loadContext(mergedConfig);
	}

	/**
	 * Chargeur XML qui delegue la personnalisation du context a
	 * {@link #doCustomizeContext(GenericApplicationContext)}.
	 */
	class SkGenericXmlContextLoader extends GenericXmlContextLoader {

		@Override
		protected void customizeContext(final GenericApplicationContext context) {
			doCustomizeContext(context);
		}
	}

	/**
	 * Chargeur de classes annotees qui charge aussi les locations xml a
	 * fusionner, puis delegue la personnalisation du context a
	 * {@link #doCustomizeContext(GenericApplicationContext)}.
	 */
	class SkAnnotationConfigContextLoader extends AnnotationConfigContextLoader {

		/**
		 * Les locations a fusionner sont acceptees : elles sont chargees par customizeContext.
		 */
		@Override
		protected void validateMergedContextConfiguration(final MergedContextConfiguration mergedConfig) {
			// locations acceptees
		}

		@Override
		protected void customizeContext(final GenericApplicationContext context) {
			// The merged XML definitions are read before doCustomizeContext, so beans added there
			// are registered after them.
			if (!ObjectUtils.isEmpty(locationsToMerge)) {
				final XmlBeanDefinitionReader reader = new XmlBeanDefinitionReader(
						context);
				reader.loadBeanDefinitions(locationsToMerge);
			}
			doCustomizeContext(context);
		}
	}
}
