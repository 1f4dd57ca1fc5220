package fr.ixneria.jk.soclebatch.core.configuration;

import java.util.Iterator;

import org.apache.commons.configuration.AbstractConfiguration;
import org.apache.commons.configuration.Configuration;
import org.apache.commons.configuration.event.ConfigurationEvent;
import org.apache.commons.configuration.event.ConfigurationListener;
import org.apache.commons.configuration.event.EventSource;
import org.apache.log4j.Logger;

/**
 * Une classe qui encapsule une configuration, implementation de configuration. Lorsque cette
 * configuration est encapsulee, elle est en lecture seule.
 * <br>
 * Etant en lecture seule seules les methodes liees a l'interrogation de la configuration sont
 * deleguees. La methode addPropertyDirect n'ajoute rien a la configuration.
 *
 */
final class ReadOnlyConfiguration extends AbstractConfiguration {

    /**
     * Logger.
     */
    private static final Logger LOGGER = Logger.getLogger(ReadOnlyConfiguration.class);
    /**
     * Configuration mere.
     */
    private Configuration configuration;

    /**
     * Constructeur prive.
     */
    private ReadOnlyConfiguration() {
    }

    /**
     * Constructeur.
     *
     * @param pConfig pConfig: composant source des entrees du properties.
     */
    ReadOnlyConfiguration(final Configuration pConfig) {
        this();
        // Events from the wrapped configuration are forwarded here, so changes made to it directly
        // are still reported through this view.
        this.setConfiguration(pConfig);
        // Synchronisation sur la source
        if (this.getConfiguration() instanceof EventSource) {
            ((EventSource) this.getConfiguration()).addConfigurationListener(new ConfigurationListener() {

                /**
                 * Destination: ecoute des configuration listener.
                 */
                public void configurationChanged(final ConfigurationEvent pEvent) {
                    synchronized (ReadOnlyConfiguration.this.getConfigurationListeners()) {
                        Iterator<?> listenersIterator =
                                ReadOnlyConfiguration.this.getConfigurationListeners().iterator();
                        while (listenersIterator.hasNext()) {
                            ConfigurationListener listener =
                                    (ConfigurationListener) listenersIterator.next();
                            listener.configurationChanged(pEvent);
                        }
                    }
                }
            });
        }
    }

    /**
     * Getter.
     * @return Returns the configuration.
     */
    private Configuration getConfiguration() {
        return this.configuration;
    }

    /**
     * Accesseur.
     * @param pConfiguration The configuration to set.
     */
    private void setConfiguration(final Configuration pConfiguration) {
        this.configuration = pConfiguration;
    }

    /**
     * Comme c'est notre configuration en lecture seule, on ne doit normalement jamais s'appeler
     * cette methode. On va toutefois si le mode debug est actionne indiquer que la configuration
     * est en lecture seule et qu'on ne peut pas utiliser cette methode.
     */
    @Override
    protected void addPropertyDirect(final String pKey, final Object pValue) {
        // Writes are dropped silently. No exception is thrown, the wrapped configuration stays
        // unchanged, and only a debug log shows the call.
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Appel de la methode addPropertyDirect: la propriete ["
                    + pKey + "," + pValue
                    + "] ne doit pas etre ajoutee a la configuration " + "par l'intermediaire de cette methode.");
        }
    }

    /**
     * Cette methode permet de savoir si la cle exacte se trouve dans la configuration.
     * @see AbstractConfiguration#containsKey(java.lang.String)
     * @param pKey cle
     * @return true si la cle se trouve dans la configuration
     */
    @Override
    public boolean containsKey(final String pKey) {
        // Exact key only; unlike FiliationConfiguration, no shorter form is tried.
        return this.getConfiguration().containsKey(pKey);
    }

    /**
     * Methode deleguee au parent.
     * @return iterator
     * @see AbstractConfiguration#getKeys()
     */
    @Override
    public Iterator<?> getKeys() {
        return this.getConfiguration().getKeys();
    }

    /**
     * Methode deleguee au parent.
     * @param pKey cle
     * @return property
     * @see AbstractConfiguration#getProperty(java.lang.String)
     */
    @Override
    public Object getProperty(final String pKey) {
        // Read at call time from the wrapped configuration, so changes made to it after wrapping
        // are visible.
        return this.getConfiguration().getProperty(pKey);
    }

    /**
     * Methode deleguee au parent.
     * @return true si vide
     * @see AbstractConfiguration#isEmpty()
     */
    @Override
    public boolean isEmpty() {
        return this.getConfiguration().isEmpty();
    }
}
