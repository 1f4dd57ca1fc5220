package fr.ixneria.jk.soclebatch.spring;

import static fr.ixneria.jk.soclebatch.spring.BatchTestSupport.context;
import static fr.ixneria.jk.soclebatch.spring.BatchTestSupport.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import fr.ixneria.jk.soclebatch.spring.limiter.RateLimit;
import fr.ixneria.jk.soclebatch.spring.limiter.RateLimitConfig;
import fr.ixneria.jk.soclebatch.spring.limiter.RateLimiterAspect;
import fr.ixneria.jk.soclebatch.spring.limiter.exception.MissingConfigAnnotationException;
import fr.ixneria.jk.soclebatch.spring.limiter.exception.MissingPropertyException;

import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.springframework.batch.core.BatchStatus;
import org.springframework.batch.core.JobParameters;
import org.springframework.batch.item.ItemWriter;
import org.springframework.context.support.GenericXmlApplicationContext;

/**
 * {@link RateLimiterAspect} sur des writers {@link RateLimit} (ratelimit-job.xml, ratelimit.properties).
 */
public class RateLimiterJobTest {

	/** Writer sans annotation de classe. */
	public static class Unconfigured implements ItemWriter<String> {
		@Override
		@RateLimit
		public void write(final List<? extends String> pItems) {
			// appel d'un service externe
		}
	}

	/** Limite a 10 appels/s. */
	@RateLimitConfig(rate = "limiter.limited")
	public static class Limited extends Unconfigured {
	}

	/** Debit "off". */
	@RateLimitConfig(rate = "limiter.free")
	public static class Free extends Unconfigured {
	}

	/** Debit absent du fichier. */
	@RateLimitConfig(rate = "limiter.absent")
	public static class UnknownRate extends Unconfigured {
	}

	/**
	 * @param pCtx contexte
	 * @param pBean writer a appeler
	 */
	@SuppressWarnings("unchecked")
	private static void call(final GenericXmlApplicationContext pCtx, final String pBean) throws Exception {
		pCtx.getBean(pBean, ItemWriter.class).write(Collections.singletonList("x"));
	}

	@Test
	public void aRateLimitedWriterIsHeldToItsRate() throws Exception {
		try (GenericXmlApplicationContext ctx = context("ratelimit-job.xml", "on")) {
			final long start = System.nanoTime();
			assertEquals(BatchStatus.COMPLETED, run(ctx, "limitedJob", new JobParameters()).getStatus());
			// 11 ecritures a 10/s : au moins 10 intervalles de 100 ms (le job seul en prend moins de 400)
			final long elapsedMs = (System.nanoTime() - start) / 1000000;
			assertTrue(elapsedMs + " ms", elapsedMs >= 990);
		}
	}

	@Test
	public void offLiftsTheLimitAndAMissingAnnotationOrPropertyIsRefused() throws Exception {
		try (GenericXmlApplicationContext ctx = context("ratelimit-job.xml", "on")) {
			// "off" comme debit : pas de limiteur (un debit non numerique ferait echouer l'appel)
			call(ctx, "free");
			try {
				call(ctx, "unconfigured");
				fail("annotation de classe absente");
			} catch (final MissingConfigAnnotationException exception) {
				assertTrue(exception.getMessage(), exception.getMessage().endsWith("on class 'Unconfigured'"));
			}
			try {
				call(ctx, "unknownRate");
				fail("propriete absente");
			} catch (final MissingPropertyException exception) {
				assertEquals("Property 'limiter.absent' missing in 'ratelimit.properties'", exception.getMessage());
			}
		}
		// "off" comme valeur de la cle de desactivation : le limiteur ne regarde plus rien
		try (GenericXmlApplicationContext ctx = context("ratelimit-job.xml", "off")) {
			call(ctx, "unconfigured");
			call(ctx, "unknownRate");
		}
	}
}
