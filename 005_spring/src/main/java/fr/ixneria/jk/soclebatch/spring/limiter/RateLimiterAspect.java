package fr.ixneria.jk.soclebatch.spring.limiter;

import com.google.common.util.concurrent.RateLimiter;

import fr.ixneria.jk.soclebatch.spring.limiter.exception.MissingConfigAnnotationException;
import fr.ixneria.jk.soclebatch.spring.limiter.exception.MissingPropertyException;

import java.io.InputStream;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.junit.Assert;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.core.io.Resource;

/**
 * RateLimiterAspect
 */
@Aspect
public class RateLimiterAspect implements InitializingBean
{
	private static final Logger LOGGER = LoggerFactory.getLogger(RateLimiterAspect.class);

	private static final String DISABLE_VALUE = "off";

	private final ConcurrentHashMap<String, RateLimiterWrapper> clazzLimiters = new ConcurrentHashMap<String, RateLimiterWrapper>();

	private Resource resource;

	private Properties properties;

	private String deactivationKey;

	private Boolean disabled = false;

	public void setResource(final Resource resource)
	{
		this.resource = resource;
	}

	public void setDeactivationKey(final String deactivationKey)
	{
		this.deactivationKey = deactivationKey;
	}

	private Boolean isDisabled(final String value)
	{
		return DISABLE_VALUE.equalsIgnoreCase(value);
	}

	/**
	 * Runs before every method annotated with RateLimit. The class found by getType must carry
	 * RateLimitConfig, or an exception is thrown.
	 */
	@Before("@annotation(fr.ixneria.jk.soclebatch.spring.limiter.RateLimit)")
	public void rateLimit(final JoinPoint pJoinPoint)
	{
		// Global switch, read once in afterPropertiesSet from the deactivation key.
		if (disabled)
		{
			// Should be disabled
			return;
		}
		final Class<?> clazz = getType(pJoinPoint);
		final RateLimitConfig classRateLimit = clazz.getAnnotation(RateLimitConfig.class);
		if (classRateLimit == null)
		{
			// Programming error: this is not supposed to happen as long as the correct tag is set.
			throw new MissingConfigAnnotationException(clazz);
		}
		final String key = getKey(clazz, classRateLimit);
		// Unlocked check for the common case. createRateLimiter checks again under the lock, so
		// only one limiter is ever built per key.
		if (!this.clazzLimiters.containsKey(key))
		{
			createRateLimiter(key, classRateLimit);
		}

		// A null limiter means the rate property for this key is "off", and the call goes through
		// without waiting.
		final RateLimiter rateLimiter = clazzLimiters.get(key).getRateLimiter();
		if (rateLimiter != null)
		{
			LOGGER.debug("Acquire '" + key + "' rateLimiter.");
			rateLimiter.acquire();
		}
	}

	private synchronized void createRateLimiter(final String key, final RateLimitConfig config)
	{
		if (this.clazzLimiters.containsKey(key))
		{
			// Already done, and we are inside a synchronized block !
			return;
		}
		RateLimiter rateLimiter = null;
		final String propertyKey = config.rate();
		final String propertyValue = this.properties.getProperty(propertyKey);
		if (propertyValue == null)
		{
			// Programming error, property not found or not set
			throw new MissingPropertyException(propertyKey, resource);
		}
		if (isDisabled(propertyValue))
		{
			// No limiting needed
		}
		else
		{
			// The value is a whole number of permits per second, e.g. "5" allows five calls per
			// second for every class sharing the key. A non-numeric value throws
			// NumberFormatException on the first call.
			rateLimiter = RateLimiter.create(Integer.parseInt(propertyValue));
		}
		this.clazzLimiters.putIfAbsent(key, new RateLimiterWrapper(rateLimiter));
	}

	/**
	 * getKey
	 * @param pClass : annotated class for which we get the config
	 * @param pClassRateLimit : config annotation
	 * @return A {@code String} representing the rate limiter key. Uses the class name as default.
	 */
	private static String getKey(final Class<?> pClass, final RateLimitConfig pClassRateLimit)
	{
		// An empty key falls back to the class name, so classes only share a limiter when they
		// name the same key.
		String key = pClassRateLimit.key();
		if (key.isEmpty())
		{
			key = pClass.getName();
		}
		return key;
	}

	/**
	 * getType
	 * 
	 * @param pJoinPoint jointpoin
	 * @return A {@code Class<?>} object of the class being proxied.
	 */
	private static Class<?> getType(final JoinPoint pJoinPoint)
	{
		Class<?> clazz = pJoinPoint.getSourceLocation().getWithinType();
		if (clazz == null)
		{
			clazz = pJoinPoint.getSignature().getDeclaringType();
		}
		return clazz;
	}

	/**
	 * {@inheritDoc}
     */
    @Override
	public void afterPropertiesSet() throws Exception
	{
		Assert.assertNotNull("La propriete 'resource' ne peut pas etre vide", resource);

		properties = new Properties();
		// Properties are read once; later edits to the resource are not seen. Limiters are also
		// built lazily from them and kept for the life of the aspect.
		try (InputStream lInputStream = resource.getInputStream())
		{
			properties.load(lInputStream);
		}

		if (deactivationKey != null)
		{
			final String value = properties.getProperty(deactivationKey);
			if (value != null)
			{
				disabled = isDisabled(value);
			}
		}
	}
}
