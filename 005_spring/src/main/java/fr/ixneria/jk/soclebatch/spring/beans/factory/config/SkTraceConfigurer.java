package fr.ixneria.jk.soclebatch.spring.beans.factory.config;

import fr.ixneria.jk.soclebatch.spring.listener.SkTraceListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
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
 * Classe {@link SkTraceConfigurer}. Cette classe a comme objectif d'ajouter sur tous les steps (ou une partie), un listener permettant d'afficher dans les
 * fichiers de logs, toutes les informations utiles. Ce listener est ajoute sur un step parent. Seuls les steps de type chunk (test sur hasChunkElement)
 * fusionnent leurs listeners avec ceux du parent.
 */
public class SkTraceConfigurer implements BeanFactoryPostProcessor {

	/** logger */
	private static final Logger LOGGER = LoggerFactory.getLogger(SkTraceConfigurer.class);

	/** Nom de la classe des beans de step. */
	private static final String STEP_CLASS = "org.springframework.batch.core.configuration.xml.StepParserStepFactoryBean";

	/** step parent. */
	private static final String PARENT_STEP = "parentStep";

	/** propriété listeners */
	private static final String PROPERTY_LISTENERS = "listeners";

	/** factory. */
	private DefaultListableBeanFactory factory;

	/** liste des steps candidats. */
	private String[] stepsCandidate;

	/**
	 * Constructeur à partir de la liste des beanName des steps sur lesquels ajouter le listener.
	 * @param pStepsCandidate a list of steps, where the listener would be added.
	 */
	public SkTraceConfigurer(String[] pStepsCandidate) {
		// A null array fails here with a NullPointerException. The array is copied, so later
		// changes by the caller don't alter the step list.
		this.stepsCandidate = pStepsCandidate.clone();
	}

	/**
	 * Constructeur par défaut
	 */
	public SkTraceConfigurer() {
		super();
	}

	public int getOrder() {
		return Integer.MAX_VALUE;
	}

	/**
	 * Post-traitement sur le beanFactory.
	 * @param pFactory le factory Spring.
	 */
	@Override
	public void postProcessBeanFactory(final ConfigurableListableBeanFactory pFactory) {
		LOGGER.info("Configuration des steps dont l'execution doit etre tracee dans les logs.");

		// Recuperation de la factory
		factory = (DefaultListableBeanFactory) pFactory;
		// definition du parent step
		registerListenerParent();
		// Traitement de tous les steps selon la liste
		if (stepsCandidate == null || stepsCandidate.length == 0 || stepsCandidate[0].equals("")) {
			// The parent is registered first but has no bean class name, so this scan never picks
			// it up. Only the first entry is tested for blankness, so a blank entry after a real
			// name is kept and later skipped as unknown.
			stepsCandidate = this.getAllStepsBeanDefinitionNames();
		}
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("Liste des steps candidats:" + Arrays.toString(stepsCandidate));
		}

		for (final String step : stepsCandidate) {
			modifySteps(step);
		}
	}

	/**
	 * Déclaration du parent.
	 */
	private void registerListenerParent() {
		// parent de tous les steps
		final GenericBeanDefinition parentStepBeanDefinition = new GenericBeanDefinition();
		// The parent is abstract, so it is never instantiated itself. It only supplies its
		// listeners property to the steps that name it as parent.
		parentStepBeanDefinition.setAbstract(true);

		// création du listener
		final BeanDefinition skTraceListenerBeanDefinition = new GenericBeanDefinition();
		skTraceListenerBeanDefinition.setBeanClassName(SkTraceListener.class.getName());
		// No factory bean name is set, so the listener is built by calling the static
		// createListener method on SkTraceListener.
		skTraceListenerBeanDefinition.setFactoryMethodName("createListener");

		// création du factory pour le listener
		final BeanDefinition stepListenerFactoryBean = new GenericBeanDefinition();
		stepListenerFactoryBean.setBeanClassName(StepListenerFactoryBean.class.getName());

		// The listener is an inner bean definition wrapped by StepListenerFactoryBean, which
		// adapts it to the step listener interfaces it implements.
		stepListenerFactoryBean.getPropertyValues().addPropertyValue("delegate", skTraceListenerBeanDefinition);

		// On ajoute la liste des listeners au parent :
		final ManagedList listListenersForParent = new ManagedList();
		listListenersForParent.add(stepListenerFactoryBean);
		// This property is inherited by every step whose parent is set below. Only a chunk step
		// with merge enabled adds its own listeners to it.
		final PropertyValue listenersPropertyValue = new PropertyValue(PROPERTY_LISTENERS, listListenersForParent);
		parentStepBeanDefinition.getPropertyValues().addPropertyValue(listenersPropertyValue);

		LOGGER.debug("Listener ajoute sur un step parent à tous les steps : {}", skTraceListenerBeanDefinition);

		// ajout du parent au factory
		factory.registerBeanDefinition(PARENT_STEP, parentStepBeanDefinition);

	}


	/**
	 * Retourne tous les steps.
	 * @return tous les steps du factory.
	 */
	private String[] getAllStepsBeanDefinitionNames() {
		final List<String> listStepsCandidate = new ArrayList<String>();
		for (final String beanDefinitionName : factory.getBeanDefinitionNames()) {
			// Matching is by exact class name string. Step definitions built with any other class
			// are not selected automatically.
			if (STEP_CLASS.equals(factory.getBeanDefinition(beanDefinitionName).getBeanClassName())) {
				listStepsCandidate.add(beanDefinitionName);
			}
		}
		return listStepsCandidate.toArray(new String[listStepsCandidate.size()]);
	}

	/**
	 * Modification du step avec le listener et le fait qu'il hérite d'un parent.
	 * @param pStep beanName of the step.
	 */
	private void modifySteps(final String pStep) {
		try {
			// Every candidate gets the parent, chunk or not, through its first ancestor without a
			// parent. The chunk test below only decides whether the step's own listeners are merged.
			final BeanDefinition stepBeanDefinition = factory.getBeanDefinition(pStep);
			// On ajoute le parent au premier ancetre du step qui n'en a pas : les parents declares
			// sont gardes
			BeanDefinition ancetre = stepBeanDefinition;
			while (ancetre.getParentName() != null && !PARENT_STEP.equals(ancetre.getParentName())) {
				ancetre = factory.getBeanDefinition(ancetre.getParentName());
			}
			ancetre.setParentName(PARENT_STEP);
			// tag <chunk>
			final PropertyValue propertyValue = stepBeanDefinition.getPropertyValues().getPropertyValue("hasChunkElement");
			boolean isAChunkStep;
			if (propertyValue == null) {
				isAChunkStep = false;
			} else {
				isAChunkStep = (boolean) propertyValue.getValue();
			}
			if (isAChunkStep) {
				// on recupere les listeners declare du step et on ajoute au depend le listener de trace
				mergeListenersList(stepBeanDefinition);
			} else {
				LOGGER.debug("Le step " + pStep + " n'est pas un chunk, il est ignore !");
			}
		} catch (final NoSuchBeanDefinitionException exception) {
			// An unknown name is logged and skipped, so a wrong entry in the list doesn't stop the
			// context from starting.
			LOGGER.info("Le step " + pStep + " est inexistant dans le contexte, il est ignore !");
		}
	}

	/**
	 * Lecture de la liste des listeners pour les récupérer en mode fusion.
	 * @param pStepBeanDefinition step en cours
	 * @return liste des listeners avec la fusion déclenchée.
	 */
	@SuppressWarnings("unchecked")
	private ManagedList mergeListenersList(final BeanDefinition pStepBeanDefinition) {
		// Ajout des listeners
		PropertyValue listenersPropertyValue = pStepBeanDefinition.getPropertyValues().getPropertyValue(PROPERTY_LISTENERS);
		if (listenersPropertyValue == null) {
			// A step that declares no listeners gets an empty list, so the merge result is just
			// the parent's trace listener.
			listenersPropertyValue = new PropertyValue(PROPERTY_LISTENERS, new ManagedList());
			pStepBeanDefinition.getPropertyValues().addPropertyValue(listenersPropertyValue);
		}
		final ManagedList listListeners = (ManagedList) listenersPropertyValue.getValue();

		LOGGER.debug("Listeners definis pour ce step : {}", listListeners);

		// With merge enabled, Spring puts the parent's elements first and then the child's. The
		// trace listener therefore runs ahead of the step's own listeners.
		listListeners.setMergeEnabled(true);
		return listListeners;
	}

	/**
	 * @return the factory
	 */
	public DefaultListableBeanFactory getFactory() {
		return factory;
	}

	/**
	 * @param pFactory the factory to set
	 */
	public void setFactory(final DefaultListableBeanFactory pFactory) {
		this.factory = pFactory;
	}

	/**
	 * @return the stepsCandidate
	 */
	public String[] getStepsCandidate() {
		return stepsCandidate.clone();
	}

	/**
	 * @param pStepsCandidate the stepsCandidate to set
	 */
	public void setStepsCandidate(final String[] pStepsCandidate) {
		this.stepsCandidate = pStepsCandidate.clone();
	}

}
