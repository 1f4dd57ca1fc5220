package fr.ixneria.jk.batch.usecase7.bo;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

import org.joda.time.DateTime;

/**
 * Objet métier BeneficiaireBO de représentation d'un bénéficiaire.
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "beneficiaire")
public class BeneficiaireBO {

	/** id du bénéficiaire. */
	private int id;

	/** civilité du bénéficiaire. */
	private String civilite;

	/** nom du bénéficiaire. */
	private String nom;

	/** prénom du bénéficiaire. */
	private String prenom;

	/** matricule du bénéficiaire. */
	private String matricule;

	/** date de naissance du bénéficiaire. */
	private DateTime dateNaissance;

	/** rang du bénéficiaire. */
	private int rang;

	/** qualité du bénéficiaire. */
	private String qualite;

	/** caisse du bénéficiaire. */
	private int caisse;

	/** Nombre de contrats. */
	private int nbContrats;

	/**
	 * @return the id
	 */
	public int getId() {
		// id is a primitive, so an object whose id was never set returns 0, not null.
		return id;
	}

	/**
	 * @param pId
	 *            the id to set
	 */
	public void setId(final int pId) {
		this.id = pId;
	}

	/**
	 * @return the nom
	 */
	public String getNom() {
		return nom;
	}

	/**
	 * @param pNom
	 *            the nom to set
	 */
	public void setNom(final String pNom) {
		this.nom = pNom;
	}

	/**
	 * @return the prenom
	 */
	public String getPrenom() {
		return prenom;
	}

	/**
	 * @param pPrenom
	 *            the prenom to set
	 */
	public void setPrenom(final String pPrenom) {
		this.prenom = pPrenom;
	}

	/**
	 * @return the matricule
	 */
	public String getMatricule() {
		return matricule;
	}

	/**
	 * @param pMatricule
	 *            the matricule to set
	 */
	public void setMatricule(final String pMatricule) {
		this.matricule = pMatricule;
	}

	/**
	 * @return the rang
	 */
	public int getRang() {
		return rang;
	}

	/**
	 * @param pRang
	 *            the rang to set
	 */
	public void setRang(final int pRang) {
		this.rang = pRang;
	}

	/**
	 * @return the qualite
	 */
	public String getQualite() {
		return qualite;
	}

	/**
	 * @param pQualite
	 *            the qualite to set
	 */
	public void setQualite(final String pQualite) {
		this.qualite = pQualite;
	}

	/**
	 * @return the caisse
	 */
	public int getCaisse() {
		return caisse;
	}

	/**
	 * @param pCaisse
	 *            the caisse to set
	 */
	public void setCaisse(final int pCaisse) {
		this.caisse = pCaisse;
	}

	/**
	 * @return the civilite
	 */
	public String getCivilite() {
		return civilite;
	}

	/**
	 * @param pCivilite
	 *            the civilite to set
	 */
	public void setCivilite(final String pCivilite) {
		this.civilite = pCivilite;
	}

	/**
	 * @return the dateNaissance
	 */
	public DateTime getDateNaissance() {
		// Joda DateTime is immutable, so callers cannot change the stored birth date through the
		// returned reference.
		return this.dateNaissance;
	}

	/**
	 * @param pDateNaissance
	 *            the dateNaissance to set
	 */
	public void setDateNaissance(final DateTime pDateNaissance) {
		this.dateNaissance = pDateNaissance;
	}

	/**
	 * @return the nbContrats
	 */
	public int getNbContrats() {
		// Unset, this field stays at the int default of 0.
		return nbContrats;
	}

	/**
	 * @param pNbContrats
	 *            the nbContrats to set
	 */
	public void setNbContrats(final int pNbContrats) {
		this.nbContrats = pNbContrats;
	}

	@Override
	public String toString() {
		final StringBuilder builder = new StringBuilder();
		builder.append("BeneficiaireBO [id=");
		builder.append(this.id);
		builder.append(", civilite=");
		builder.append(this.civilite);
		builder.append(", nom=");
		builder.append(this.nom);
		builder.append(", prenom=");
		builder.append(this.prenom);
		builder.append(", dateNaissance=");
		builder.append(this.dateNaissance);
		builder.append(", rang=");
		builder.append(this.rang);
		builder.append(", caisse=");
		builder.append(this.caisse);
		builder.append(", matricule=");
		builder.append(this.matricule);
		builder.append(", qualite=");
		builder.append(this.qualite);
		builder.append("]");
		return builder.toString();
	}

}
