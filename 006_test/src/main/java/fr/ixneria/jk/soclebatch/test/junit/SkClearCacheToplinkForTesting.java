package fr.ixneria.jk.soclebatch.test.junit;

import fr.ixneria.jb.ACIDBusinessObject;
import fr.ixneria.jb.Store;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;
import org.junit.Test;

/**
 * Test permettant de clear les caches Toplink des persistenceObjects
 * enregistrés.
 * 
 * 
 */
public class SkClearCacheToplinkForTesting {

    /**
     * Static, so registrations from every test in the JVM accumulate until reset(). The same class
     * can be added more than once.
     */
    private static List<Class<? extends ACIDBusinessObject<?>>> persistenceObjects = new ArrayList<Class<? extends ACIDBusinessObject<?>>>();
    
    private static final Logger LOGGER = Logger.getLogger(SkClearCacheToplinkForTesting.class);
    
    
    /**
     * Affiche l'ensemble des caches des identités toplink.
     * @param pMessage le message à afficher suivant le traitement effectué.
     */
    private void printCache(final String pMessage)
    {
        if (LOGGER.isInfoEnabled()) 
        {
            LOGGER.info("\n---------------------" + pMessage + "-------------------------\n");
            // The identity maps are printed only when INFO is enabled.
            Store.getCurrent().getTopLinkSession().getIdentityMapAccessor().printIdentityMaps();
        }
    }

    
    /**
     * Vide les caches d'identité Toplink des persistenceObjects enregistrés.
     */
    
    @Test
    public void clearcache() {
        
        Store.open();
        this.printCache("Before Clear Cache");
 
        for (final Iterator<Class<? extends ACIDBusinessObject<?>>> iterator = persistenceObjects.iterator(); iterator.hasNext();) {
            final Class<? extends fr.ixneria.jb.ACIDBusinessObject<?>> persistenceObjectClass = iterator.next();
            // With nothing registered, the test only prints the maps before and after.
            Store.getCurrent().getTopLinkSession().getIdentityMapAccessor().initializeIdentityMap(persistenceObjectClass);
        }
        
        this.printCache("After Clear Cache");

        Store.close();
    }
    
    /**
     * Ajoute un nouveau persistenceObject dont on souhaite clear le cache.
     * @param persistenceObjectClass le persistenceObject à supprimer de cache.
     */
    public static void addPersistenceObjectClassToClear(final Class<? extends ACIDBusinessObject<?>> persistenceObjectClass) {
        persistenceObjects.add(persistenceObjectClass);
    }
    /**
     * reset de la liste des persistenceObject dans le cache Toplink.
     */
    public static void reset() {
        persistenceObjects.clear();
    }
    
}
