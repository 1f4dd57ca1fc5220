package fr.ixneria.jk.socle.traceur;

import fr.ixneria.jk.socle.message.TraceUnitaire;
import fr.ixneria.jk.socle.reponse.CodeLibelle;

import org.slf4j.Logger;

/**
 * Interface pour ecrire les traces.
 *
 */
public interface Traceur {

	/**
	 * Trace.
	 *
	 * @param pLogger
	 *            : logger pour creation de la trace avec appender et regex associes
	 * @param pTraceUnitaire
	 *            le trace unitaire
	 * @return CodeLibelle element contenant le code retour et le libelle associe
	 */
	CodeLibelle trace(Logger pLogger, TraceUnitaire pTraceUnitaire);
}
