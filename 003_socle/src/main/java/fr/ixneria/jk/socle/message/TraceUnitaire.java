package fr.ixneria.jk.socle.message;

import fr.ixneria.jk.socle.constantes.ConstantesTRGUH;

import java.io.Serializable;
import java.util.Date;

import org.apache.commons.lang.StringUtils;

/**
 * <p>
 * Bean représentant une trace unitaire selon le standard TRAC/H.
 * </p>
 */
public class TraceUnitaire implements Serializable {

	/** Serial UID.
	 */
	private static final long serialVersionUID = 7548510452628197227L;

	/** Tag de l'application.
	 */
	private String tag = ConstantesTRGUH.TAG_TRACE;

	/** Horodatage de l'événement, initialisé à la date de création de la trace. */
	private Date horodatage = new Date();

	/** Code du composant logiciel (l'application). */
	private String codeComposantLogiciel;

	/** Code du type de trace. */
	private String codeTypeTrace = ConstantesTRGUH.CODE_TYPE_TRACE_DEFAUT;
	
	/** Version de l'API TRAC/H.
	 */
	private String apiVersion;

	/** Libellé métier : mnémonique de la tache métier. */
	private String codeTache;

	/**  Identifiant unique de processus   */
	private String idProcessus;

	/** Codification de l’activité ou de l’opération : mnémonique du code activité, opération. */
	private String codeOperationFonctionnelle;

	/** Acteur de la trace. */
	private Acteur acteur;

	/** Code de la caisse primaire d'assurance maladie. */
	private String codeCaisse;

	/** Code du régime. */
	private String codeRegime;

	/** Entité fonctionnelle. */
	private String entiteFonctionnelle;

	/** Identifiant de l'objet de traitement (mobilisé et créé). */
	private String idObjetDeTraitement;

	/** Etat de l'objet de traitement : libellé de l'état (du statut) de l'objet mobilisé ou créé. */
	private String etatObjetDeTraitement;

	/** Identifiants de corrélation des traces entre elles. */
	private final String[] listeIdCorrelation = new String[10];

	/** Liste de champs libres spécifiée dans le TRAC/H. */
	private final String[] listeChampsLibre = new String[ConstantesTRGUH.TAILLE_LISTE_CHAMPS_LIBRE];


	/**
	 * Constructeur avec le code de la tâche qui est le minimum.
	 *
	 * @param pCodeTache code de tâche
	 */
	public TraceUnitaire(String pCodeTache) {
		// The other fields keep their defaults: tag CASTERTAG, horodatage set to creation time,
		// codeTypeTrace TRACE. Correlation ids and free fields start null and are written empty.
		this.codeTache = pCodeTache;
	}

	/**
	 * Constructeur avec la date de traitement et le code de la tâche.
	 *
	 * @param pHorodatage date de traitement
	 * @param pCodeTache  code de tâche
	 */
	public TraceUnitaire(final Date pHorodatage, final String pCodeTache) {
		this.codeTache = pCodeTache;
		// A null date is accepted here. adaptationTraceUnitaire replaces it with the current time,
		// and it must be non-null by the time toTraceFormat formats it.
		this.horodatage = pHorodatage;
	}

	/**
	 * Constructeur complet.
	 *
	 * @param pCodeTache                 the code tache
	 * @param pIdProcessus               the id processus
	 * @param pCodeOperationFonctionnelle the code operation fonctionnelle
	 * @param pActeur                    the acteur
	 * @param pCodeCaisse                the code caisse
	 * @param pCodeRegime                the code regime
	 * @param pEntiteFonctionnelle       the entite fonctionnelle
	 * @param pIdObjetDeTraitement       the id objet de traitement
	 * @param pEtatObjetDeTraitement     the etat objet de traitement
	 */
	public TraceUnitaire(final String pCodeTache, final String pIdProcessus,
						 final String pCodeOperationFonctionnelle, final Acteur pActeur,
						 final String pCodeCaisse, final String pCodeRegime,
						 final String pEntiteFonctionnelle, final String pIdObjetDeTraitement,
						 final String pEtatObjetDeTraitement) {
		// The date stays at creation time, and tag and codeTypeTrace keep their defaults.
		this.codeTache = pCodeTache;
		this.idProcessus = pIdProcessus;
		this.codeOperationFonctionnelle = pCodeOperationFonctionnelle;
		this.acteur = pActeur;
		this.codeCaisse = pCodeCaisse;
		this.codeRegime = pCodeRegime;
		this.entiteFonctionnelle = pEntiteFonctionnelle;
		this.idObjetDeTraitement = pIdObjetDeTraitement;
		this.etatObjetDeTraitement = pEtatObjetDeTraitement;
	}

	/**
	 * Retourne le tag de l'application.
	 *
	 * @return un {@link String} qui contient le tag de l'application.
	 */
	public String getTag() {
		return this.tag;
	}

	/**
	 * Positionne le tag de l'application.
	 *
	 * @param pTag le tag de l'application.
	 */
	protected void setTag(final String pTag) {
		// Protected, so within the shown code the tag is set only by adaptationTraceUnitaire,
		// which always overwrites it.
		this.tag = pTag;
	}

	public String getApiVersion() {
		return apiVersion;
	}

	/**
	 * Filled from configuration by adaptationTraceUnitaire. toTraceFormat writes it without
	 * cleaning.
	 */
	protected void setApiVersion(String pApiVersion) {
		apiVersion = pApiVersion;
	}

	/**
	 * Retourne la date de l'évènement.
	 *
	 * @return date de l'évènement.
	 */
	public Date getHorodatage() {
		return this.horodatage;
	}

	/**
	 * Positionne la date de l'évènement.
	 *
	 * @param pHorodatage date de l'évènement.
	 */
	public void setHorodatage(final Date pHorodatage) {
		this.horodatage = pHorodatage;
	}

	/**
	 * Retourne le code du composant logiciel (l'application).
	 *
	 * @return un {@link String} qui contient le code du composant logiciel (l'application).
	 */
	public String getCodeComposantLogiciel() {
		return this.codeComposantLogiciel;
	}

	/**
	 * Positionne le code du composant logiciel (l'application).
	 *
	 * @param pCodeComposantLogiciel code de l'application.
	 */
	protected void setCodeComposantLogiciel(final String pCodeComposantLogiciel) {
		this.codeComposantLogiciel = pCodeComposantLogiciel;
	}

	/**
	 * Retourne le code du type de la trace.
	 *
	 * @return code du type de la trace.
	 */
	public String getCodeTypeTrace() {
		return this.codeTypeTrace;
	}

	/**
	 * Positionne le code du type de la trace.
	 *
	 * @param pCodeTypeTrace code du type de la trace.
	 */
	public void setCodeTypeTrace(final String pCodeTypeTrace) {
		// The default is TRACE, so adaptationTraceUnitaire applies the configured type only when
		// this is left null or blank.
		this.codeTypeTrace = pCodeTypeTrace;
	}

	/**
	 * Retourne le code de la tâche métier (mnémonique).
	 *
	 * @return le code de la tâche métier (mnémonique).
	 */
	public String getCodeTache() {
		return this.codeTache;
	}

	/**
	 * Positionne le code de la tâche métier (mnémonique).
	 *
	 * @param pCodeTache le code de la tâche métier (mnémonique).
	 */
	public void setCodeTache(final String pCodeTache) {
		this.codeTache = pCodeTache;
	}

	/**
	 * Retourne l'identifiant unique d'un processus.
	 *
	 * @return un {@link String} qui contient l'identifiant unique d'un processus.
	 */
	public String getIdProcessus() {
		return this.idProcessus;
	}

	/**
	 * Positionne l'identifiant unique d'un processus.
	 *
	 * @param pIdProcessus idenfifiant unique d'un processus.
	 */
	public void setIdProcessus(final String pIdProcessus) {
		this.idProcessus = pIdProcessus;
	}

	/**
	 * Retourne mnémonique du code activité, opération.
	 *
	 * @return un {@link String} qui contient mnémonique du code activité, opération.
	 */
	public String getCodeOperationFonctionnelle() {
		return this.codeOperationFonctionnelle;
	}

	/**
	 * Positionne mnémonique du code activité, opération.
	 *
	 * @param pCodeOperationFonctionnelle mnémonique du code activité, opération.
	 */
	public void setCodeOperationFonctionnelle(final String pCodeOperationFonctionnelle) {
		this.codeOperationFonctionnelle = pCodeOperationFonctionnelle;
	}

	/**
	 * Retourne l'acteur.
	 *
	 * @return un {@link Acteur} qui contient l'acteur.
	 */
	public Acteur getActeur() {
		return this.acteur;
	}

	/**
	 * Positionne l'acteur.
	 *
	 * @param pActeur l'acteur.
	 */
	public void setActeur(final Acteur pActeur) {
		this.acteur = pActeur;
	}

	/**
	 * Retourne le code de la caisse primaire d'assurance maladie.
	 *
	 * @return un {@link String} qui contient le code de la caisse primaire d'assurance maladie.
	 */
	public String getCodeCaisse() {
		return this.codeCaisse;
	}

	/**
	 * Positionne le code de la caisse primaire d'assurance maladie.
	 *
	 * @param pCodeCaisse code de la caisse primaire d'assurance maladie.
	 */
	public void setCodeCaisse(final String pCodeCaisse) {
		this.codeCaisse = pCodeCaisse;
	}

	/**
	 * Retourne le code du régime.
	 *
	 * @return un {@link String} qui contient le code du régime.
	 */
	public String getCodeRegime() {
		return this.codeRegime;
	}

	/**
	 * Positionne le code du régime.
	 *
	 * @param pCodeRegime code du régime.
	 */
	public void setCodeRegime(final String pCodeRegime) {
		this.codeRegime = pCodeRegime;
	}

	/**
	 * Retourne l'entité fonctionnelle.
	 *
	 * @return un {@link String} qui contient l'entité fonctionnelle.
	 */
	public String getEntiteFonctionnelle() {
		return this.entiteFonctionnelle;
	}

	/**
	 * Positionne l'entité fonctionnelle.
	 *
	 * @param pEntiteFonctionnelle entité fonctionnelle.
	 */
	public void setEntiteFonctionnelle(final String pEntiteFonctionnelle) {
		this.entiteFonctionnelle = pEntiteFonctionnelle;
	}

	/**
	 * Retourne l'identifiant de l'objet de traitement.
	 *
	 * @return un {@link String} qui contient l'identifiant de l'objet de traitement.
	 */
	public String getIdObjetDeTraitement() {
		return this.idObjetDeTraitement;
	}

	/**
	 * Positionne l'identifiant de l'objet de traitement.
	 *
	 * @param pIdObjetDeTraitement identifiant de l'objet de traitement.
	 */
	public void setIdObjetDeTraitement(final String pIdObjetDeTraitement) {
		this.idObjetDeTraitement = pIdObjetDeTraitement;
	}

	/**
	 * Retourne l'état de l'objet de traitement.
	 *
	 * @return un {@link String} qui contient l'état de l'objet de traitement.
	 */
	public String getEtatObjetDeTraitement() {
		return this.etatObjetDeTraitement;
	}

	/**
	 * Positionne l'état de l'objet de traitement.
	 *
	 * @param pEtatObjetDeTraitement état de l'objet de traitement.
	 */
	public void setEtatObjetDeTraitement(final String pEtatObjetDeTraitement) {
		this.etatObjetDeTraitement = pEtatObjetDeTraitement;
	}

	/**
	 * Positionne l'identifiant de corrélation à l'index souhaité.
	 *
	 * @param idCorrelation identifiant de corrélation
	 * @param index         position de la donnée dans la liste
	 */
	public void addIdCorrelationAtIndex(final String idCorrelation, final int index) {
		// The index must be 0 to 9, or the array access throws. A second call at the same index
		// replaces the earlier value.
		this.listeIdCorrelation[index] = idCorrelation;
	}

	/**
	 * Positionne le champ libre à l'index souhaité.
	 *
	 * @param champs contenu du champ libre
	 * @param index  position de la donnée dans la liste
	 */
	public void addChampsLibreAtIndex(final String champs, final int index) {
		// The index must be 0 to 26. Index 26 is overwritten by adaptationTraceUnitaire with the
		// environment, which toTraceFormat also prints in the header.
		this.listeChampsLibre[index] = champs;
	}


	/**
	 * Convertit la trace unitaire au format TRAC/H.
	 *
	 * @return trace TRAC/H
	 */
	public String toTraceFormat() {
		// The output always has 52 fields and 51 '|' in this order: header, date, component, trace
		// type, API version, task, process, operation, actor id, actor type, caisse, regime,
		// entity, object id, object state, 10 correlation ids, 27 free fields.
		StringBuilder builder = new StringBuilder();

		// This rewrites the bean's own fields, so the getters return cleaned values afterwards.
		// Null fields become "", and a second call changes nothing.
		adapteFields();

		// The header always starts with the literal CASTERTAG, whatever the configured tag. With
		// tag "APP" and env "PROD" it reads "CASTERTAG APP PROD".
		builder.append(ConstantesTRGUH.TAG_TRACE);
		builder.append(ConstantesTRGUH.WHITESPACE).append(TraceUnitaireAdapter.truncate(this.tag));

		// The environment comes from the last free field, the one adaptationTraceUnitaire fills.
		String env = TraceUnitaireAdapter.adapteField(listeChampsLibre[ConstantesTRGUH.TAILLE_LISTE_CHAMPS_LIBRE - 1]);

		// When the environment is empty no space is added, so the header ends right after the tag.
		if (StringUtils.isNotEmpty(env)) {
			builder.append(ConstantesTRGUH.WHITESPACE).append(env);
		}

		builder.append(ConstantesTRGUH.FIELD_DELIMITER);

		// The pattern gives year/month/day, a space and a colon, then hour.minute.second.millis.
		builder.append(ConstantesTRGUH.DATE_FORMAT.format(this.horodatage)).append(ConstantesTRGUH.FIELD_DELIMITER);
		builder.append(
				TraceUnitaireAdapter.truncate(this.codeComposantLogiciel)).append(ConstantesTRGUH.FIELD_DELIMITER);
		builder.append(
				TraceUnitaireAdapter.adapteField(TraceUnitaireAdapter.truncate(this.codeTypeTrace))).append(ConstantesTRGUH.FIELD_DELIMITER);
		builder.append(this.apiVersion).append(ConstantesTRGUH.FIELD_DELIMITER);
		builder.append(TraceUnitaireAdapter.truncate(this.codeTache)).append(ConstantesTRGUH.FIELD_DELIMITER);
		builder.append(
				TraceUnitaireAdapter.adapteField(this.idProcessus)).append(ConstantesTRGUH.FIELD_DELIMITER);
		builder.append(
				TraceUnitaireAdapter.adapteField(this.codeOperationFonctionnelle)).append(ConstantesTRGUH.FIELD_DELIMITER);
		// The actor adds two columns, including the one delimiter it writes for a null actor.
		builder.append(Acteur.toTraceFormat(this.acteur)).append(ConstantesTRGUH.FIELD_DELIMITER);
		builder.append(TraceUnitaireAdapter.adapteField(this.codeCaisse)).append(ConstantesTRGUH.FIELD_DELIMITER);
		builder.append(TraceUnitaireAdapter.adapteField(this.codeRegime)).append(ConstantesTRGUH.FIELD_DELIMITER);
		builder.append(
				TraceUnitaireAdapter.adapteField(this.entiteFonctionnelle)).append(ConstantesTRGUH.FIELD_DELIMITER);
		builder.append(
				TraceUnitaireAdapter.adapteField(this.idObjetDeTraitement)).append(ConstantesTRGUH.FIELD_DELIMITER);
		builder.append(
				TraceUnitaireAdapter.adapteField(this.etatObjetDeTraitement)).append(ConstantesTRGUH.FIELD_DELIMITER);

		// All 10 slots are always written, with empty slots as "", so the column count does not
		// depend on how many ids are set.
		for (String idCorrelation : this.listeIdCorrelation) {
			builder.append(TraceUnitaireAdapter.adapteField(idCorrelation)).append(ConstantesTRGUH.FIELD_DELIMITER);
		}

		// Counts positions so that no delimiter follows the last free field.
		int indexChampsLibre = 0;

		for (String champsLibre : this.listeChampsLibre) {

			// Free fields are cleaned only here, since adapteFields does not touch the arrays. The
			// last one repeats the environment already shown in the header.
			builder.append(TraceUnitaireAdapter.adapteField(champsLibre));

			// 27 free fields give 26 delimiters, and the trace ends without a trailing '|'.
			if (indexChampsLibre < this.listeChampsLibre.length - 1) {

				builder.append(ConstantesTRGUH.FIELD_DELIMITER);
			}

			indexChampsLibre++;
		}

		return builder.toString();
	}

	/**
	 * Nettoie et tronque les champs de la trace.
	 */
	private void adapteFields() {
		// The actor, correlation ids and free fields are left as they are. They are cleaned only
		// when written.
		this.tag = TraceUnitaireAdapter.adapteField(this.tag);
		this.codeComposantLogiciel = TraceUnitaireAdapter.adapteField(this.codeComposantLogiciel);
		this.codeTypeTrace = TraceUnitaireAdapter.adapteField(this.codeTypeTrace);
		this.codeTache = TraceUnitaireAdapter.adapteField(this.codeTache);
		this.idProcessus = TraceUnitaireAdapter.adapteField(this.idProcessus);
		this.codeOperationFonctionnelle = TraceUnitaireAdapter.adapteField(this.codeOperationFonctionnelle);
		this.codeCaisse = TraceUnitaireAdapter.adapteField(this.codeCaisse);
		this.codeRegime = TraceUnitaireAdapter.adapteField(this.codeRegime);
		this.entiteFonctionnelle = TraceUnitaireAdapter.adapteField(this.entiteFonctionnelle);
		this.idObjetDeTraitement = TraceUnitaireAdapter.adapteField(this.idObjetDeTraitement);
		this.etatObjetDeTraitement = TraceUnitaireAdapter.adapteField(this.etatObjetDeTraitement);
	}
}
