package fr.ixneria.jk.soclebatch.test.junit;

import java.lang.reflect.Method;

import org.kubek2k.springockito.annotations.SpringockitoContextLoader;
import org.springframework.context.support.GenericApplicationContext;
import org.springframework.test.context.ContextConfigurationAttributes;
import org.springframework.test.context.SmartContextLoader;
import org.springframework.util.ReflectionUtils;

/**
 * Decorateur du SmartContextLoader de SpringIoC qui permet de rajouter sa
 * propre logique
 * 
 * 
 */
public class SkSmartContextLoaderDecorator extends AbstractSkDelegatingSmartContextLoader {

	private transient SmartContextLoader decorateContextLoader = null;
	private transient SmartContextLoader customContextLoader;

	/**
	 * Each decorate call nests the previous pair in a new decorator. The result is custom =
	 * SkDefaultLocationSmartContextLoader and decorate = a chain of Springockito,
	 * SkTestClassConfiguration and SkTrace loaders. Configuration is processed in that order, while
	 * customization runs in reverse, SkTrace first: the mocks replace the XML beans of the test class.
	 */
	public SkSmartContextLoaderDecorator() {
		decorate(new SkTraceSmartContextLoader());
		decorate(new SkTestClassConfigurationSmartContextLoader());
		decorate(new SpringockitoContextLoader());
		decorate(new SkDefaultLocationSmartContextLoader());
	}

	/**
	 * 
	 * @param pCustomContextLoader
	 *            logique propre du type delegue
	 * @param pDecorateContextLoader
	 *            logique personnalisée du type delegue decore
	 */
	public SkSmartContextLoaderDecorator(final SmartContextLoader pCustomContextLoader, final SmartContextLoader pDecorateContextLoader) {
		this.customContextLoader = pCustomContextLoader;
		this.decorateContextLoader = pDecorateContextLoader;
	}

	/**
	 * Phase de traitement des annotation de configuration
	 */
	@Override
	public void processContextConfiguration(final ContextConfigurationAttributes configAttributes) {
		// The custom loader must be non-null. It runs before the decorated chain, which runs
		// before this instance's own processing.
		this.customContextLoader.processContextConfiguration(configAttributes);

		if (this.decorateContextLoader != null) {
			this.decorateContextLoader.processContextConfiguration(configAttributes);
		}
		super.processContextConfiguration(configAttributes);
	}

	/**
	 * 
	 * @param pCustomSmartContextLoader
	 *            delegate à ajouter
	 */
	private void decorate(final SmartContextLoader pCustomSmartContextLoader) {
		if (this.customContextLoader == null) {
			this.customContextLoader = pCustomSmartContextLoader;
		} else {
			decorateContextLoader = new SkSmartContextLoaderDecorator(customContextLoader, decorateContextLoader);
			customContextLoader = pCustomSmartContextLoader;
		}
	}

	/**
	 * Launch business logic in order to customize context
	 * 
	 * @param context
	 *            : context
	 */
	@Override
	public void doCustomizeContext(final GenericApplicationContext context) {
		// The decorated chain customizes first, so loaders added earlier act before the ones added
		// later.
		if (this.decorateContextLoader != null) {
			customizeContextWithLoader(decorateContextLoader, context);
		}
		customizeContextWithLoader(customContextLoader, context);
	}

	/**
	 * Loaders of any other type are silently skipped.
	 */
	private void customizeContextWithLoader(final SmartContextLoader loader, final GenericApplicationContext context) {
		if (loader instanceof AbstractSkDelegatingSmartContextLoader) {
			((AbstractSkDelegatingSmartContextLoader) loader).doCustomizeContext(context);
		}
		if (loader instanceof SpringockitoContextLoader) {
			final Method customize = ReflectionUtils.findMethod(SpringockitoContextLoader.class, "customizeContext",
					GenericApplicationContext.class);
			ReflectionUtils.makeAccessible(customize);
			ReflectionUtils.invokeMethod(customize, loader, context);
		}
	}

}
