package fr.ixneria.jk.soclebatch.core.configuration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.configuration.DataConfiguration;
import org.apache.commons.configuration.beanutils.BeanDeclaration;
import org.apache.commons.configuration.beanutils.BeanHelper;
import org.apache.commons.configuration.event.ConfigurationEvent;
import org.apache.commons.configuration.event.ConfigurationListener;
import org.apache.commons.configuration.event.EventSource;
import org.apache.log4j.Logger;

/**
 * Classe permettant d'etendre les fonctionnalites de DataConfiguration. Deux parties :
 * <ul>
 *   <li>La premiere permet de renvoyer la classe corresspondant a la valeur lue
 *       sous forme de chaine dans la configuration.</li>
 *   <li>La deuxieme propose une enrichissement par rapport a la configuration
 *       initiale. En effet elle permet de gerer des 'listes de beans' unidimensionelles
 *       dans les fichiers de configuration. Cela fonctionne de la maniere suivante, les
 *       elements soient sur '1 rang', soient sous forme de collection.</li>
 * </ul>
 * <br>
 * Une collection de beans est declaree avec les cles cle-0, cle-1, ..., cle-n ; en l'absence de
 * telles cles, la cle est lue comme un bean simple.
 */
public class ExtendedDataConfiguration extends DataConfiguration {

    /**
     * serialisation.
     */
    private static final long serialVersionUID = 1L;

    private static final Logger LOGGER = Logger.getLogger(ExtendedDataConfiguration.class);

    /**
     * Chaine utilisee comme prefixe lors du multiplicage des proprietes.
     */
    private static final String ATTR_LIST_PREFIX = "-";

    /**
     * Chaine utilisee comme suffixe lors du multiplicage des proprietes.
     */
    private static final String ATTR_LIST_SUFFIXE = "";

    /**
     * La configuration associee a cette instance.
     */
    private final transient Configuration configuration;

    /**
     * Constructeur de la configuration etendue. Initialise la configuration et relaie ses
     * evenements aux ecouteurs de cette instance.
     * @param pConfiguration la configuration associee
     */
    ExtendedDataConfiguration(final Configuration pConfiguration) {
        // Both the superclass and this field hold pConfiguration. getBean and the list-key tests
        // read the field directly.
        super(pConfiguration);
        this.configuration = pConfiguration;
        // Events fired by the wrapped configuration are forwarded unchanged to listeners
        // registered here. A source that is not an EventSource gets no forwarding.
        if (this.configuration instanceof EventSource) {
            ((EventSource) this.configuration).addConfigurationListener(new ConfigurationListener() {
                public void configurationChanged(final ConfigurationEvent pEvent) {
                    synchronized (ExtendedDataConfiguration.this.getConfigurationListeners()) {
                        Iterator<?> listenersIterator = ExtendedDataConfiguration.this.getConfigurationListeners()
                                .iterator();
                        while (listenersIterator.hasNext()) {
                            ConfigurationListener listener = (ConfigurationListener) listenersIterator.next();
                            // An exception thrown by one listener skips the listeners after it and
                            // reaches the code that changed the source.
                            listener.configurationChanged(pEvent);
                        }
                    }
                }
            });
        }
    }

    /**
     * Renvoi la classe corespondant a la chaine de caracteres associee a la cle.
     * @param pKey cle
     * @param pDefaut defaut
     * @return la classe d'instance
     */
    public Class<?> getClassProperty(final String pKey, final Class<?> pDefaut) {
        // on va lire la valeur string de la configuration
        String classname = this.getString(pKey);

        // A missing value gives pDefaut. A name that cannot be loaded always throws and never
        // falls back to the default.
        Class<?> result = pDefaut;
        if (classname != null) {
            try {
                // Class.forName uses the class loader of this class and initialises the loaded
                // class, running its static initialisers.
                result = Class.forName(classname);
            } catch (ClassNotFoundException e) {
                // transformation en exception non controlee !
                throw new CommonsConfigurationException("La classe de type "
                        + classname
                        + " pour la propriete [key="
                        + pKey + "] ne peut pas etre chargee :", e);
            }
        }
        return result;
    }

    /**
     * Renvoi la classe corespondant a la chaine de caracteres associee a la cle.
     * @param pKey clé
     * @return la classe d'instance
     */
    public Class<?> getClassProperty(final String pKey) {
        return this.getClassProperty(pKey, null);
    }

    /**
     * Cette fonction permet de creer une instance d'une classe de la facon suivante :
     * <ul>
     *   <li>On recupere le nom de la classe depuis la propriete identifiee par sa cle.</li>
     *   <li>On charge la classe corresspondant a son nom</li>
     *   <li>On appelle son constructeur par defaut.</li>
     * </ul>
     * @param pPropertyKey la cle de la propriete correspondant a la classe a charger.
     * @param pDefaut la valeur par defaut
     * @return la classe instanciee.
     */
    public Object createInstanceOfClass(final String pPropertyKey, final Class<?> pDefaut) {
        // on recupere la classe associee a la propriete
        Class<?> classAInstancier = this.getClassProperty(pPropertyKey, pDefaut);
        try {
            // Null here means the value is missing and the default is null, so the caller gets
            // null rather than an exception.
            if (classAInstancier == null) {
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("La propriete [propriete=" + pPropertyKey + "] n'a pas ete trouvee et la valeur par defaut est null ! "
                            + "on renvoie donc null !");
                }
                return null;
            }
            // Needs an accessible no-argument constructor. An exception thrown by that constructor
            // reaches the caller as is, even a checked one.
            return classAInstancier.newInstance();
        } catch (InstantiationException e) {
            // transformation en exception non controlee !
            throw new CommonsConfigurationException("Impossible d'instancier la classe "
                    + classAInstancier + " pour la propriete [propriete="
                    + pPropertyKey + "] :", e);
        } catch (IllegalAccessException e) {
            // transformation en exception non controlee !
            throw new CommonsConfigurationException("Le constructeur par defaut de la classe "
                    + classAInstancier + " pour la propriete [propriete="
                    + pPropertyKey + "] n'est pas accessible :", e);
        }
    }

    /**
     * Cette fonction permet de creer une instance d'une classe de la facon suivante :
     * <ul>
     *   <li>On recupere le nom de la classe depuis la propriete identifiee par sa cle.</li>
     *   <li>On charge la classe corresspondant a son nom</li>
     *   <li>On appelle son constructeur par defaut.</li>
     * </ul>
     * @param pPropertyKey la cle de la propriete correspondant a la classe a charger.
     * @return la classe instanciee.
     */
    public Object createInstanceOfClass(final String pPropertyKey) {
        return this.createInstanceOfClass(pPropertyKey, null);
    }

    /**
     * Methode renvoyant la liste des classes pour la cle pPropertyKey dans la configuration.
     * @param pPropertyKey cle
     * @param pDefaut defaut
     * @return liste de classes
     */
    public List<?> getClassListProperty(final String pPropertyKey, final List<?> pDefaut) {
        // on va lire la valeur string de la configuration
        List<?> classnames = this.getList(pPropertyKey);

        // on va maintenant creer la liste des classes.
        // On commence par definir la liste resultat
        List<Object> resultat;
        // le test de la liste : si null ou vide, on renvoie la liste par defaut.
        if (classnames == null || classnames.isEmpty()) {
            // The default object itself is returned, possibly null. An empty configured list also
            // yields the default.
            resultat = (List<Object>) pDefaut;
        } else {
            resultat = new ArrayList<Object>();
            String classname;
            for (Iterator<?> classnamesIterator = classnames.iterator(); classnamesIterator.hasNext(); ) {
                // Each value must be a String. One class that cannot be loaded fails the whole
                // list.
                classname = (String) classnamesIterator.next();
                try {
                    resultat.add(Class.forName(classname));
                } catch (ClassNotFoundException e) {
                    // transformation en exception non controlee !
                    throw new CommonsConfigurationException("La classe "
                            + classname + " pour la propriete [propriete="
                            + pPropertyKey + "] ne peut pas etre chargee !", e);
                }
            }
        }
        return resultat;
    }

    /**
     * Methode renvoyant la liste des classes pour la cle pPropertyKey dans la configuration.
     * @param pPropertyKey cle
     * @return liste de classes
     */
    public List<?> getClassListProperty(final String pPropertyKey) {
        // Collections.EMPTY_LIST is immutable, so a missing key returns an empty list that callers
        // cannot add to.
        return this.getClassListProperty(pPropertyKey, Collections.EMPTY_LIST);
    }

    /**
     * Cette fonction permet de creer une instance d'une classe de la facon suivante :
     * <ul>
     *   <li>On recupere le nom de la classe depuis la propriete identifiee par sa cle.</li>
     *   <li>On charge la classe correspondant a son nom</li>
     *   <li>On appelle son constructeur par defaut.</li>
     * </ul>
     * @param pPropertyKey la cle de la propriete correspondant a la classe a charger.
     * @param pDefaut la vleur par defaut
     * @return la classe instanciee.
     */
    public List<?> createListInstanceOfClass(final String pPropertyKey, final List<Object> pDefaut) {
        // on recupere la liste des classes associee a la propriete
        List<?> listClass = this.getClassListProperty(pPropertyKey, pDefaut);

        // on lance un appel a newInstance() sur chaque classe.
        if (listClass == null) {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("La propriete "
                        + pPropertyKey + " n'a pas ete trouvee et la valeur par defaut est null ! "
                        + "on renvoie donc null !");
            }
            // Only reached when the given default is null. With an empty default the result is a
            // new empty list.
            return null;
        }
        List<Object> result = new ArrayList<Object>();
        Class<?> classe;
        for (Iterator<?> iter = listClass.iterator(); iter.hasNext(); ) {
            // Every element, default ones included, must be a Class object, since the default is a
            // list of classes to instantiate.
            classe = (Class<?>) iter.next();
            try {
                // One failing class aborts the whole call, and instances already created are
                // dropped.
                result.add(classe.newInstance());
            } catch (InstantiationException e) {
                // transformation en exception non controlee !
                throw new CommonsConfigurationException("Impossible d'instancier la classe "
                        + classe + "pour la propriete [propertyKey="
                        + pPropertyKey + "] :", e);
            } catch (IllegalAccessException e) {
                // transformation en exception non controlee !
                throw new CommonsConfigurationException("Le constructeur par defaut de la classe "
                        + classe + " pour la propriete [propertyKey="
                        + pPropertyKey + "] n'est pas accessible :", e);
            }
        }
        return result;
    }

    /**
     * List<?> : surcharge de la methode createListInstanceOfClass(String,List<Object>) avec une
     * valeur par defaut speciale.
     * @param pPropertyKey le nom de la propriete
     * @return une liste d'elements correspondant a des instances de classes.
     */
    public List<?> createListInstanceOfClass(final String pPropertyKey) {
        // A missing key therefore returns a new, modifiable empty ArrayList, not null.
        return this.createListInstanceOfClass(pPropertyKey, Collections.emptyList());
    }

    /**
     * Permet d'integrer un bean au sein de la configuration. On utilise pour cela
     * ConfigurationBeanDeclaration.
     * @param pKey cle
     * @return le bean
     */
    public Object getBean(final String pKey) {
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("ENTREE dans ExtendedDataConfiguration.getBean[key=" + pKey + "]");
        }
        // The declaration reads the wrapped configuration, not this one.
        BeanDeclaration bean = new ConfigurationBeanDeclaration(this.configuration, pKey);
        if (LOGGER.isDebugEnabled()) {
            // The exit message is logged before createBean runs, so errors during creation appear
            // after it.
            LOGGER.debug("SORTIE de ExtendedDataConfiguration.getBean[key=" + pKey + "]");
        }
        // BeanHelper uses the factory named by the declaration, otherwise its default factory.
        return BeanHelper.createBean(bean);
    }

    /**
     * Permet de savoir si on est dans le cas de l'existence d'une liste de bean dans
     * la configuration.
     * @param pName le nom de la liste a tester.
     * @return true si la cle pName-0 est presente dans la configuration.
     * @see #getListBean(String)
     */
    public boolean containsListKey(final String pName) {
        // Exact key only: "beans" counts as a list when "beans-0" itself exists. A key such as
        // "beans-0.class" alone is not enough.
        return this.containsListElementKey(pName, 0);
    }

    /**
     * Fonction permettant de savoir si le nieme element de la liste associee a pName existe.
     * @param pName le nom de la liste sans indice.
     * @param pIdx l'indice de l'element de la liste recherche.
     * @return true si la propriete pName-Idx existe !
     */
    private boolean containsListElementKey(final String pName, final int pIdx) {
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("ENTREE dans ExtendedDataConfiguration.containsListElementKey[name="
                    + pName + "idx=" + pIdx + "]");
        }
        // on regarde si pName est dans la configuration
        StringBuffer key = new StringBuffer(pName);
        key.append(ATTR_LIST_PREFIX);
        key.append(pIdx);
        key.append(ATTR_LIST_SUFFIXE);
        // The exact key is looked up in the wrapped configuration. For example, "beans" with index
        // 2 gives "beans-2", since the suffix is empty.
        boolean result = this.configuration.containsKey(key.toString());
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("SORTIE de ExtendedDataConfiguration.containsListElementKey[result="
                    + result + "]");
        }
        return result;
    }

    /**
     * Fonction permettant de savoir si le premier element de la liste associee a pName existe.
     * @param pName le nom de la liste sans indice.
     * @return true si une propriete pName-0.* existe !
     */
    public boolean containsListKeyStartingWith(final String pName) {
        return this.containsListKeyStartingWith(pName, 0);
    }

    /**
     * Fonction permettant de savoir si le nieme element de la liste associee a pStart existe.
     * @param pStart le debut de la cle.
     * @param pIdx l'indice de l'element de la liste recherche.
     * @return true si une propriete pStart-Idx.* existe !
     */
    public boolean containsListKeyStartingWith(final String pStart, final int pIdx) {
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("ENTREE dans ExtendedDataConfiguration.containsListKeyStartingWith[start="
                    + pStart + ",idx=" + pIdx + "]");
        }
        // initialisation de l'etat du booleen
        boolean result = false;
        StringBuffer key = new StringBuffer(50);
        // la cle etendue decoupe recherchee.
        ExtendedConfigurationKey extendedKey = new ExtendedConfigurationKey(pStart);
        // ITERATEUR SUR LES ELEMENTS DE CETTE CLE.
        Iterator<?> iter = extendedKey.iterator();
        // Forms are tried from most to least specific, and the first hit ends the loop. For
        // "p|a.b|x" and index 0 the keys are "p.a.b.x-0", "p.a.x-0", then "p.x-0", so the index
        // goes after the attribute. A form counts when its subset has any key, such as
        // "p.x-0.class".
        for (; iter.hasNext() && !result;) {
            key = new StringBuffer((String) iter.next());
            // ajout du suffixe
            key.append(ATTR_LIST_PREFIX);
            key.append(pIdx);
            key.append(ATTR_LIST_SUFFIXE);
            // on effectue le test.
            result = this.configuration.subset(key.toString()).getKeys().hasNext();
        }
        if (LOGGER.isDebugEnabled()) {
            // key holds the last form tried, which is the one that matched when result is true.
            LOGGER.debug("FIN de ExtendedDataConfiguration.containsListKeyStartingWith[key="
                    + key + ",result=" + result + "]");
        }
        return result;
    }

    /**
     * Fonction permettant d'obtenir les elements de la liste associee a pKey ou son bean
     * simple.
     * @param pKey le nom de la liste
     * @return the bean datas
     */
    public List<?> getListBean(final String pKey) {
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("ENTREE dans ExtendedDataConfiguration.getListBean[key=" + pKey + "]");
        }

        // Never null. A collection is read from index 0 and stops at the first missing index, so
        // with elements 0, 1 and 3 only 0 and 1 are read. Without an element 0 the key is read as
        // a single bean.
        List<Object> result = new ArrayList<Object>();
        // on teste la presence d'une collection ou d'un bean simple.
        if (this.containsListKeyStartingWith(pKey)) {
            // On itere sur la liste.
            for (int idx = 0; this.containsListKeyStartingWith(pKey, idx); idx++) {
                // on charge le nieme element.
                StringBuffer nameWithIdx = new StringBuffer(pKey);
                // ajout du suffixe
                nameWithIdx.append(ATTR_LIST_PREFIX);
                nameWithIdx.append(idx);
                nameWithIdx.append(ATTR_LIST_SUFFIXE);

                // Each element is declared under the exact name pKey-idx, for example "beans-1".
                Object obj = getBean(nameWithIdx.toString());
                // les elements nuls ne sont pas ajoutes
                if (null != obj) {
                    // Null beans are skipped, so list positions need not match configuration
                    // indexes.
                    result.add(obj);
                }
            }
        } else {
            Object obj = getBean(pKey);
            if (null != obj) {
                result.add(obj);
            }
        }
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("SORTIE de ExtendedDataConfiguration.getListBean[key=" + pKey + "]");
        }
        return result;
    }
}
