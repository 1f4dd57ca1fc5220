/*
 * Checks that the cluster JMS partitioner turns member-prefixed JNDI bindings of one queue into
 * one consumer partition each, using a JVM-wide JNDI tree from spring-test. The test first runs a
 * standalone partitioner instance on another queue, then runs the context's job twice. Each run
 * must partition the same two members of queueA exactly once, whatever the earlier instance or run
 * found.
 */
package fr.ixneria.jk.soclebatch.spring;

import static fr.ixneria.jk.soclebatch.spring.BatchTestSupport.context;
import static fr.ixneria.jk.soclebatch.spring.BatchTestSupport.run;
import static org.junit.Assert.assertEquals;

import fr.ixneria.jk.soclebatch.spring.BatchTestSupport.Recorder;
import fr.ixneria.jk.soclebatch.spring.partitioner.SkJndiClusterJmsPartitioner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.springframework.batch.core.BatchStatus;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.JobParametersBuilder;
import org.springframework.context.support.GenericXmlApplicationContext;
import org.springframework.jndi.JndiTemplate;
import org.springframework.mock.jndi.SimpleNamingContextBuilder;

/**
 * {@link SkJndiClusterJmsPartitioner} sur un arbre JNDI de spring-test (jms-job.xml).
 */
public class JmsPartitionJobTest {

	@Test
	public void oneConsumerPartitionPerClusterMemberOfTheQueue() throws Exception {
		// Installs an empty context as the JVM's initial JNDI context for every new
		// InitialContext, which is why the finally block must deactivate it.
		final SimpleNamingContextBuilder jndi = SimpleNamingContextBuilder.emptyActivatedContextBuilder();
		try {
			// Of these five names, the expected records keep only ms1@/jms/queueA and
			// ms2@/jms/queueA; queueB, the sub-context queue and the unprefixed queueA give no
			// partition to jmsJob.
			jndi.bind("ms1@/jms/queueA", "membre 1 de A");
			jndi.bind("ms1@/jms/queueB", "membre 1 de B");
			jndi.bind("ms1@/jms/sub/queueC", "file d'un sous-contexte");
			jndi.bind("ms2@/jms/queueA", "membre 2 de A");
			jndi.bind("jms/queueA", "file distribuee A, hors membre");

			// beforeJob is called before partition, the same order the job would use; with queue
			// jms/queueB the only match is ms1@/jms/queueB, hence one partition.
			final SkJndiClusterJmsPartitioner other = new SkJndiClusterJmsPartitioner();
			other.setJndiTemplate(new JndiTemplate());
			other.setRoot("");
			other.setQueueJndiName("jms/queueB");
			other.beforeJob(new JobExecution(0L));
			// les files trouvees par une autre instance restent a elle
			assertEquals(1, other.partition(1).size());

			try (GenericXmlApplicationContext ctx = context("jms-job.xml")) {
				// une seconde execution dans la meme JVM partitionne les memes files, une fois chacune
				for (long attempt = 1; attempt <= 2; attempt++) {
					// RECORDS is static and shared by both attempts, so it is cleared to check
					// each run on its own.
					Recorder.RECORDS.clear();
					// A different "run" value makes a new job instance each time; reusing the
					// parameters of a completed instance would be refused by Spring Batch.
					final JobExecution execution = run(ctx, "jmsJob", new JobParametersBuilder().addLong("run", attempt).toJobParameters());
					assertEquals(BatchStatus.COMPLETED, execution.getStatus());
					// Sorted copy, because the two partitions may record in any order.
					final List<String> records = new ArrayList<String>(Recorder.RECORDS);
					Collections.sort(records);
					assertEquals(Arrays.asList("consume:partition0 {jmsQueue=ms1@/jms/queueA}", "consume:partition1 {jmsQueue=ms2@/jms/queueA}"),
							records);
				}
			}
		} finally {
			jndi.deactivate();
		}
	}
}
