/*
 * Checks the dynamic-size partitioner both inside jobs and called directly. Inside the jobs, each
 * partition runs its own flow of steps and a restart reruns only the failed part. Called directly,
 * it must give contiguous, disjoint ranges. Every partition context is built from the helper's
 * default context ("mode=test") plus the partition keys. Recorder.RECORDS and Recorder.failOn are
 * static, so the steps of all partitions report into one shared list.
 */
package fr.ixneria.jk.soclebatch.spring;

import static fr.ixneria.jk.soclebatch.spring.BatchTestSupport.context;
import static fr.ixneria.jk.soclebatch.spring.BatchTestSupport.run;
import static org.junit.Assert.assertEquals;

import fr.ixneria.jk.soclebatch.spring.BatchTestSupport.Recorder;
import fr.ixneria.jk.soclebatch.spring.flow.SkFlowPartitionerFlowStep;
import fr.ixneria.jk.soclebatch.spring.partitioner.SkDynamicFlowSizeHelper;
import fr.ixneria.jk.soclebatch.spring.partitioner.SkDynamicFlowSizePartitioner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;
import org.springframework.batch.core.BatchStatus;
import org.springframework.batch.core.JobParameters;
import org.springframework.batch.item.ExecutionContext;
import org.springframework.context.support.GenericXmlApplicationContext;

/**
 * Partitions de {@link SkDynamicFlowSizePartitioner} executees par un {@link SkFlowPartitionerFlowStep} (partition-job.xml).
 */
public class PartitionJobTest {

	/** Flux de taille fixe, avec un parametre par defaut dans chaque contexte. */
	public static class Items implements SkDynamicFlowSizeHelper {

		/** taille du flux. */
		private final int count;

		/** @param pCount taille du flux */
		public Items(final int pCount) {
			count = pCount;
		}

		@Override
		public int count() {
			return count;
		}

		@Override
		public ExecutionContext getDefaultContext() {
			// Copied into each partition, which is why every expected record carries mode=test.
			final ExecutionContext context = new ExecutionContext();
			context.putString("mode", "test");
			return context;
		}
	}

	/**
	 * @param pStep step du flow
	 * @param pId numero de partition
	 * @param pStart debut de plage
	 * @param pEnd fin de plage
	 * @return l'enregistrement attendu du step dans cette partition de 4
	 */
	private static String record(final String pStep, final int pId, final int pStart, final int pEnd) {
		// Builds the recorded text for one step of one partition of the four-partition job; keys
		// must appear in the order written here.
		return pStep + ":worker:partition" + pId + " {mode=test, nbPartitions=4, partition.end=" + pEnd + ", partition.id=" + pId
				+ ", partition.start=" + pStart + ", table=table" + pId + "}";
	}

	@Test
	public void eachPartitionRunsItsOwnFlowStepsAndRestartsFromItsOwnFailure() throws Exception {
		try (GenericXmlApplicationContext ctx = context("partition-job.xml")) {
			// Only partition 3's save step fails; its load step and the other three partitions
			// complete.
			Recorder.failOn = "save:worker:partition3";
			assertEquals(BatchStatus.FAILED, run(ctx, "partitionJob", new JobParameters()).getStatus());
			final List<String> records = new ArrayList<String>(Recorder.RECORDS);
			Collections.sort(records);
			// Ten items over four partitions give ranges 1-2, 3-5, 6-7 and 8-10.
			assertEquals(Arrays.asList(record("load", 1, 1, 2), record("load", 2, 3, 5), record("load", 3, 6, 7), record("load", 4, 8, 10),
					record("save", 1, 1, 2), record("save", 2, 3, 5), record("save", 4, 8, 10)), records);

			// Cleared so the restart's records are checked alone.
			Recorder.RECORDS.clear();
			// Same empty parameters, so this restarts the failed instance: only save for partition
			// 3 runs again, and the completed partitions and its finished load are not repeated.
			assertEquals(BatchStatus.COMPLETED, run(ctx, "partitionJob", new JobParameters()).getStatus());
			assertEquals(Arrays.asList(record("save", 3, 6, 7)), Recorder.RECORDS);
		}
	}

	@Test
	public void aFractionalPartitionSizeGivesExactlyTheGridOfDisjointRanges() throws Exception {
		try (GenericXmlApplicationContext ctx = context("partition-job.xml")) {
			// The expected ends 3, 7 and 11 over three partitions give sizes 3, 4 and 4: the
			// ranges follow one another with no gap or overlap.
			assertEquals(BatchStatus.COMPLETED, run(ctx, "unevenJob", new JobParameters()).getStatus());
			final List<String> records = new ArrayList<String>(Recorder.RECORDS);
			Collections.sort(records);
			assertEquals(Arrays.asList("rows:partition1 {mode=test, nbPartitions=3, partition.end=3, partition.id=1, partition.start=1}",
					"rows:partition2 {mode=test, nbPartitions=3, partition.end=7, partition.id=2, partition.start=4}",
					"rows:partition3 {mode=test, nbPartitions=3, partition.end=11, partition.id=3, partition.start=8}"), records);
		}
	}

	/**
	 * @param pCount taille du flux
	 * @param pGridSize taille de la grille
	 * @return les partitions calculees, "id:debut-fin/nbPartitions" par nom
	 */
	private static String ranges(final int pCount, final int pGridSize) {
		// Built without Spring; only the size helper is set before partition is called.
		final SkDynamicFlowSizePartitioner partitioner = new SkDynamicFlowSizePartitioner();
		partitioner.setFlowSizeHelper(new Items(pCount));
		// The TreeMap orders the partition names, so the string compared below has a fixed order.
		final Map<String, String> ranges = new TreeMap<String, String>();
		for (final Map.Entry<String, ExecutionContext> partition : partitioner.partition(pGridSize).entrySet()) {
			final ExecutionContext context = partition.getValue();
			// Reduces each context to "id:start-end/nbPartitions".
			ranges.put(partition.getKey(), context.getInt("partition.id") + ":" + context.getInt("partition.start") + "-"
					+ context.getInt("partition.end") + "/" + context.getInt("nbPartitions"));
		}
		return ranges.toString();
	}

	@Test
	public void fewerItemsThanTheGridGiveOneItemPerPartition() {
		// Three items with a grid of 4 give three partitions, and nbPartitions reports 3, not 4.
		assertEquals("{partition1=1:1-1/3, partition2=2:2-2/3, partition3=3:3-3/3}", ranges(3, 4));
	}

	@Test
	public void theLastPartitionEndsOnTheLastItem() {
		// Thirteen items over 6: the first five partitions end at 2, 4, 6, 8 and 10, and the last
		// takes the remaining three items to end on 13.
		assertEquals("{partition1=1:1-2/6, partition2=2:3-4/6, partition3=3:5-6/6, partition4=4:7-8/6, partition5=5:9-10/6, "
				+ "partition6=6:11-13/6}", ranges(13, 6));
	}
}
