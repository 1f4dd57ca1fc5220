package fr.ixneria.jk.socle.traceur.impl;

import fr.ixneria.jk.socle.constantes.ConstantesTRGUH;
import fr.ixneria.jk.socle.message.TraceUnitaire;
import fr.ixneria.jk.socle.message.TraceUnitaireAdapter;
import fr.ixneria.jk.socle.reponse.CodeLibelle;
import fr.ixneria.jk.socle.traceur.Traceur;

import java.io.IOException;
import java.io.InputStream;
import java.text.Normalizer;
import java.util.Properties;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Ecriture d'une trace dans le logger present en parametre de la methode trace().
 *
 */
public final class TraceurImpl implements Traceur {

	// holder
	private static final class InstanceHolder {
		// initialisation différée à la première utilisation
		private static final TraceurImpl INSTANCE = new TraceurImpl();
	}

	// Logger global de la classe
	private static final Logger LOGGER = LoggerFactory.getLogger(TraceurImpl.class);

	/** Code application. */
	private transient String codeApplication;
	/** Tag. */
	private transient String tag;
	/** Code type environnement. */
	private transient String typeEnv;
	/** Code type de trace. */
	private transient String codeTypeTrace;
	/** Version TRGU. */
	private transient String versionTRGU;

	/** Le constructeur. */
	private TraceurImpl() {
		try {
			initializeProperties();
		} catch (IOException pEx) {
			// After this, every field that was not yet assigned stays null, including tag and
			// codeTypeTrace, whose defaults are then never applied.
			LOGGER.error("Probleme lors de la configuration du module de trace : ", pEx);
		}
	}

	/** Acces a l'instance de la classe Traceur.
	 *
	 * @return instance de la classe Traceur
	 */
	public static TraceurImpl getInstance() {
		// The holder class is initialised on the first call, so the instance and its properties
		// are loaded lazily and only once.
		return InstanceHolder.INSTANCE;
	}

	// Initialisation des Propriétés contenues dans les fichiers de contexte et de version
	private void initializeProperties() throws IOException {
		Properties properties = new Properties();
		try (InputStream propertiesInputStream = Thread.currentThread().getContextClassLoader()
				.getResourceAsStream(ConstantesTRGUH.PROP_FILE_NAME)) {
			// Both files go into the same Properties, so a key present in both takes its value from
			// version_trgu_h.properties.
			properties.load(propertiesInputStream);
		}
		try (InputStream versionInputStream = Thread.currentThread().getContextClassLoader()
				.getResourceAsStream(ConstantesTRGUH.VERSION_FILE_NAME)) {
			properties.load(versionInputStream);
		}
		codeApplication = properties.getProperty(ConstantesTRGUH.KEY_CODE_APPLICATION);
		tag = properties.getProperty(ConstantesTRGUH.KEY_TAG, ConstantesTRGUH.TAG_TRACE);
		typeEnv = properties.getProperty(ConstantesTRGUH.KEY_TYPEENV);
		codeTypeTrace = properties.getProperty(ConstantesTRGUH.KEY_CODETYPETRACE, ConstantesTRGUH.CODE_TYPE_TRACE_DEFAUT);
		versionTRGU = properties.getProperty(ConstantesTRGUH.KEY_VERSION);
	}

	// supprime les accents sur le texte en parametre
	private String removeAccents(String text) {
		// NFD splits an accented letter into base letter plus combining mark, and the regex drops
		// the marks, e.g. "é" becomes "e".
		return text == null ? null
				: Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
	}

	// verifie que le tag fait partie des valeurs autorisees
	private Boolean isTagValide() {
		return ConstantesTRGUH.POSSIBILITES_TAG_TRACE.contains(tag);
	}

	/** Ecriture d'une trace a partir de l'objet unique en parametre. Si certains champs obligatoires sont absents (codeComposantLogiciel, codeTache, codeTypeTrace) ou si le tag n'est pas conforme, la trace n'est pas ecrite.
	 *
	 * @return CodeLibelle élément contenant le code retour et le libelle associe
	 */
	@Override
	public CodeLibelle trace(Logger pLogger, TraceUnitaire pTraceUnitaire) {
		// Stays "00"/"OK" only when the trace is written.
		CodeLibelle retour = new CodeLibelle(ConstantesTRGUH.COD_OK, ConstantesTRGUH.LIB_OK);

		// On adapte le traceUnitaire avant de l'ecrire.
		TraceUnitaire traceAdapte = TraceUnitaireAdapter.adaptationTraceUnitaire(pTraceUnitaire, tag, codeApplication,
				versionTRGU, codeTypeTrace, typeEnv);

		// Validity is judged on the caller's pTraceUnitaire, not on traceAdapte, and the tag check
		// wins: with a bad tag, code 114 is returned whatever the fields hold.
		if (isTraceValide(pTraceUnitaire) && isTagValide()) {
			pLogger.info(removeAccents(traceAdapte.toTraceFormat()));
		} else if (isTagValide()) {
			pLogger.debug("Champs obligatoire CodeTache ou CodeApplication vide. La trace fonctionnel d'idProcessus = "
					+ pTraceUnitaire.getIdProcessus() + " et d'operation fonctionnelle = "
					+ pTraceUnitaire.getCodeOperationFonctionnelle() + " n'a pas ete ecrite.");

			// Code 110 is used only for a blank codeTache. Any other failing field is reported as
			// 112.
			if (StringUtils.isBlank(pTraceUnitaire.getCodeTache())) {
				retour.setCode(ConstantesTRGUH.COD_ERR_110);
				retour.setLibelle(ConstantesTRGUH.LIB_ERR_110);
			} else {
				retour.setCode(ConstantesTRGUH.COD_ERR_112);
				retour.setLibelle(ConstantesTRGUH.LIB_ERR_112);
			}
			pLogger.error(retour.toString());
		} else {
			// Unlike the 110/112 case, this branch logs nothing to pLogger.
			retour.setCode(ConstantesTRGUH.COD_ERR_114);
			retour.setLibelle(ConstantesTRGUH.LIB_ERR_114);
		}
		return retour;
	}

	// Les champs necessaires pour l'ecriture de la trace sont-ils remplis ?
	private Boolean isTraceValide(TraceUnitaire pTraceUnitaire) {
		return StringUtils.isNotBlank(pTraceUnitaire.getCodeComposantLogiciel())
				&& StringUtils.isNotBlank(pTraceUnitaire.getCodeTache())
				&& StringUtils.isNotBlank(pTraceUnitaire.getCodeTypeTrace());
	}
}
