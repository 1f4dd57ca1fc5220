package fr.ixneria.jk.socle.constantes;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.slf4j.event.Level;

/**
 * Constantes liées à l'utilisation de TRGUH.
 */
public final class ConstantesTRGUH {

	/** Nom du fichier de propriétés.
	 */
	public static final String PROP_FILE_NAME = "context_trgu_h.properties";

	/** Nom du fichier de propriétés contenant les infos de version.
	 */
	public static final String VERSION_FILE_NAME = "version_trgu_h.properties";

	/** Clé de la taille de buffer du fichier de trace.
	 */
	public static final String KEY_BUFFER_SIZE = "trguh.fichier.buffer.size";

	/** Clé du nom du fichier de trace.
	 */
	public static final String KEY_FILENAME = "trguh.fichier.filename";

	/** Clé du type de la trace (local, syslog).
	 */
	public static final String KEY_TYPE_TRACE = "trguh.type.trace";

	/** Clé du nom de host pour la configuration syslog.
	 */
	public static final String KEY_SYSLOG_HOSTNAME = "trguh.syslog.hostname";

	/** Clé du nom de facility pour la configuration syslog.
	 */
	public static final String KEY_SYSLOG_FACILITY = "trguh.syslog.facility";

	/** Clé du répertoire du fichier temporaire.
	 */
	public static final String KEY_REPERTOIRE_TEMP = "trguh.fichier.repertoire.travail";

	/** Clé pour la désactivation des traces.
	 */
	public static final String KEY_DESACTIVATION = "trguh.desactivation";

	/** Clé pour le code de l'application.
	 */
	public static final String KEY_CODE_APPLICATION = "trguh.code.application";

	/** Clé pour le tag du composant logiciel.
	 */
	public static final String KEY_TAG = "trguh.tag";

	/** Clé pour le code du type de trace.
	 */
	public static final String KEY_CODETYPETRACE = "trguh.code.typetrace";

	/** Clé pour l'environnement des traces.
	 */
	public static final String KEY_TYPEENV = "trguh.trace.env";

	/** Clé pour la version des traces.
	 */
	public static final String KEY_VERSION = "trguh.version";

	/** Niveau de trace métier.
	 */
	public static final String NIVEAU_TRACE_METIER = "DEBUG";

	/** Type de traces : fichier.
	 */
	public static final String TYPE_TRACE_LOCAL = "local";

	/** Type de traces : syslog.
	 */
	public static final String TYPE_TRACE_SYSLOG = "syslog";

	/** Facility par défaut.
	 */
	public static final String SYSLOG_FACILITY_LOCAL0 = "local0";

	/** Format des traces envoyées en syslog.
	 */
	public static final String TRACE_APPENDER_PATTERN_LAYOUT = "%m%n";

	/** TAG  par défaut.
	 */
	public static final String TAG_TRACE = "CASTERTAG";

	/**
	 * Fixed-size list from Arrays.asList: add or remove throws, while set still replaces an entry.
	 * Its first entry equals TAG_TRACE.
	 */
	public static final List<String> POSSIBILITES_TAG_TRACE = Arrays.asList("CASTERTAG", "CASTERAPPTAG");

	/**
	 * This value differs from both entries of POSSIBILITES_TAG_TRACE.
	 */
	public static final String TAG_TRACEAPP = "TRACEAPP";

	/** Code du type de trace par défaut.
	 */
	public static final String CODE_TYPE_TRACE_DEFAUT = "TRACE";

	/** Niveau de trace par défaut.
	 */
	public static final Level NIVEAU_TRACE_DEFAUT = Level.ERROR;

	/** Répertoire de travail des traces.
	 */
	public static final String REP_TRAVAIL = "/log/trgu";

	/** Nom du fichier de traces local.
	 */
	public static final String NOM_FICHIER_TRACE = "trace_caster.log";

	/** Format de date des traces du TRGU/H.
	 */
	public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy/MM/dd :HH.mm.ss.SSS", Locale.FRENCH);

	/** Caractère anti-slash.
	 */
	public static final String DOUBLE_ANTI_SLASH = "\\";
	
	/** Caractère slash.
	 */
	public static final String SLASH = "/";

	/** Nom de l'appender TRGU_H.
	 */
	public static final String APPENDER_TRGU_H = "Appender TRGU_H";

	/** Caractère de séparation des champs de la trace.
	 */
	public static final String FIELD_DELIMITER = "|";

	/** Caractère blanc.
	 */
	public static final String WHITESPACE = " ";

	/** Encodage UTF8.
	 */
	public static final String UTF8_ENCODING = "UTF-8";

	/** Taille de la liste de champs libres.
	 */
	public static final int TAILLE_LISTE_CHAMPS_LIBRE = 27;

	/** Charset UTF8.
	 */
	public static final String CHARSET_UTF_8 = "UTF-8";
	
	/** Code de l'erreur 110.
	 */
	public static final String COD_ERR_110 = "Erreur_caster_110";
	
	/** Libellé de l'erreur 110.
	 */
	public static final String LIB_ERR_110 = "Donn\ufffde obligatoire non pr\ufffdsente, le champ \ufffdcodeTache\ufffd doit \ufffdtre renseign\ufffd.";
	
	/** Code de l'erreur 111.
	 */
	public static final String COD_ERR_111 = "Erreur_caster_111";
	
	/** Libellé de l'erreur 111.
	 */
	public static final String LIB_ERR_111 = "Erreur technique lors de l\ufffdex\ufffdcution de la trace.";

	/** Code de l'erreur 112.
	 */
	public static final String COD_ERR_112 = "Erreur_caster_112";
	
	/** Libellé de l'erreur 112.
	 */
	public static final String LIB_ERR_112 = "Donn\ufffde de configuration obligatoire, la propri\ufffdt\ufffd \ufffdtrguh.code.application\ufffd doit \ufffdtre renseign\ufffde.";

	/** Code de l'erreur 113.
	 */
	public static final String COD_ERR_113 = "Erreur_caster_113";
	
	/** Libellé de l'erreur 113.
	 */
	public static final String LIB_ERR_113 = "Erreur technique (facility) syslog non conforme.";

	/** Code de l'erreur 114.
	 */
	public static final String COD_ERR_114 = "Erreur_caster_114";
	
	/** Libellé de l'erreur 114.
	 */
	public static final String LIB_ERR_114 = "Donn\ufffde de configuration obligatoire, la propri\ufffdt\ufffd \ufffdtrguh.tag\ufffd non conforme.";

	/** Code de retour TRGU/H : OK.
	 */
	public static final String COD_OK = "00";

	/** Libellé de retour TRGU/H : OK.
	 */
	public static final String LIB_OK = "OK";

	/** Constructeur privé : Constantes utilitaires non instanciables.
	 */
	private ConstantesTRGUH() {
		// Constantes utilitaires non instanciables.
	}

}
