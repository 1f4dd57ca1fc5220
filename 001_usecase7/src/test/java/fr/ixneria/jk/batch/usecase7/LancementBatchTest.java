package fr.ixneria.jk.batch.usecase7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.springframework.batch.core.launch.support.CommandLineJobRunner;
import org.springframework.batch.core.launch.support.SystemExiter;
import org.springframework.core.io.ClassPathResource;
import org.springframework.jdbc.datasource.DriverManagerDataSource;
import org.springframework.jdbc.datasource.init.ResourceDatabasePopulator;

/**
 * Lance le batch comme la ligne de commande du README : CommandLineJobRunner, contexte de lancement et nom du job.
 */
public class LancementBatchTest {

	private static final String URL = "jdbc:h2:mem:lancement;DB_CLOSE_DELAY=-1";

	private static final File SORTIE = new File("target/lancement/beneficiaires.xml");

	/** Code de sortie rendu par le lanceur. */
	private int codeSortie = -1;

	/** Les lignes chargees deviennent des beneficiaires du fichier XML, sans date de naissance inventee ; au-dela de la limite de rejets, le code de sortie n'est plus 0. */
	@Test
	public void lancementEcritLesBeneficiaires() throws Exception {
		System.setProperty("usecase7.jdbc.url", URL);
		System.setProperty("usecase7.output.file", SORTIE.toURI().toString());
		charger("fr/ixneria/jk/batch/usecase7/sql/createBusiness-h2.sql", "lancement/beneficiaires.sql");

		assertEquals(0, lancer());
		final String xml = new String(Files.readAllBytes(SORTIE.toPath()), StandardCharsets.UTF_8);
		assertEquals(3, xml.split("<beneficiaire>", -1).length - 1);
		assertTrue(xml, xml.matches("(?s).*<nom>Dupont</nom>.*<rang>2</rang>.*<nbContrats>2</nbContrats>.*"
				+ "<nom>Martin</nom>.*<rang>2</rang>.*<nbContrats>1</nbContrats>.*"
				+ "<matricule>1700175000006</matricule>\\s*<rang>2</rang>.*"));
		assertTrue(xml, !xml.contains("Futur") && xml.trim().endsWith("</beneficiaires>"));

		charger("lancement/troisRejets.sql");
		assertEquals(1, lancer("essai(long)=2"));
	}

	private void charger(final String... pScripts) {
		final ResourceDatabasePopulator populator = new ResourceDatabasePopulator();
		for (final String script : pScripts) {
			populator.addScript(new ClassPathResource(script));
		}
		populator.execute(new DriverManagerDataSource(URL, "sa", ""));
	}

	private int lancer(final String... pParametres) throws Exception {
		CommandLineJobRunner.presetSystemExiter(new SystemExiter() {
			@Override
			public void exit(final int pStatus) {
				codeSortie = pStatus;
			}
		});
		final String[] arguments = new String[2 + pParametres.length];
		arguments[0] = "fr/ixneria/jk/batch/usecase7/launch-context.xml";
		arguments[1] = "usecase7Job";
		System.arraycopy(pParametres, 0, arguments, 2, pParametres.length);
		// Le lanceur lit aussi des parametres sur l'entree standard : elle est vide, comme en ligne de commande.
		final InputStream entree = System.in;
		System.setIn(new ByteArrayInputStream(new byte[0]));
		try {
			CommandLineJobRunner.main(arguments);
		} finally {
			System.setIn(entree);
		}
		return codeSortie;
	}
}
