package fr.ixneria.jk.soclebatch.test.context.support.contextloader;

import java.lang.reflect.Method;

import org.kubek2k.springockito.annotations.SpringockitoContextLoader;
import org.springframework.context.support.GenericApplicationContext;
import org.springframework.test.context.ContextConfigurationAttributes;
import org.springframework.test.context.SmartContextLoader;
import org.springframework.util.ReflectionUtils;

/**
 * Delegue sur une liste de {@link SmartContextLoader}.
 */
public class SkSmartContextLoaderDecorator extends
		AbstractSkDelegatingSmartContextLoader {

	private transient SmartContextLoader decorateContextLoader = null;

	private transient SmartContextLoader customContextLoader;

	/**
	 * Constructeur par defaut.
	 */
	public SkSmartContextLoaderDecorator() {
		// Each call wraps the previous chain. processContextConfiguration then runs default
		// location, Springockito, test class, trace, then DB; the XML of the test class is read
		// before Springockito registers its mocks, which thus replace the XML beans.
		decorate(new SkDBContextLoader());
		decorate(new SkTraceSmartContextLoader());
		decorate(new SkTestClassConfigurationSmartContextLoader());
		decorate(new SpringockitoContextLoader());
		decorate(new SkDefaultLocationSmartContextLoader());
	}

	/**
	 * Constructeur de decoration.
	 * 
	 * @param customLoader
	 *            le chargeur du context a decorer
	 * @param decoratedLoader
	 *            le decorateur
	 */
	public SkSmartContextLoaderDecorator(
			final SmartContextLoader customLoader,
			final SmartContextLoader decoratedLoader) {
		this.customContextLoader = customLoader;
		this.decorateContextLoader = decoratedLoader;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * <p>
	 * Delegue le traitement au {@link SmartContextLoader} courant puis au
	 * {@link SmartContextLoader} decore.
	 */
	@Override
	public void processContextConfiguration(
			final ContextConfigurationAttributes configAttributes) {
		this.customContextLoader.processContextConfiguration(configAttributes);
		if (this.decorateContextLoader != null) {
			this.decorateContextLoader
					.processContextConfiguration(configAttributes);
		}
		super.processContextConfiguration(configAttributes);
	}

	private void decorate(final SmartContextLoader smartContextLoader) {
		if (this.customContextLoader == null) {
			this.customContextLoader = smartContextLoader;
		} else {
			// The current pair moves into a nested decorator, so the newest loader is always
			// outermost.
			this.decorateContextLoader = new SkSmartContextLoaderDecorator(
					this.customContextLoader, this.decorateContextLoader);
			this.customContextLoader = smartContextLoader;
		}
	}

	@Override
	public void doCustomizeContext(final GenericApplicationContext context) {
		// Customization runs in reverse order: DB definitions first, the default-location loader
		// last.
		if (this.decorateContextLoader != null) {
			customizeContextWithLoader(this.decorateContextLoader, context);

		}
		customizeContextWithLoader(this.customContextLoader, context);
	}

	/**
	 * Customiser le context.
	 * 
	 * @param loader
	 *            smart context loader
	 * @param context
	 *            le context a cutomiser
	 */
	private void customizeContextWithLoader(final SmartContextLoader loader,
			final GenericApplicationContext context) {
		// Nested decorators match this test too, which makes the customization walk the whole
		// chain.
		if (loader instanceof AbstractSkDelegatingSmartContextLoader) {
			((AbstractSkDelegatingSmartContextLoader) loader)
					.doCustomizeContext(context);
		}
		if (loader instanceof SpringockitoContextLoader) {
			final Method customize = ReflectionUtils.findMethod(SpringockitoContextLoader.class, "customizeContext",
					GenericApplicationContext.class);
			ReflectionUtils.makeAccessible(customize);
			ReflectionUtils.invokeMethod(customize, loader, context);
		}
		// Nous n'avons pas besoin de gerer les autres context loader

	}
}
