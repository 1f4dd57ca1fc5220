package fr.ixneria.jk.soclebatch.test;

import org.junit.Assert;
import org.junit.Test;
import org.mockito.Mockito;
import org.springframework.batch.item.ItemProcessor;

/**
 * Un mock dont la reponse par defaut est un BouchonAnswer (mockito ou springockito) delegue chaque
 * appel a la methode de meme signature du bouchon.
 */
public class BouchonAnswerTest {

	/**
	 * Bouchon : meme signature que {@link ItemProcessor#process(Object)}, sans l'implementer.
	 */
	public static class Bouchon {
		public Object process(final Object pItem) {
			return "bouchon:" + pItem;
		}
	}

	@Test
	@SuppressWarnings("unchecked")
	public void testDelegationAuBouchon() throws Exception {
		final ItemProcessor<Object, Object> mockito = Mockito.mock(ItemProcessor.class,
				new fr.ixneria.jk.soclebatch.test.mockito.answers.BouchonAnswer<Object>(new Bouchon()));
		final ItemProcessor<Object, Object> springockito = Mockito.mock(ItemProcessor.class,
				new fr.ixneria.jk.soclebatch.test.springockito.answers.BouchonAnswer<Object>(new Bouchon()));
		Assert.assertEquals("bouchon:a", mockito.process("a"));
		Assert.assertEquals("bouchon:b", springockito.process("b"));
	}
}
