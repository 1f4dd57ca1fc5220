/*
 * Checks that SimpleJdbcReferentielDsImpl hands load and cherche to the ReferentielDB it is given,
 * using a stub that returns fixed values and records the arguments it receives.
 */
package fr.ixneria.jk.soclebatch.core.iad.jdbc.ds.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import fr.ixneria.jk.soclebatch.core.iad.jdbc.db.ReferentielDB;

/**
 * Tests de {@link SimpleJdbcReferentielDsImpl}.
 */
public class SimpleJdbcReferentielDsImplTest {

	/**
	 * Job : load et cherche passent la main au ReferentielDB fourni, arguments compris.
	 * @throws Exception en cas d'erreur
	 */
	@Test
	public void delegueAuReferentielDB() throws Exception {
		// Kept as one instance so that assertSame can show load returns the stub's own list
		// object.
		final List<String> tous = Arrays.asList("a", "b");
		// A one-slot array lets the anonymous stub store its arguments, since a captured local
		// variable must stay effectively final.
		final Object[][] recus = new Object[1][];
		final SimpleJdbcReferentielDsImpl<String> ds = new SimpleJdbcReferentielDsImpl<String>();
		ds.setReferentielDB(new ReferentielDB<String>() {
			public List<String> listAll() {
				return tous;
			}

			public String findWithPrimaryKey(final Object... pArgs) {
				recus[0] = pArgs;
				return "trouve";
			}
		});

		assertSame(tous, ds.load());
		assertEquals("trouve", ds.cherche("cle", Integer.valueOf(2)));
		// Both arguments reach findWithPrimaryKey as one array, in call order: {"cle", 2}.
		assertArrayEquals(new Object[] {"cle", Integer.valueOf(2)}, recus[0]);
	}
}
