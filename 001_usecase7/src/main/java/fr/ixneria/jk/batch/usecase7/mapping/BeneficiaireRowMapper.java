/*
 * Turns one row of the beneficiary query into a BeneficiaireBO by reading columns by label, mostly
 * through ConstantesBeneficiaire and once through a literal name. Integer columns that hold SQL
 * NULL come back as 0, as JDBC specifies. A NULL birth date stays null, so the processor's date
 * rule does not apply to that beneficiary.
 */
package fr.ixneria.jk.batch.usecase7.mapping;

import fr.ixneria.jk.batch.usecase7.bo.BeneficiaireBO;
import fr.ixneria.jk.batch.usecase7.constante.ConstantesBeneficiaire;

import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.RowMapper;

/**
 * 
 * Mapper d'une ligne d'une table (requête sur plusieurs tables) vers un objet
 * BeneficiaireBO.
 * 
 */
public class BeneficiaireRowMapper implements RowMapper<BeneficiaireBO> {
	
	private static final Logger LOGGER = LoggerFactory.getLogger(BeneficiaireRowMapper.class);

	@Override
	public BeneficiaireBO mapRow(final ResultSet pResultSet, final int pRowNum)
			throws SQLException {
		LOGGER.warn("mapping row nb "+pRowNum);
		// A null result set gives a null beneficiary instead of an exception.
		if (pResultSet == null) {
			return null;
		}
		BeneficiaireBO beneficiaireBO = new BeneficiaireBO();

		beneficiaireBO.setId(pResultSet.getInt(ConstantesBeneficiaire.FIELD_ID));
		beneficiaireBO.setNom(pResultSet.getString(ConstantesBeneficiaire.FIELD_NOM));
		beneficiaireBO.setPrenom(pResultSet.getString(ConstantesBeneficiaire.FIELD_PRENOM));
		beneficiaireBO.setMatricule(pResultSet.getString(ConstantesBeneficiaire.FIELD_MATRICULE));
		// The processor later overwrites this value with 2.
		beneficiaireBO.setRang(pResultSet.getInt(ConstantesBeneficiaire.FIELD_RANG));
		beneficiaireBO.setCaisse(pResultSet.getInt(ConstantesBeneficiaire.FIELD_CAISSE));
		// A SQL NULL date stays null: Joda would turn a null Date into the current instant.
		final Date dateNaissance = pResultSet.getDate(ConstantesBeneficiaire.FIELD_DATE_NAISSANCE);
		beneficiaireBO.setDateNaissance(dateNaissance == null ? null : new DateTime(dateNaissance));
		// The select must return a nbcontrats column, or getInt throws SQLException.
		beneficiaireBO.setNbContrats(pResultSet.getInt("nbcontrats"));

		return beneficiaireBO;
	}

}
