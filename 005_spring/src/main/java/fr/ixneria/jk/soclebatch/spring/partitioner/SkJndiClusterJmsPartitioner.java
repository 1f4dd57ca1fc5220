package fr.ixneria.jk.soclebatch.spring.partitioner;

import fr.ixneria.jk.soclebatch.core.exception.DataServiceException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.naming.Context;
import javax.naming.NameClassPair;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.NoPermissionException;

import org.apache.log4j.Logger;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.JobExecutionListener;
import org.springframework.batch.core.partition.support.Partitioner;
import org.springframework.batch.item.ExecutionContext;
import org.springframework.jndi.JndiTemplate;

/**<pre>
 * Classe pour paralléliser un step dans un cluster JMS :
 * avant le job, l'arborescence JNDI est parcourue pour trouver les files JMS
 * dont le nom se termine par le nom JNDI configuré ; une partition est ensuite créée par file trouvée.
 *</pre>
 */
public class SkJndiClusterJmsPartitioner implements Partitioner, JobExecutionListener {
	
	/** défaut du package contenant les JMS partitionnées. */
	private static final String DEFAULT_ROOT = ".";
	
	/** indicateur de package jndi contenant les files JMS partitionnées (appli ou racine). */
	private String root = DEFAULT_ROOT;

	/** instance de logger. */
	private static final Logger LOGGER = Logger.getLogger(SkJndiClusterJmsPartitioner.class);
	
	/** clé de la file JMS dans le contexte d'execution. */
	private static final String DEFAULT_KEY_NAME = "jmsQueue";
	
	/** préfixe du nom des partitions. */
	private static final String PARTITION_KEY = "partition";
	
	/** chemins JNDI des queues du cluster concernées. */
	private final List<String> queueNames = new ArrayList<String>();
	
	/** package en cours de traitement dans l'arbo JNDI. */
	public static String packageName = "";

	/** nom associe a la queue. */
	private String queueJndiName ;
	
	/** template JNDI. */
	private JndiTemplate jndiTemplate;

	/**
	 * gridSize is ignored: there is one partition per queue found by beforeJob, which must
	 * therefore run first. If no queue is found, the map is empty.
	 */
	@Override
	public Map<String, ExecutionContext> partition(final int gridSize) {
		Map<String, ExecutionContext> map = new HashMap<String, ExecutionContext>();
		int partitionNb = 0; 
		for(String queueName : queueNames)
		{
			ExecutionContext context = new ExecutionContext();
			// The search builds paths with '\' separators; they are stored with '/' instead.
			queueName = queueName.replace("\\", "/"); //---> remplacer les sep. de JNDI par ceux d'un chemin (URL)
			context.putString(DEFAULT_KEY_NAME , queueName);
			map.put(PARTITION_KEY + partitionNb, context);
			partitionNb++;
		}
		
		return map;
	}

	@Override
	public void beforeJob(final JobExecution jobExecution) {
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("Recuperation des noms des files JMS avant le lancement du job.");
		}
		Context ic = null;
		try {
			ic = jndiTemplate.getContext();
		} catch (NamingException e) {
			// A JNDI context that cannot be obtained is reported as DataServiceException before
			// any search.
			throw new DataServiceException("Impossible de recuperer le contexte JNDI", e);
		}
		// queues : ref JNDI de file JMS distribuee;
		try {
			rechercheFileJMS(ic, 0 , queueJndiName);
		} finally {
			jndiTemplate.releaseContext(ic);
		}
	}
	
	@Override
	public void afterJob(final JobExecution jobExecution) {
		// la liste est videe : chaque execution repartitionne les files trouvees une seule fois
		queueNames.clear();
	}
	
	/**
	 * methode de recherche de reference de File JMS.
	 * @param context Context
	 * @param depth profondeur
	 * @param nameJndiDistributedQueue nom JNDI de la file distribuee recherchee
	 */
	private void rechercheFileJMS(final Context context, int depth, String nameJndiDistributedQueue) {
		try {
			// At every level, the name in root ("." by default) is listed relative to the current
			// context.
			NamingEnumeration<NameClassPair> enu = context.list(root);
			while (enu.hasMore()) {
				NameClassPair nameClassPair = enu.next();
				String name = nameClassPair.getName();
				Object object = context.lookup(name);
				if (object instanceof Context) {
					// packageName accumulates the path, adding '\' after each sub-context name.
					String parentPackageName = packageName;
					packageName += name + "\\";
					rechercheFileJMS((Context) object, depth + 1, nameJndiDistributedQueue);
					((Context) object).close();
					// la branche parcourue remet packageName a vide : le chemin du contexte courant est repris
					// pour les entrees suivantes
					packageName = parentPackageName;
				} else {
					String pathToObject = packageName + name;
					// A queue matches when its path ends with "@\" plus the converted name. For
					// example, setQueueJndiName("jms/queue1") matches paths ending in
					// "@\jms\queue1".
					if (pathToObject.endsWith("@\\" + nameJndiDistributedQueue)) {
						queueNames.add(pathToObject);
					}
				}
			}
			enu.close();
			packageName = "";
		}
		
		/* Une branche de l'arborescence JNDI refusant la descente n'est pas une erreur :
		 * elle est simplement ignoree.
		*/
		catch (NoPermissionException e) {
			// Once this branch is dropped, the caller's listing carries on with its next entry.
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("Impossible de descendre dans cette branche de l'arborescence JNDI. Package: " + packageName);
			}
			packageName = "";
		} catch (Exception ex) {
			// Any other failure, including one in a nested branch, stops the search with a
			// DataServiceException.
			throw new DataServiceException("Impossible de recuperer les files JMS", ex);
		}
	}

	public String getQueueJndiName() {
		return this.queueJndiName;
	}
	
	public void setQueueJndiName(final String pQueueJndiName) {
		// '/' and '.' both become '\' to match the path format built by the search; a null name
		// throws NullPointerException.
		this.queueJndiName = pQueueJndiName.replace('/', '\\').replace('.', '\\');
	}
	
	public JndiTemplate getJndiTemplate(){
		return jndiTemplate;
	}
	
	public void setJndiTemplate(final JndiTemplate jndiTemplate) {
		this.jndiTemplate = jndiTemplate;
	}

    /**
	 * Getter de root.
	 *
	 * @return root
	 */
	public String getRoot() {
		return root;
	}

	/**
	 * Setter de root.
	 *
	 * @param root the root to set
	 */
	public void setRoot(String root) {
		this.root = root;
	}

}
