/*
 * Holds a possibly null RateLimiter, so a limit set to off can still be stored in a
 * ConcurrentHashMap, which rejects null values.
 */
package fr.ixneria.jk.soclebatch.spring.limiter;

import com.google.common.util.concurrent.RateLimiter;

class RateLimiterWrapper
{
	final RateLimiter rateLimiter;

	public RateLimiterWrapper(final RateLimiter rateLimiter)
	{
		this.rateLimiter = rateLimiter;
	}

	/**
	 * @return the rateLimiter
	 */
	public RateLimiter getRateLimiter()
	{
		return rateLimiter;
	}

}
