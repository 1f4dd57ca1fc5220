package fr.ixneria.jk.soclebatch.spring.partitioner;

import org.springframework.batch.item.ExecutionContext;

/**
 * Une classe implementant cette interface est chargee de fournir la taille du flux a traiter, permettant au partitionner d'etablir de maniere dynamique
 * les caracteristiques des partitions (indices de debut et de fin) si la factorisation du traitement s'exerce sur un flux de taille dynamique de type
 * StoredProc.
 * 
 */
public interface SkDynamicFlowSizeHelper {

  /**
   * Retourne le nombre d'elements a traiter.
   * 
   * @return int
   */
  int count();
  
  /**
   * permet d'ajouter des parametres dans le context d'execution de la partition (step ou un autre composant).
   * Les infos 'partition.start', 'partition.end', 'nbPartitions' et 'partition.id' sont toujours ajoutees automatiquement.
   * @return le context par defaut, ou null si pas de default context
   */
  ExecutionContext getDefaultContext();

}
