package fr.ixneria.jk.batch.usecase7.caster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.StringWriter;

import org.apache.log4j.FileAppender;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.WriterAppender;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Teste {@link CasterUtil} avec la configuration TRAC/H et log4j du batch (ressources principales).
 */
public class CasterUtilTest {

	/** Le logger fonctionnel, destiné à Caster. */
	private static final Logger CASTER = Logger.getLogger("fr.ixneria.jk.batch.caster");

	/** Le logger technique de CasterUtil. */
	private static final Logger TECHNIQUE = Logger.getLogger(CasterUtil.class);

	/** Sortie en mémoire du logger fonctionnel. */
	private final StringWriter sortieCaster = new StringWriter();

	/** Sortie en mémoire du logger technique. */
	private final StringWriter sortieTechnique = new StringWriter();

	/** Appender en mémoire du logger fonctionnel. */
	private final WriterAppender appenderCaster = new WriterAppender(new PatternLayout("%p %m%n"), sortieCaster);

	/** Appender en mémoire du logger technique. */
	private final WriterAppender appenderTechnique = new WriterAppender(new PatternLayout("%p %m%n"), sortieTechnique);

	/** Branche les sorties en mémoire. */
	@Before
	public void setUp() {
		CASTER.addAppender(appenderCaster);
		TECHNIQUE.addAppender(appenderTechnique);
	}

	/** Débranche les sorties en mémoire. */
	@After
	public void tearDown() {
		CASTER.removeAppender(appenderCaster);
		TECHNIQUE.removeAppender(appenderTechnique);
	}

	/** Une création réussie donne une ligne TRAC/H dans le fichier caster, à part du journal technique. */
	@Test
	public void logEcritLaTraceCaster() {
		CasterUtil.log(CasterUtil.CODE_CREATION, CasterUtil.ETAT_REUSSITE);

		final String[] lignes = sortieCaster.toString().split("\\R");
		assertEquals(1, lignes.length);
		assertTrue(lignes[0], lignes[0].startsWith("INFO CASTERTAG CASTERTAG DEV|"));
		final String[] champs = lignes[0].split("\\|", -1);
		assertEquals(52, champs.length);
		assertEquals("USECASE7", champs[2]);
		assertEquals("CREATION", champs[5]);
		assertEquals("CREATION de BENEFICIAIRE", champs[7]);
		assertEquals("BENEFICIAIRE", champs[13]);
		assertEquals("REUSSITE", champs[14]);
		assertEquals("", sortieTechnique.toString());
		// La configuration log4j du batch donne au logger fonctionnel son propre fichier.
		assertFalse(CASTER.getAdditivity());
		assertTrue(((FileAppender) CASTER.getAppender("caster")).getFile().endsWith("caster.log"));
	}

	/** Un code tâche absent est signalé sur le logger technique, sans exception ni trace INFO. */
	@Test
	public void erreurDuTraceurSignaleeSurLeLoggerTechnique() {
		CasterUtil.log(null, CasterUtil.ETAT_ECHEC);

		assertTrue(sortieTechnique.toString(), sortieTechnique.toString()
				.startsWith("ERROR Impossible de logger a l aide de Caster, erreur: Erreur_caster_110: "));
		assertFalse(sortieCaster.toString(), sortieCaster.toString().contains("INFO "));
	}
}
