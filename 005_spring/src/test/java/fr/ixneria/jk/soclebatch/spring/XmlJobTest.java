/*
 * Checks that an ISO-8859-1 XML file is read fragment by fragment with its accents intact. The
 * fragments are written back as indented UTF-8 XML. A second job checks that a restart resumes
 * after the last committed fragment. The Noms writer keeps every written name in a static list
 * shared across runs, and the final content of that list proves where reading resumed.
 */
package fr.ixneria.jk.soclebatch.spring;

import static fr.ixneria.jk.soclebatch.spring.BatchTestSupport.context;
import static fr.ixneria.jk.soclebatch.spring.BatchTestSupport.run;
import static org.junit.Assert.assertEquals;

import fr.ixneria.jk.soclebatch.spring.item.reader.EncodingStaxEventItemReader;
import fr.ixneria.jk.soclebatch.spring.item.writer.IndentingStaxEventItemWriter;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.batch.core.BatchStatus;
import org.springframework.batch.core.JobParameters;
import org.springframework.batch.core.JobParametersBuilder;
import org.springframework.batch.item.ItemWriter;
import org.springframework.context.support.GenericXmlApplicationContext;

/**
 * Copie d'un fichier XML ISO-8859-1 par {@link EncodingStaxEventItemReader} vers {@link IndentingStaxEventItemWriter} (xml-job.xml).
 */
public class XmlJobTest {

	/** Fragment lu et ecrit. */
	@XmlRootElement(name = "personne")
	public static class Personne {
		/** nom accentue. */
		public String nom;
	}

	/** Writer gardant les noms ecrits, en echec une fois apres le premier chunk. */
	public static class Noms implements ItemWriter<Personne> {
		/** noms ecrits. */
		static final List<String> ECRITS = new ArrayList<String>();

		@Override
		public void write(final List<? extends Personne> pItems) {
			// Fails once, when the first two names are in the list: "reprise" is added before
			// throwing so later calls pass. Trace: Hélène and Noël are written, the next call adds
			// "reprise" and fails, and the restart writes François.
			if (ECRITS.size() == 2 && !ECRITS.contains("reprise")) {
				ECRITS.add("reprise");
				throw new IllegalStateException("echec voulu");
			}
			for (final Personne personne : pItems) {
				ECRITS.add(personne.nom);
			}
		}
	}

	/** dossier de sortie. */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void latin1FragmentsAreReadWithTheirAccentsAndWrittenIndented() throws Exception {
		// The output file is in the rule's temporary folder, passed to the job as a URI string in
		// the "output" parameter.
		final File output = new File(folder.getRoot(), "personnes.xml");
		try (GenericXmlApplicationContext ctx = context("xml-job.xml")) {
			assertEquals(BatchStatus.COMPLETED,
					run(ctx, "xmlJob", new JobParametersBuilder().addString("output", output.toURI().toString()).toJobParameters()).getStatus());
		}
		// Expects a UTF-8 declaration, two spaces of indentation per level and the platform line
		// separator; the bytes are decoded as UTF-8 to compare the accents.
		assertEquals(String.join(System.lineSeparator(), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>", "<personnes>",
				"  <personne>", "    <nom>H\u00e9l\u00e8ne</nom>", "  </personne>",
				"  <personne>", "    <nom>No\u00ebl</nom>", "  </personne>",
				"  <personne>", "    <nom>Fran\u00e7ois</nom>", "  </personne>", "</personnes>"),
				new String(Files.readAllBytes(output.toPath()), StandardCharsets.UTF_8));
	}

	@Test
	public void aRestartReadsOnFromTheLastCommittedFragment() throws Exception {
		try (GenericXmlApplicationContext ctx = context("xml-job.xml")) {
			// The same parameters make the second launch a restart of the failed instance.
			assertEquals(BatchStatus.FAILED, run(ctx, "repriseJob", new JobParameters()).getStatus());
			assertEquals(BatchStatus.COMPLETED, run(ctx, "repriseJob", new JobParameters()).getStatus());
		}
		// No name is written twice: the restart resumes at François instead of rereading the
		// fragments already committed.
		assertEquals(Arrays.asList("H\u00e9l\u00e8ne", "No\u00ebl", "reprise", "Fran\u00e7ois"), Noms.ECRITS);
	}
}
