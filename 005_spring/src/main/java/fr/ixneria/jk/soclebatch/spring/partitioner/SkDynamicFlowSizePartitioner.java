package fr.ixneria.jk.soclebatch.spring.partitioner;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.log4j.Logger;
import org.springframework.batch.core.partition.support.Partitioner;
import org.springframework.batch.item.ExecutionContext;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.util.Assert;

/**
 * Partitionneur decoupant un flux de taille dynamique en plages d'indices.
 */
public class SkDynamicFlowSizePartitioner implements Partitioner, InitializingBean {
    /** l'instance du log. */
    private static final Logger LOGGER = Logger.getLogger(SkDynamicFlowSizePartitioner.class);
    
    /*****************************************
     * Constantes
     *****************************************/
    /**
     * L'indice de debut du saut de la partition dans le context d'execution.
     * La valeur qui lui est associee est un int spring-batch
     */
    public static final String PARTITION_START_KEY = "partition.start";
    /**
     * L'indice de fin du saut de la partition dans le context d'execution.
     * La valeur qui lui est associee est un int spring-batch
     */
    public static final String PARTITION_END_KEY = "partition.end";
    /**
     * Le numero de la partition dans le context d'execution.
     * La valeur qui lui est associee est un int spring-batch
     */
    public static final String PARTITION_ID_KEY = "partition.id";
    /**
     * Le prefixe du nom de chaque partition.
     */
    public static final String PARTITION_KEY = "partition";
    
    /**
     * Le nombre de partitions dans une execution factorisee.
     * La valeur qui lui est associee est un int spring-batch
     */
    public static final String PARTITIONS_NB_KEY = "nbPartitions";

    /** Moteur de calcul de la taille du flux. */
    private transient SkDynamicFlowSizeHelper flowSizeHelper;
  
    /** Liste des noms de parametre du context complementaires a initialiser si applicable. */
    private transient List<String> partitionParams;



    @Override
    public Map<String, ExecutionContext> partition(final int pGridSize) {
        // A non-positive grid would make the partition size infinite or negative; Assert.state
        // throws IllegalStateException.
        Assert.state(pGridSize > 0, "Le parametre gridSize est incorrect (" + pGridSize + ").");

        Map<String, ExecutionContext> lRetour = new HashMap<String, ExecutionContext>();

        int inputSize = flowSizeHelper.count();
        BigDecimal lPartitionSize; // taille de chaque partition, eventuellement non entiere
        int lGridSize; // nombre de partitions

        // With fewer items than the grid, each item gets its own partition; a count of 0 gives an
        // empty map.
        if (inputSize < pGridSize) {
            // il n'y a pas suffisamment d'elements à traiter pour rentabiliser le lancement d'un thread
            lPartitionSize = BigDecimal.ONE;
            lGridSize = inputSize;
        }
        else {
            // The size may be fractional. For example, 10 items on a grid of 4 give 2.5, with
            // starts 0, 2.5, 5 and 7.5 and ranges 1-2, 3-5, 6-7 and 8-10.
            lPartitionSize = BigDecimal.valueOf((double) inputSize / (double) pGridSize);
            lGridSize = pGridSize;
        }
        LOGGER.info("SkDynamicFlowSizePartitioner : taille du flux d'entree : " + inputSize + ", nombre de partitions : " + lGridSize
                    + ", taille de la partition : " + lPartitionSize);

        int lPartitionIndex = 1;
        for (BigDecimal lStartFloat = BigDecimal.ZERO; 
                lStartFloat.compareTo(new BigDecimal(inputSize)) == -1 && lPartitionIndex <= lGridSize;
                lStartFloat = lStartFloat.add(lPartitionSize)) {
            int lStartIndex = lStartFloat.intValue();
            // The end is the next start truncated towards zero, capped at inputSize; the last partition ends at inputSize.
            int lEndIndex = lPartitionIndex == lGridSize ? inputSize : Math.min(inputSize, lStartFloat.add(lPartitionSize).intValue());
            
            // The bounds stored in the context are 1-based and inclusive.
            int lLowerBound = lStartIndex + 1;
            int lUpperBound = lEndIndex;
            
            // initialisation du context d'execution
            ExecutionContext lContext = flowSizeHelper.getDefaultContext();
            // The helper may return null when it has no default context; a new empty one is used
            // then.
            if (lContext == null) {
				lContext = new ExecutionContext();
			}
			lContext.put(PARTITION_START_KEY, lLowerBound);
            lContext.put(PARTITION_END_KEY, lUpperBound);
            // nbPartitions holds the computed grid, which is inputSize when there are fewer items
            // than pGridSize.
            lContext.putInt(PARTITIONS_NB_KEY, lGridSize);
            lContext.putInt(PARTITION_ID_KEY, lPartitionIndex);
            
            if (CollectionUtils.isNotEmpty(partitionParams)){
                for (String lPartitionParam : partitionParams){
                    // Each extra parameter's value is its name plus the partition number, so
                    // "table" gives "table1" in partition 1.
                    lContext.put(lPartitionParam, lPartitionParam + lPartitionIndex);
                }
            }
            
            LOGGER.info("Partition num " + lPartitionIndex + " : lowerBound=" + lLowerBound + ", upperBound=" + lUpperBound);
            // Partition names are partition1, partition2 and so on. Numbering starts at 1, unlike
            // SkJndiClusterJmsPartitioner, which starts at 0.
            lRetour.put(PARTITION_KEY + lPartitionIndex, lContext);
            lPartitionIndex++;
        }
        return lRetour;
    }

    
    @Override
    public void afterPropertiesSet() throws Exception {
        // Only the helper is required; partitionParams may stay null and is then skipped.
        Assert.notNull(flowSizeHelper, "property 'flowSizeHelper' manquante");
    }


    /**
	 * Set the names of parameters in the execution context to initialise. Each one is added to all
	 * the partition contexts created, with the parameter name suffixed by the partition number as value.
	 * 
	 * @param pPartitionParams list of parameter names
	 */
	public void setPartitionParams(final List<String> pPartitionParams) {
		partitionParams = pPartitionParams;
	}
	
    /**
	 * Setter de flowSizeHelper.
	 * 
	 * @param pFlowSizeHelper
	 *            the flowSizeHelper to set
	 */
	public void setFlowSizeHelper(final SkDynamicFlowSizeHelper pFlowSizeHelper) {
		flowSizeHelper = pFlowSizeHelper;
	}

}
