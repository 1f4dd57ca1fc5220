package fr.ixneria.jk.soclebatch.test.junit;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;
import org.springframework.context.support.GenericApplicationContext;
import org.springframework.test.context.ContextConfigurationAttributes;

/**
 * Chargeur de contexte spring permettant de fixer par défault ou de customiser le context du test.<Br>
 * la localiser de la définition du context du test doit se décliner de la manière suivante :<Br><Br>
 * <code>
 * /fr/ixneria/<codeProjet>/batch/<idBatch>/job/job.xml
 * </code>
 *
 */
public class SkDefaultLocationSmartContextLoader extends AbstractSkDelegatingSmartContextLoader{

    /*
     * permet d'iniatilisé le context du test avec la location du xml du job.
     */
	private static final String XML_CONFIG_FOR_USE_CASE = "/fr/ixneria/<codeProjet>/batch/<idBatch>/job/job.xml";


	/**
	 * Per loader instance, so only the first attributes processed can receive a default location.
	 */
	private boolean processed = false;

	private static final Logger LOGGER = Logger.getLogger(SkDefaultLocationSmartContextLoader.class);

    @Override
    public void processContextConfiguration(ContextConfigurationAttributes configAttributes) {
    	if (LOGGER.isInfoEnabled()) {
			LOGGER.info("processContextConfiguration:"+configAttributes);
		}
    	if(!processed){
	    	setDefaultLocation(configAttributes);
	    	processed=true;
    	}

        super.processContextConfiguration(configAttributes);
    }

    /**
     * Positionne la localisation du context si rien n'a été défini dans la classe de test.
     * @param configAttributes
     */
    private void setDefaultLocation(ContextConfigurationAttributes configAttributes) {

		//Localisation du context à défault : /fr/ixneria/<codeProjet>/batch/<idBatch>/job/job.xml
        if(!configAttributes.hasLocations() && !configAttributes.hasClasses()){
        	// Applied only when the test declares neither locations nor classes.
        	String xmlConfigPath = getLocationsForUsecaseContext(configAttributes.getDeclaringClass());
        	configAttributes.setLocations(new String[]{xmlConfigPath});
        }
    }

    /**
     * Calcule la localisation du fichier xml du job à partir du nom et du package de la classe de test.
     *
     * @param pJunitClass la classe de test pour laquelle on souhaite disposer des fichiers de configuration du use case.
     * @return le fichier xml de configuration nécessaire au use case.
     */
    private String getLocationsForUsecaseContext(final Class<?> pJunitClass) {
    	// Example: test class fr.ixneria.abc.batch.MonBatchTest gives batch "monbatch" and project
    	// "abc", hence /fr/ixneria/abc/batch/monbatch/job/job.xml. A class name not ending in Test,
    	// or a package without the fr.ixneria.….batch form, makes group() throw. That error is
    	// rethrown below with the class name.
    	final String batchRegexp = "(.+?)Test$";
    	try{
    		final String className 			= 	pJunitClass.getSimpleName();
	    	final Pattern patternForBatch 	= 	Pattern.compile(batchRegexp);
	    	final Matcher matcherForBatch 	= 	patternForBatch.matcher(className);
	    	matcherForBatch.find();
	    	final String batchNameTmp 		= 	matcherForBatch.group(1);
	    	// A fixed locale keeps the lowercasing independent of the JVM default.
	    	final String batchName 			= 	batchNameTmp.toLowerCase(Locale.FRENCH);

	    	final String packageName 		= 	pJunitClass.getPackage().getName();
	    	// The greedy group runs up to the last ".batch" in the package name, and any dots in
	    	// it stay dots in the path.
	    	final Pattern patternForProjectName = Pattern.compile("^fr\\.ixneria\\.(.*)\\.batch");
	    	final Matcher matcherForProjectName = patternForProjectName.matcher(packageName);
	    	matcherForProjectName.find();

	    	String xmlPathCOnfiguration = SkDefaultLocationSmartContextLoader.XML_CONFIG_FOR_USE_CASE.replace("<idBatch>", batchName);
	    	xmlPathCOnfiguration =xmlPathCOnfiguration.replace("<codeProjet>", matcherForProjectName.group(1));
	    	return xmlPathCOnfiguration;
    	}catch(Exception e){
    		throw new RuntimeException("Impossible de localiser la configuration pour la classe :"
    	    		+pJunitClass.getName()+", verifiez que la classe respecte l'expression reguliere:"+batchRegexp, e);
    	}
	}

	@Override
	public void doCustomizeContext(GenericApplicationContext context) {}
}
