package fr.ixneria.jk.soclebatch.test.junit;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.log4j.Logger;
import org.springframework.batch.core.listener.StepListenerFactoryBean;
import org.springframework.beans.PropertyValue;
import org.springframework.beans.factory.NoSuchBeanDefinitionException;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.config.BeanFactoryPostProcessor;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.beans.factory.support.DefaultListableBeanFactory;
import org.springframework.beans.factory.support.GenericBeanDefinition;
import org.springframework.beans.factory.support.ManagedList;

/**
 * Re-parents step definitions (or their first ancestor without a parent) onto an abstract test
 * parent whose "listeners" list holds the tracing listener, so that Spring's list merge adds the
 * listener to each chunk step.
 */
public class SkTestBeanFactoryPostProcessor implements BeanFactoryPostProcessor {

    private static final String STEP_CLASS = "org.springframework.batch.core.configuration.xml.StepParserStepFactoryBean";

    private static final String PARENT_STEP = "parentStepForTest";
    private static final String PROPERTY_LISTENERS = "listeners";

    private static final Logger LOGGER = Logger.getLogger(SkTestBeanFactoryPostProcessor.class);

    private DefaultListableBeanFactory factory;

    private String[] stepsCandidate;

    public SkTestBeanFactoryPostProcessor(String[] pStepsCandidate) {
        stepsCandidate = pStepsCandidate.clone();
    }

    public SkTestBeanFactoryPostProcessor() {

    }

    public int getOrder() {
        return Integer.MAX_VALUE;
    }

    @Override
    public void postProcessBeanFactory(ConfigurableListableBeanFactory pFactory) {
        this.factory = (DefaultListableBeanFactory)pFactory;

        // The parent is registered before any step is re-parented, so every step pointing at
        // PARENT_STEP can resolve it when definitions are merged.
        registerListenerParentForTest();

        // A null or empty array, or one whose first entry is empty, means every step definition is
        // processed. A blank first entry also discards any entries after it.
        if (stepsCandidate == null || stepsCandidate.length == 0 || stepsCandidate[0].equals("")) {
            stepsCandidate = getAllStepsBeanDefinitionNames();
        }

        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("liste des steps candidats:" + Arrays.toString(stepsCandidate));
        } 

        for (String step : stepsCandidate) {
            modifyStepForTest(step);
        }

    }

    /**
     * Keeps only definitions whose declared class is the XML step factory bean. Definitions with
     * another class or no class name are skipped.
     */
    private String[] getAllStepsBeanDefinitionNames() {
        List<String> listStepsCandidate = new ArrayList<String>();

        for (String beanDefinitionName : factory.getBeanDefinitionNames()) {
            if (STEP_CLASS.equals(factory.getBeanDefinition(beanDefinitionName).getBeanClassName())) {
                listStepsCandidate.add(beanDefinitionName);
            }
        }
        return listStepsCandidate.toArray(new String[listStepsCandidate.size()]);
    }

    /**
     * The step, or its first ancestor without a parent, is re-parented even when it is not a chunk
     * step; only the listener merge is skipped. An unknown step name is logged and ignored instead
     * of failing the context.
     */
    private void modifyStepForTest(String pStep) {
        try {

            BeanDefinition stepBeanDefinition = factory.getBeanDefinition(pStep);

            // on attache à notre parent le premier ancêtre du step qui n'en a pas : les parents
            // déclarés sont gardés
            BeanDefinition ancetre = stepBeanDefinition;
            while (ancetre.getParentName() != null && !PARENT_STEP.equals(ancetre.getParentName())) {
                ancetre = factory.getBeanDefinition(ancetre.getParentName());
            }
            ancetre.setParentName(PARENT_STEP);

            // seuls les steps de type chunk voient leurs listeners fusionnés
            PropertyValue propertyValue = stepBeanDefinition.getPropertyValues().getPropertyValue("hasChunkElement");
            boolean isAChunkStep;
            if (propertyValue == null) {
                isAChunkStep = false;
            } else {
                // This cast requires a Boolean value; any other type throws ClassCastException.
                isAChunkStep = (Boolean)propertyValue.getValue();
            }

            if (isAChunkStep) {
                mergeListenersList(stepBeanDefinition);
            } else {
                LOGGER.error("le step " + pStep + " n'est pas un chunk, il est ignoré !");
            }

        } catch (NoSuchBeanDefinitionException exception) {
            LOGGER.error("le step " + pStep + " est inexistant dans le contexte, il est ignoré !");
        }
    }

    /**
     * With merge enabled, Spring puts the parent's elements (the tracing listener) ahead of the
     * step's own listeners when the child definition is merged with PARENT_STEP.
     */
    private ManagedList mergeListenersList(BeanDefinition pStepBeanDefinition) {

        // recuperation de la liste des listeners de chaque step
        PropertyValue listenersPropertyValue = pStepBeanDefinition.getPropertyValues().getPropertyValue(PROPERTY_LISTENERS);

        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("listener niveau step recherché:" + listenersPropertyValue);
        }

        // pas de liste de listeners sur le step
        if (listenersPropertyValue == null) {
            // rajouter une liste vide sur le propertyValues de pStepBeanDefinition
            listenersPropertyValue = new PropertyValue(PROPERTY_LISTENERS, new ManagedList());
            pStepBeanDefinition.getPropertyValues().addPropertyValue(listenersPropertyValue);
        }

        // la liste mergée finale
        ManagedList listListeners = (ManagedList)listenersPropertyValue.getValue();

        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("listeners niveau step recherché:" + listListeners);
        }

        listListeners.setMergeEnabled(true);

        return listListeners;
    }

    /**
     * Registers an abstract parent (never instantiated on its own) with listeners =
     * [StepListenerFactoryBean(delegate = SkTestListener.createListener())].
     */
    private void registerListenerParentForTest() {

        GenericBeanDefinition parentStepBeanDefinition = new GenericBeanDefinition();
        parentStepBeanDefinition.setAbstract(true);

        BeanDefinition listenerBeanDefinition = new GenericBeanDefinition();
        listenerBeanDefinition.setBeanClassName(SkTestListener.class.getName());
        listenerBeanDefinition.setFactoryMethodName("createListener");

        BeanDefinition listenersBeanDefinition = new GenericBeanDefinition();
        listenersBeanDefinition.setBeanClassName(StepListenerFactoryBean.class.getName());
        listenersBeanDefinition.getPropertyValues().addPropertyValue("delegate", listenerBeanDefinition);

        ManagedList listListenersForParent = new ManagedList();
        listListenersForParent.add(listenersBeanDefinition);
        PropertyValue listenersPropertyValue = new PropertyValue(PROPERTY_LISTENERS, listListenersForParent);

        parentStepBeanDefinition.getPropertyValues().addPropertyValue(listenersPropertyValue);

        factory.registerBeanDefinition(PARENT_STEP, parentStepBeanDefinition);
    }

    public DefaultListableBeanFactory getFactory() {
        return factory;
    }

    public void setFactory(DefaultListableBeanFactory pFactory) {
        this.factory = pFactory;
    }

    public String[] getStepsCandidate() {
        return stepsCandidate.clone();
    }

    public void setStepsCandidate(String[] pStepsCandidate) {
        this.stepsCandidate = pStepsCandidate.clone();
    }
}
