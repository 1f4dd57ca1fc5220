package fr.ixneria.jk.socle.traceur.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import fr.ixneria.jk.socle.message.Acteur;
import fr.ixneria.jk.socle.message.CodeTypeActeur;
import fr.ixneria.jk.socle.message.TraceUnitaire;
import fr.ixneria.jk.socle.reponse.CodeLibelle;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StringWriter;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Level;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.WriterAppender;
import org.junit.Before;
import org.junit.Test;
import org.slf4j.LoggerFactory;

/**
 * Tests de {@link TraceurImpl} avec la configuration TRAC/H des ressources de test
 * (application SOCLE, tag CASTERAPPTAG, environnement TEST, version 1.0).
 */
public class TraceurImplTest {

	/** Nom du logger qui reçoit les traces. */
	static final String NOM_LOGGER = "test.trguh";

	/** Sortie du logger, une ligne "niveau message" par évènement. */
	private StringWriter sortie;

	/**
	 * Branche une sortie en mémoire sur le logger des traces, tous niveaux.
	 *
	 * @return la sortie
	 */
	static StringWriter brancherSortie() {
		final StringWriter sortie = new StringWriter();
		final org.apache.log4j.Logger logger = org.apache.log4j.Logger.getLogger(NOM_LOGGER);
		logger.removeAllAppenders();
		logger.setAdditivity(false);
		logger.setLevel(Level.ALL);
		logger.addAppender(new WriterAppender(new PatternLayout("%p %m%n"), sortie));
		return sortie;
	}

	/**
	 * Crée le singleton avec la configuration d'un répertoire des ressources de test. Le singleton
	 * ne lit sa configuration qu'une fois par JVM : surefire lance une JVM par classe de test.
	 *
	 * @param pRepertoire répertoire des fichiers context_trgu_h et version_trgu_h
	 * @return le traceur
	 */
	static TraceurImpl traceurConfigurePar(final String pRepertoire) {
		final Thread thread = Thread.currentThread();
		final ClassLoader origine = thread.getContextClassLoader();
		thread.setContextClassLoader(new URLClassLoader(new URL[] { origine.getResource(pRepertoire) }, null));
		try {
			return TraceurImpl.getInstance();
		} finally {
			thread.setContextClassLoader(origine);
		}
	}

	/** Branche la sortie. */
	@Before
	public void setUp() {
		sortie = brancherSortie();
	}

	/**
	 * Trace la trace unitaire sur le logger des tests.
	 */
	private CodeLibelle tracer(final TraceUnitaire pTrace) {
		return TraceurImpl.getInstance().trace(LoggerFactory.getLogger(NOM_LOGGER), pTrace);
	}

	/**
	 * Vérifie que la sortie est une seule ligne INFO de 52 champs et la découpe.
	 */
	private String[] champsDeLaTrace() {
		final String[] lignes = sortie.toString().split("\\R");
		assertEquals(1, lignes.length);
		assertTrue(lignes[0], lignes[0].startsWith("INFO "));
		final String[] champs = lignes[0].substring("INFO ".length()).split("\\|", -1);
		assertEquals(52, champs.length);
		return champs;
	}

	/** Une trace valide est écrite en INFO sur une ligne de 52 champs, sans accents. */
	@Test
	public void traceValideEcriteEnUneLigne() {
		final TraceUnitaire trace = new TraceUnitaire("Tâche", "PROC1", "Création", null, "CPAM75", "01",
				"Entité", "OBJ1", "Créé");
		trace.addIdCorrelationAtIndex("CORR1", 0);
		trace.addChampsLibreAtIndex("libre", 0);

		final CodeLibelle retour = tracer(trace);

		assertEquals("00", retour.getCode());
		assertEquals("OK", retour.getLibelle());
		final String[] champs = champsDeLaTrace();
		assertEquals("CASTERTAG CASTERAPPTAG TEST", champs[0]);
		assertTrue(champs[1], champs[1].matches("\\d{4}/\\d{2}/\\d{2} :\\d{2}\\.\\d{2}\\.\\d{2}\\.\\d{3}"));
		// composant, type, version, tâche, processus, opération, acteur (2), caisse, régime,
		// entité, objet, état, première corrélation
		assertEquals(Arrays.asList("SOCLE", "TRACE", "1.0", "Tache", "PROC1", "Creation", "", "", "CPAM75", "01",
				"Entite", "OBJ1", "Cree", "CORR1"), Arrays.asList(champs).subList(2, 16));
		assertEquals("libre", champs[25]);
		// le dernier champ libre reprend l'environnement
		assertEquals("TEST", champs[51]);
	}

	/** Code tâche blanc : rien en INFO, erreur 110 retournée et écrite en ERROR. */
	@Test
	public void codeTacheBlancRetourne110() {
		final CodeLibelle retour = tracer(new TraceUnitaire(" "));

		assertEquals("Erreur_caster_110", retour.getCode());
		assertFalse(sortie.toString(), sortie.toString().contains("INFO "));
		assertTrue(sortie.toString(), sortie.toString().endsWith("ERROR " + retour + System.lineSeparator()));
	}

	/** Nettoyage des champs : '|' remplacé par un blanc, blancs vidés, 255 caractères au plus, acteur sur deux colonnes. */
	@Test
	public void champsNettoyes() {
		final Acteur acteur = new Acteur();
		acteur.setIdActeur("12|34");
		acteur.setCodeTypeActeur(CodeTypeActeur.AS.getValeur());
		final TraceUnitaire trace = new TraceUnitaire("TACHE", "a|b", "  ", acteur, null, "",
				StringUtils.repeat("x", 300), "OBJ", "ETAT");
		trace.addIdCorrelationAtIndex("c|d", 9);
		trace.addChampsLibreAtIndex(" ", 0);

		tracer(trace);

		final String[] champs = champsDeLaTrace();
		assertEquals(Arrays.asList("TACHE", "a b", "", "12 34", "AS", "", ""), Arrays.asList(champs).subList(5, 12));
		assertEquals(StringUtils.repeat("x", 255), champs[12]);
		assertEquals("c d", champs[24]);
		assertEquals("", champs[25]);
	}

	/** Une trace serialisee puis relue garde son acteur, ses identifiants de correlation et ses champs libres. */
	@Test
	public void traceRelueApresSerialisation() throws Exception {
		final Acteur acteur = new Acteur();
		acteur.setIdActeur("A1");
		final TraceUnitaire trace = new TraceUnitaire("TACHE", "PROC1", "OP", acteur, null, null, null, null, null);
		trace.addIdCorrelationAtIndex("CORR1", 0);
		trace.addChampsLibreAtIndex("libre", 0);
		final ByteArrayOutputStream octets = new ByteArrayOutputStream();
		try (ObjectOutputStream sortieObjet = new ObjectOutputStream(octets)) {
			sortieObjet.writeObject(trace);
		}

		tracer((TraceUnitaire) new ObjectInputStream(new ByteArrayInputStream(octets.toByteArray())).readObject());

		final String[] champs = champsDeLaTrace();
		assertEquals("A1", champs[8]);
		assertEquals("CORR1", champs[15]);
		assertEquals("libre", champs[25]);
	}
}
