package fr.ixneria.jk.socle.traceur.impl;

import static org.junit.Assert.assertEquals;

import fr.ixneria.jk.socle.message.TraceUnitaire;
import fr.ixneria.jk.socle.reponse.CodeLibelle;

import java.io.StringWriter;

import org.junit.Test;
import org.slf4j.LoggerFactory;

/**
 * Branche 114 de {@link TraceurImpl} : configuration au tag hors de la liste autorisée
 * (ressources trguh/tag_invalide, dans une JVM à part).
 */
public class TraceurImplTagInvalideTest {

	/** Tag non conforme : erreur 114 retournée, rien d'écrit, même pour une trace complète. */
	@Test
	public void tagHorsListeRetourne114() {
		final TraceurImpl traceur = TraceurImplTest.traceurConfigurePar("trguh/tag_invalide/");
		final StringWriter sortie = TraceurImplTest.brancherSortie();

		final CodeLibelle retour = traceur.trace(LoggerFactory.getLogger(TraceurImplTest.NOM_LOGGER),
				new TraceUnitaire("TACHE"));

		assertEquals("Erreur_caster_114", retour.getCode());
		assertEquals("", sortie.toString());
	}
}
