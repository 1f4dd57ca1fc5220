package fr.ixneria.jk.soclebatch.core.configuration;

import java.util.Iterator;

import org.apache.commons.configuration.AbstractConfiguration;
import org.apache.commons.configuration.Configuration;
import org.apache.commons.configuration.event.ConfigurationEvent;
import org.apache.commons.configuration.event.ConfigurationListener;
import org.apache.commons.configuration.event.EventSource;

/**
 *
 * Une configuration qui recherche une cle puis ses formes raccourcies dans la configuration mere.
 *
 */
final class FiliationConfiguration extends AbstractConfiguration {

    /** Configuration mere. **/
    private transient Configuration configuration;

    /**
     * Constructeur prive.
     */
    private FiliationConfiguration() {
    }

    /**
     * Constructeur.
     *
     * @param pConfig pConfig: composant source des entrees du properties.
     */
    FiliationConfiguration(final Configuration pConfig) {
        this();
        // Events from the parent are forwarded unchanged to listeners registered here.
        this.configuration = pConfig;
        // Synchronisation sur la source
        if (this.configuration instanceof EventSource) {
            ((EventSource) this.configuration).addConfigurationListener(new ConfigurationListener() {

                /**
                 * Destination: ecoute des configuration listener.
                 */
                public void configurationChanged(final ConfigurationEvent pEvent) {
                    synchronized (FiliationConfiguration.this.getConfigurationListeners()) {
                        Iterator<?> listenersIterator =
                                FiliationConfiguration.this.getConfigurationListeners()
                                .iterator();
                        while (listenersIterator.hasNext()) {
                            ConfigurationListener listener =
                                    (ConfigurationListener) listenersIterator
                                    .next();
                            listener.configurationChanged(pEvent);
                        }
                    }
                }
            });
        }
    }

    /**
     * REGLE: on ajoute directement a la configuration mere.
     */
    @Override
    protected void addPropertyDirect(final String pKey, final Object pValue) {
        // Writes go to the parent under the exact key given; no shorter form is involved.
        this.configuration.addProperty(pKey, pValue);
    }

    /**
     * REGLE: on contient la cle X.Y.Z si la cle exacte ou l'une de ses formes raccourcies
     * (X.Y, X) est presente.
     */
    @Override
    public boolean containsKey(final String pKey) {
        boolean result = false;
        // on decoupe le pKey (par exemple initialisation.instanciation en initialisation et
        // instanciation).
        ExtendedConfigurationKey extendedKey = new ExtendedConfigurationKey(pKey);
        // si une des proprietes de l'iterateur est presente, on peut sortir en sachant que la cle
        // est presente.
        Iterator<?> iterator = extendedKey.iterator();
        for (; iterator.hasNext() && !result;) {
            // A plain key without '|' is tried as is. An extended key "p|a.b|x" also tries "p.a.x"
            // and "p.x" after "p.a.b.x".
            result = this.configuration.containsKey((String) iterator.next());
        }
        return result;
    }

    /**
     * REGLE: Iterateur sur les cles de la configuration mere.
     * @return l'iterateur sur les cles de la configuration mere.
     * @see AbstractConfiguration#getKeys() AbstractConfiguration#getKeys()
     */
    @Override
    public Iterator<?> getKeys() {
        // Only the parent's real keys are listed. A key answered through a shorter form does not
        // appear here.
        return this.configuration.getKeys();
    }

    /**
     * REGLE: On renvoie la valeur du niveau le plus precis existant : on part de la cle complete
     * puis on remonte niveau par niveau jusqu'a trouver une valeur non nulle.
     */
    public Object getProperty(final String pKey) {
        Object result = null;
        // on decoupe le pKey (par exemple initialisation.instanciation en initialisation et
        // instanciation).
        ExtendedConfigurationKey extendedKey = new ExtendedConfigurationKey(pKey);
        // des qu'une des proprietes de l'iterateur renvoie une valeur, on peut sortir.
        Iterator<?> iterator = extendedKey.iterator();
        for (; iterator.hasNext() && result == null;) {
            // A form whose value is null counts as absent, and the next shorter form is tried.
            // Null is returned when no form has a value.
            result = this.configuration.getProperty((String) iterator.next());
        }
        return result;
    }

    /**
     * REGLE: Methode deleguee a la configuration mere.
     */
    @Override
    public boolean isEmpty() {
        return this.configuration.isEmpty();
    }
}
