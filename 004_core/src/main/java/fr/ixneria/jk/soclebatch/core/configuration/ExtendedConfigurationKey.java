package fr.ixneria.jk.soclebatch.core.configuration;

import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Trois niveaux de gestion :
 * <ul>
 *   <li>Le 1er niveau correspond a une cle simple utilisee normalement.</li>
 *   <li>Le 2eme niveau correspond a une cle avec des onglets. Ce niveau est decompose en trois
 *       parties :
 *     <ul>
 *       <li>Le prefixe qui peut etre la cle simple habituelle ou une forme etendue de cle.</li>
 *       <li>Une cle definit le dernier onglet de la liste. Il est decompose par le caractere '.'
 *           et chaque element passe est, en partant de la fin, considere comme un onglet. On fait
 *           regresser l'onglet jusqu'a ce qu'il n'y ait plus de caractere '.', on passe alors au
 *           prefixe.</li>
 *       <li>Un attribut de la cle qui n'est pas modifie.</li>
 *     </ul>
 *   </li>
 *   <li>Le 3eme niveau correspond a la forme etendue des cles definie dans
 *       ExtendedDataConfiguration : il s'agit d'une cle composee de la facon suivante :
 *     <ul>
 *       <li>Un radical d'onglet sans caractere '.' de fin ;</li>
 *       <li>un delimiteur : '|' ;</li>
 *       <li>une cle : 2eme niveau ou cle simple (1er niveau) ;</li>
 *       <li>un delimiteur</li>
 *       <li>un suffixe.</li>
 *     </ul>
 *   </li>
 * </ul>
 */
public final class ExtendedConfigurationKey {

    /** Le delimiteur des niveaux d'une propriete. **/
    public static final String PROPERTY_DELIMITER = String.valueOf('.');

    /** Le delimiteur utilise lors du decoupage de la cle. **/
    private static final String KEY_DELIMITER_SPLIT = "\\|";

    /** Le delimiteur utilise lors de la creation de la cle etendue. **/
    private static final String KEY_DELIMITER = "|";

    /** constante **/
    private static final String CHAINE_VIDE = "";

    /** Le prefixe de la cle a utiliser. **/
    private String prefixe;

    /** La cle proprement dite. **/
    private String cle;

    /** L'attribut de la cle. **/
    private String attribut;


    /**
     * Compteur de modifications permettant de detecter une modification de la cle pendant une
     * iteration.
     */
    private transient int modCount = 0;

    /**
     * Constructeur par defaut cache.
     */
    private ExtendedConfigurationKey() {
    }

    /**
     * Constructeur.
     * @param pPrefixe prefixe utilise
     * @param pCle cle
     * @param pAttribut attribut
     */
    ExtendedConfigurationKey(final String pPrefixe, final String pCle, final String pAttribut) {
        this();
        this.setPrefixe(pPrefixe);
        this.setCle(pCle);
        this.setAttribut(pAttribut);
        // The setters above each raised modCount, so it is reset here and a new key always starts
        // at 0.
        this.modCount = 0;
    }

    /**
     * Constructeur.
     * @param pCle cle
     */
    ExtendedConfigurationKey(final String pCle) {
        this();
        // A key without '|' becomes the prefix alone, with no cle, so its iterator yields only
        // that key. Shorter forms come only from an extended key "prefix|cle|attribut".
        this.decoupeFormeEtendue(pCle);
        this.modCount = 0;
    }

    /**
     * Methode chargee de decouper la forme etendue de la propriete passee en parametre en prefixe,
     * cle et attribut.
     * @param pCle la forme etendue de la propriete
     */
    private void decoupeFormeEtendue(final String pCle) {
        // Lancement d'une exception dans le cas d'une cle null.
        if (pCle == null) {
            throw new IllegalArgumentException("la forme etendue de la propriete ne peut pas etre nulle !");
        }

        // on effectue le decoupage proprement dit.
        String[] elements = pCle.split(ExtendedConfigurationKey.KEY_DELIMITER_SPLIT);
        // String.split drops trailing empty parts, so "a|b|" gives two elements and a null
        // attribute. An empty leading part, as in "|b|x", gives an empty prefix that the setter
        // stores as null.
        if (elements.length == 1) {
            // la cle demandee est une cle simple donc on ne dispose que du prefixe.
            this.setPrefixe(pCle);
            this.setCle(null);
            this.setAttribut(null);
        } else {
            // on a les 3 eventuellement deux
            this.setPrefixe(elements[0]);
            this.setCle(elements[1]);
            if (elements.length == 2) {
                this.setAttribut(null);
            } else if (elements[2] != null && elements[2].startsWith(ExtendedConfigurationKey.PROPERTY_DELIMITER)) {
                // One leading '.' is stripped, so "p|c|.x" and "p|c|x" give the same attribute
                // "x".
                this.setAttribut(elements[2].substring(1));
            } else {
                this.setAttribut(elements[2]);
            }
        }
    }

    /**
     * Methode qui renvoie la forme etendue de la cle. Cette forme etendue prendra la forme suivante
     * :<br>
     * prefixe|cle|attribut
     * @return la forme etendue de la cle.
     */
    public String creeFormeEtendue() {
        // Missing parts are written as empty strings, but both delimiters are always present.
        // Prefix "p", no cle and attribute "x" give "p||x".
        StringBuffer stringbuffer = new StringBuffer(50);

        if (this.prefixe != null) {
            stringbuffer.append(this.prefixe);
        }
        stringbuffer.append(KEY_DELIMITER);
        if (this.cle != null) {
            stringbuffer.append(this.cle);
        }
        stringbuffer.append(KEY_DELIMITER);
        if (this.attribut != null) {
            stringbuffer.append(this.attribut);
        }
        return stringbuffer.toString();
    }

    /**
     * Getter.
     * @return Returns the prefixe.
     */
    protected String getPrefixe() {
        return this.prefixe;
    }

    /**
     * Setter.
     * @param pPrefixe The prefixe to set.
     */
    protected void setPrefixe(final String pPrefixe) {
        // Every call counts, even one that sets an equal value. An iterator created earlier then
        // fails on its next call to next().
        this.modCount++;
        // Empty and null are treated alike, so the getters never return an empty string.
        if (CHAINE_VIDE.equals(pPrefixe)) {
            this.prefixe = null;
        } else {
            this.prefixe = pPrefixe;
        }
    }

    /**
     * Getter.
     * @return Returns the cle.
     */
    protected String getCle() {
        return this.cle;
    }

    /**
     * Setter.
     * @param pCle The cle to set.
     */
    protected void setCle(final String pCle) {
        this.modCount++;
        if (CHAINE_VIDE.equals(pCle)) {
            this.cle = null;
        } else {
            this.cle = pCle;
        }
    }

    /**
     * Getter.
     * @return Returns the attribut.
     */
    protected String getAttribut() {
        return this.attribut;
    }

    /**
     * Setter.
     * @param pAttribut The attribut to set.
     */
    protected void setAttribut(final String pAttribut) {
        this.modCount++;
        if (CHAINE_VIDE.equals(pAttribut)) {
            this.attribut = null;
        } else {
            this.attribut = pAttribut;
        }
    }

    /**
     * Classe anonyme permettant d'obtenir un iterateur sur cette ExtendedConfigurationKey.
     * @return un iterateur sur cette cle etendue.
     */
    public Iterator<Object> iterator() {
        // Yields the key from most to least specific. With prefix "p", cle "a.b" and attribute "x"
        // it yields "p.a.b.x", "p.a.x", then "p.x". With no prefix and no attribute, cle "a.b"
        // yields "a.b", "a", then "". With no cle there is a single element: the prefix followed
        // by the attribute.
        return new Iterator<Object>() {

            /**
             * Permet de detecter un changement effectue sur la cle etendue depuis la
             * creation de l'iterateur.
             */
            private final int originalModCount = ExtendedConfigurationKey.this.modCount;
            /**
             * Permet de conserver la derniere position de l'index.
             */
            private int lastIndex = (ExtendedConfigurationKey.this.getCle() == null) ? 0 : ExtendedConfigurationKey.this
                    .getCle().length();

            /**
             * Renvoie true si l'iterateur peut etre appele a nouveau.
             * @return true si l'iterateur peut etre appele a nouveau.
             * @see Iterator#hasNext()
             */
            public boolean hasNext() {
                /*
                 * Le principe de fonctionnement est de decouper la cle sur le caractere '.' en
                 * partant de la fin. On commence donc par le mot entier puis a chaque iteration on
                 * remonte jusqu'a la prochaine occurrence du caractere '.', ce qui nous donne par
                 * exemple : "initialisation.instanciation.objetM" puis
                 * "initialisation.instanciation" puis "initialisation" puis "". Le prefixe et
                 * l'attribut sont ajoutes a chaque element. A chaque iteration on conserve alors
                 * la position de l'index.
                 */
                String lCle = ExtendedConfigurationKey.this.getCle();
                // lastIndex is the end of the next cle slice. It is -1 when only the prefix and
                // attribute remain, and -2 once that last element has been returned. With no cle,
                // 0 means the single element is still pending. hasNext never checks modCount.
                return (lCle == null && this.lastIndex == 0) || (lCle != null && this.lastIndex > -2);
            }

            /**
             * Renvoie l'element suivant.
             * @return l'element suivant.
             * @see java.util.Iterator#next()
             */
            public Object next() {
                // Any setter call after this iterator was created makes it throw here, even if the
                // values did not change.
                if (this.originalModCount == ExtendedConfigurationKey.this.modCount) {
                    if (this.hasNext()) {
                        StringBuffer stringB = new StringBuffer();
                        if (ExtendedConfigurationKey.this.getPrefixe() != null) {
                            stringB.append(ExtendedConfigurationKey.this.getPrefixe());
                        }
                        if (ExtendedConfigurationKey.this.getCle() == null) {
                            // With no cle the one element is the prefix and attribute, and -1 ends
                            // the iteration.
                            this.lastIndex = -1;
                        } else if (this.lastIndex == -1) {
                            // The last element carries no part of cle, and no '.' is added after
                            // the prefix.
                            stringB.append(CHAINE_VIDE);
                            this.lastIndex = -2;
                        } else {
                            // The '.' is added only after a non-empty prefix, so no element starts
                            // with '.'.
                            if (stringB.length() > 0) {
                                stringB.append(ExtendedConfigurationKey.PROPERTY_DELIMITER);
                            }
                            stringB.append(ExtendedConfigurationKey.this.getCle().substring(0, this.lastIndex));
                            // The next end is the last '.' strictly before the current end. For
                            // "a.b.c" the ends go 5, 3, 1, then -1.
                            this.lastIndex = ExtendedConfigurationKey.this.cle.lastIndexOf(
                                    ExtendedConfigurationKey.PROPERTY_DELIMITER, this.lastIndex - 1);
                        }
                        if (ExtendedConfigurationKey.this.getAttribut() != null) {
                            // With nothing before it, the element is the attribute alone.
                            if (stringB.length() > 0) {
                                stringB.append(ExtendedConfigurationKey.PROPERTY_DELIMITER);
                            }
                            stringB.append(ExtendedConfigurationKey.this.getAttribut());
                        }
                        return stringB.toString();
                    } else {
                        throw new NoSuchElementException("Pas d'element restant !");
                    }
                } else {
                    throw new ConcurrentModificationException(
                            "Une modification concurrente de ce ExtendedConfigurationKey a ete detectee !");
                }
            }

            /**
             * Permet de supprimer l'element courant.
             * @see java.util.Iterator#remove()
             */
            public void remove() {
                throw new UnsupportedOperationException(
                        "L'iterateur ne permet pas de modifier la cle de ExtendedConfigurationKey !");
            }

        };
    }

    @Override
    public String toString() {
        StringBuilder stringB = new StringBuilder(ExtendedConfigurationKey.class.getName());
        stringB.append("[prefixe=");
        stringB.append(this.getPrefixe());
        stringB.append(";cle=");
        stringB.append(this.getCle());
        stringB.append(";attribut=");
        stringB.append(this.getAttribut());
        stringB.append(";modCount=");
        stringB.append(this.modCount);
        stringB.append("]");
        return stringB.toString();
    }
}
