package fr.ixneria.jk.soclebatch.spring.limiter;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * RateLimitConfig
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface RateLimitConfig
{
	/**
	 * rate
	 * @return A {@code String} representing a {@code RateLimit} configuration value.
	 */
	String rate();

	/**
	 * key
	 * @return A {@code String} representing a {@code RateLimit} configuration key value. Collisions <strong>will happen</strong> if the same key is reused across different classes !
	 */
	String key() default "";
}
