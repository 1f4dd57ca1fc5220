package fr.ixneria.jk.soclebatch.core.configuration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.junit.Test;

/**
 * Tests de {@link CommonsConfiguration} sur le fichier configuration.xml des ressources de test (un singleton par JVM).
 */
public class CommonsConfigurationTest {

	/** Nombre maximal d'attentes de 10 ms pour un rechargement. */
	private static final int ATTENTES_MAX = 200;

	/**
	 * Bean déclaré dans la configuration de test.
	 */
	public static class Element {
		/** Nom. */
		private String nom;
		/** Taille. */
		private int taille;
		/** Bean imbriqué. */
		private Element enfant;
		/** Liste de beans. */
		private List<?> enfants;
		/** Liste de valeurs. */
		private List<?> valeurs;

		public String getNom() {
			return this.nom;
		}

		public void setNom(final String pNom) {
			this.nom = pNom;
		}

		public int getTaille() {
			return this.taille;
		}

		public void setTaille(final int pTaille) {
			this.taille = pTaille;
		}

		public Element getEnfant() {
			return this.enfant;
		}

		public void setEnfant(final Element pEnfant) {
			this.enfant = pEnfant;
		}

		public List<?> getEnfants() {
			return this.enfants;
		}

		public void setEnfants(final List<?> pEnfants) {
			this.enfants = pEnfants;
		}

		public List<?> getValeurs() {
			return this.valeurs;
		}

		public void setValeurs(final List<?> pValeurs) {
			this.valeurs = pValeurs;
		}
	}

	/**
	 * Auditeur qui compte les changements annoncés.
	 */
	private static final class Compteur implements ConfigurationAuditeur {
		/** Nombre d'appels. */
		private int appels;

		@Override
		public void configurationChangee() {
			this.appels++;
		}
	}

	/**
	 * Job : le chargement de configuration.xml et les accesseurs typés, avec leurs valeurs par défaut.
	 * @throws Exception en cas d'erreur
	 */
	@Test
	public void litLesProprietesTypees() throws Exception {
		final CommonsConfiguration conf = CommonsConfiguration.getInstance();
		assertSame(conf, CommonsConfiguration.getInstance());

		assertEquals("lot", conf.getStringProperty("batch.nom"));
		assertEquals("lot", new ConfigurationBean().getValeur("batch.nom"));
		assertEquals(42, conf.getIntProperty("batch.taille"));
		assertEquals(12345678901L, conf.getLongProperty("batch.volume"));
		assertTrue(conf.getBooleanProperty("batch.actif"));
		assertEquals(Arrays.asList("a", "b", "c"), conf.getListProperty("batch.liste"));
		assertEquals(Arrays.asList(Boolean.TRUE, Boolean.FALSE), conf.getBooleanList("batch.booleens"));
		assertEquals(new URL("http://localhost/socle"), conf.getUrlProperty("batch.url"));
		assertEquals("Fichier a.txt absent de /tmp", conf.getStringPropertyParam("message.fichier", new String[] {"a.txt", "/tmp"}));
		assertTrue(conf.existePropriete("batch.taille"));
		assertFalse(conf.existePropriete("batch.absente"));

		final Set<Object> cles = new HashSet<Object>();
		for (final Iterator<?> it = conf.getKeys("batch"); it.hasNext();) {
			cles.add(it.next());
		}
		assertTrue(cles.containsAll(Arrays.asList("batch.nom", "batch.taille", "batch.url")));
		assertFalse(cles.contains("message.fichier"));

		// Valeurs par défaut des clés absentes
		assertEquals("defaut", conf.getStringProperty("batch.absente", "defaut"));
		assertNull(conf.getStringProperty("batch.absente"));
		assertNull(conf.getStringPropertyParam("batch.absente", new String[] {"a.txt"}));
		assertEquals(5, conf.getIntProperty("batch.absente", 5));
		assertEquals(6L, conf.getLongProperty("batch.absente", 6L));
		assertTrue(conf.getBooleanProperty("batch.absente", true));
		assertEquals(Arrays.asList("d"), conf.getListProperty("batch.absente", Arrays.asList("d")));
	}

	/**
	 * Règle : la clé étendue p|a.b|x retombe sur p.a.x puis p.x, sinon sur la valeur par défaut.
	 */
	@Test
	public void cleEtendueRetombeSurSesFormesRaccourcies() {
		final CommonsConfiguration conf = CommonsConfiguration.getInstance();
		assertEquals("precis", conf.getStringProperty("filiation", "a.b", "x"));
		assertEquals("moyen", conf.getStringProperty("filiation", "a.b", "y"));
		assertEquals("general", conf.getStringProperty("filiation", "a.b", "z"));
		assertEquals(7, conf.getIntProperty("filiation", "a.b", "n"));
		assertTrue(conf.existePropriete("filiation", "a.b", "z"));
		assertFalse(conf.existePropriete("filiation", "a.b", "w"));
		assertEquals("defaut", conf.getStringProperty("filiation", "a.b", "w", "defaut"));
		// Une autre clé ne retombe pas sur la branche a : seules filiation.c.y et filiation.y sont essayées
		assertNull(conf.getStringProperty("filiation", "c", "y"));
	}

	/**
	 * Job : les classes et les beans déclarés (attributs interpolés, bean imbriqué, liste de beans).
	 */
	@Test
	public void construitLesBeansDeclares() {
		final CommonsConfiguration conf = CommonsConfiguration.getInstance();
		assertSame(Element.class, conf.getClass("classe.element"));
		assertTrue(conf.createInstanceOfClass("classe.element") instanceof Element);
		assertEquals(Arrays.asList(ArrayList.class, HashMap.class), conf.getClassListProperty("classes.liste"));
		final List<?> instances = conf.createListInstanceOfClass("classes.liste");
		assertTrue(instances.get(0) instanceof ArrayList && instances.get(1) instanceof HashMap);

		final Element bean = (Element) conf.getBean("bean.simple");
		assertEquals("lot", bean.getNom());
		assertEquals(3, bean.getTaille());
		assertEquals(Arrays.asList("x", "y"), bean.getValeurs());
		assertEquals("enfant", bean.getEnfant().getNom());
		assertEquals(2, bean.getEnfants().size());
		assertEquals("e1", ((Element) bean.getEnfants().get(1)).getNom());
		// Sans fabrique, chaque appel crée un nouveau bean
		assertNotSame(bean, conf.getBean("bean.simple"));
	}

	/**
	 * Règles : une classe introuvable lève une exception même avec un défaut ; une clé absente donne le défaut.
	 */
	@Test
	public void classeIntrouvableLeveUneException() {
		final CommonsConfiguration conf = CommonsConfiguration.getInstance();
		assertSame(String.class, conf.getClass("classe.absente", String.class));
		assertNull(conf.createInstanceOfClass("classe.absente"));
		assertTrue(conf.createListInstanceOfClass("classe.absente").isEmpty());
		try {
			conf.getClass("classe.inconnue", String.class);
			fail("classe introuvable acceptée");
		} catch (final CommonsConfigurationException e) {
			assertTrue(e.getCause() instanceof ClassNotFoundException);
		}
	}

	/**
	 * Règle : une liste de beans s'arrête au premier index manquant ; sans index 0, la clé est lue comme un bean simple.
	 */
	@Test
	public void listeDeBeansSArreteAuPremierIndexManquant() {
		final CommonsConfiguration conf = CommonsConfiguration.getInstance();
		final List<?> beans = conf.getListBean("liste.beans");
		assertEquals(2, beans.size());
		assertEquals("b0", ((Element) beans.get(0)).getNom());
		assertEquals("b1", ((Element) beans.get(1)).getNom());

		final List<?> seul = conf.getListBean("bean.unique");
		assertEquals(1, seul.size());
		assertEquals("u", ((Element) seul.get(0)).getNom());
	}

	/**
	 * Règle : la fabrique SINGLETON donne une seule instance par déclaration.
	 */
	@Test
	public void fabriqueSingletonDonneUneInstanceParDeclaration() {
		final CommonsConfiguration conf = CommonsConfiguration.getInstance();
		final Object unique = conf.getBean("bean.unique");
		assertSame(unique, conf.getBean("bean.unique"));
		final Object autre = conf.getBean("bean.autre");
		assertNotSame(unique, autre);
		assertEquals("v", ((Element) autre).getNom());
	}

	/**
	 * Job et règle : un auditeur est prévenu quand un fichier surveillé change, et ne l'est plus une fois retiré.
	 * @throws Exception en cas d'erreur
	 */
	@Test
	public void auditeurPrevenuDuChangementJusquASonRetrait() throws Exception {
		final CommonsConfiguration conf = CommonsConfiguration.getInstance();
		final File fichier = new File(Thread.currentThread().getContextClassLoader().getResource("recharge.properties").toURI());
		final Compteur retire = new Compteur();
		final Compteur temoin = new Compteur();
		conf.ajouteAuditeur(retire);
		conf.ajouteAuditeur(temoin);
		try {
			assertTrue(fichier.setLastModified(fichier.lastModified() + 1000L));
			attendRechargement(conf, temoin, 0);
			assertTrue(retire.appels > 0);

			conf.retireAuditeur(retire);
			final int appelsRetire = retire.appels;
			final int appelsTemoin = temoin.appels;
			assertTrue(fichier.setLastModified(fichier.lastModified() + 1000L));
			attendRechargement(conf, temoin, appelsTemoin);
			assertEquals(appelsRetire, retire.appels);
			assertEquals("1", conf.getStringProperty("recharge.valeur"));
		} finally {
			conf.retireAuditeur(retire);
			conf.retireAuditeur(temoin);
		}
	}

	/**
	 * Lit la configuration (ce qui contrôle le fichier surveillé) jusqu'à ce que le témoin dépasse pAppels, en un temps borné.
	 * @param pConf configuration
	 * @param pTemoin auditeur témoin
	 * @param pAppels nombre d'appels déjà reçus par le témoin
	 * @throws InterruptedException en cas d'interruption
	 */
	private static void attendRechargement(final CommonsConfiguration pConf, final Compteur pTemoin, final int pAppels) throws InterruptedException {
		for (int i = 0; i < ATTENTES_MAX && pTemoin.appels == pAppels; i++) {
			Thread.sleep(10L);
			pConf.getStringProperty("recharge.valeur");
		}
		assertTrue("pas de rechargement", pTemoin.appels > pAppels);
	}
}
