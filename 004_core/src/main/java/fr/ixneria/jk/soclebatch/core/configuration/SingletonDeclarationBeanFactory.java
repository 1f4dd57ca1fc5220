package fr.ixneria.jk.soclebatch.core.configuration;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.configuration.beanutils.BeanDeclaration;
import org.apache.commons.configuration.beanutils.DefaultBeanFactory;
import org.apache.log4j.Logger;

/**
 * Bean factory "singletoniser" : un seul bean est cree par declaration de bean.
 */
public class SingletonDeclarationBeanFactory extends DefaultBeanFactory {
	/** Logger. **/
    private static final Logger LOGGER = Logger.getLogger(SingletonDeclarationBeanFactory.class);

    /** liste des beans additionne. **/
    private final transient Map<BeanDeclaration, Object> beans;
    
    /** Constructeur.
     * 
     */
    public SingletonDeclarationBeanFactory(){
    	super();
    	// Strong references: every bean created stays alive as long as this factory.
    	this.beans = new HashMap<BeanDeclaration, Object>();
    }
    
    /**
     * Creation d'un bean si cela n'a pas encore été fait.
     *  
     * @param pClass classe a instancier
     * @param pDeclaration beandeclaraton
     * @param pConstructor parametre
     * @return resultat
     * @throws Exception exception remontee
     */
    @Override
    public Object createBean(final Class pClass, final BeanDeclaration pDeclaration, final Object pConstructor) throws Exception {

    	Object result;
    	
    	synchronized(this.beans){
	    	// Lookup uses the declaration's equals and hashCode. pClass and pConstructor are not
	    	// part of the key, so an equal declaration returns the first bean whatever class is
	    	// asked for.
	    	result = beans.get(pDeclaration);
	    	// A null bean is never cached and is created again on every call.
	    	if (result == null){
	    		if (LOGGER.isDebugEnabled()){
	    			LOGGER.debug("SingletonDeclarationBeanFactory.createBean : le bean n'est pas dans la map, on le cree et on le retourne.");
	    		}
	    		
	    		// Creation runs under the lock, giving one bean per declaration even across
	    		// threads. A nested call from the same thread re-enters the lock.
	    		result = super.createBean(pClass, pDeclaration, pConstructor);
	    		this.beans.put(pDeclaration, result);
	    	}else{
	    		if (LOGGER.isDebugEnabled()){
	    			LOGGER.debug("SingletonDeclarationBeanFactory.createBean : le bean est dans la map, on le recupere et on le retourne.");
	    		}
	    	}
    	}
    	
        return result;
    }
}
