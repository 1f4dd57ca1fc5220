package fr.ixneria.jk.socle.traceur.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import fr.ixneria.jk.socle.message.TraceUnitaire;
import fr.ixneria.jk.socle.reponse.CodeLibelle;

import java.io.StringWriter;

import org.junit.Test;
import org.slf4j.LoggerFactory;

/**
 * Branche 112 de {@link TraceurImpl} : configuration sans trguh.code.application
 * (ressources trguh/sans_code_application, dans une JVM à part).
 */
public class TraceurImplSansCodeApplicationTest {

	/** Code application absent : rien en INFO, erreur 112 retournée et écrite en ERROR. */
	@Test
	public void codeApplicationAbsentRetourne112() {
		final TraceurImpl traceur = TraceurImplTest.traceurConfigurePar("trguh/sans_code_application/");
		final StringWriter sortie = TraceurImplTest.brancherSortie();

		final CodeLibelle retour = traceur.trace(LoggerFactory.getLogger(TraceurImplTest.NOM_LOGGER),
				new TraceUnitaire("TACHE"));

		assertEquals("Erreur_caster_112", retour.getCode());
		assertFalse(sortie.toString(), sortie.toString().contains("INFO "));
		assertTrue(sortie.toString(), sortie.toString().endsWith("ERROR " + retour + System.lineSeparator()));
	}
}
