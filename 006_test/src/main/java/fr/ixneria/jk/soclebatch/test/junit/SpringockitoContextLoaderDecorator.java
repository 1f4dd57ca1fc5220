/*
 * Context loader that hands location handling and context customisation to a wrapped
 * SkTestGenericXmlContextLoader, then swaps beans for Mockito mocks and spies declared on the test
 * class through Springockito annotations. modifyLocations must run before customizeContext,
 * because it fills the mockedBeans and spiedBeans fields that customizeContext later turns into
 * bean definitions. customizeContext comes after the XML definitions are loaded, so mock and spy
 * definitions replace the XML ones registered under the same names.
 */
package fr.ixneria.jk.soclebatch.test.junit;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.kubek2k.mockito.spring.MockStepScope;
import org.kubek2k.springockito.annotations.ReplaceWithMock;
import org.kubek2k.springockito.annotations.internal.DesiredMockitoBeansFinder;
import org.kubek2k.springockito.annotations.internal.definer.MockitoBeansDefiner;
import org.kubek2k.springockito.annotations.internal.definer.MockitoSpiesDefiner;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.support.AbstractBeanDefinition;
import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.beans.factory.support.BeanDefinitionReader;
import org.springframework.beans.factory.xml.XmlBeanDefinitionReader;
import org.springframework.context.support.GenericApplicationContext;

public class SpringockitoContextLoaderDecorator extends AContextLoaderDecorator {

    public SpringockitoContextLoaderDecorator() {
        super(new SkTestGenericXmlContextLoader());
    }

    /**
     * Sorted by bean name, so mocks and spies are registered in alphabetical order; entries
     * accumulate across calls on the same loader instance.
     */
    private final transient Map<String, DesiredMockitoBeansFinder.MockProperties<ReplaceWithMock>> mockedBeans = new TreeMap<String, DesiredMockitoBeansFinder.MockProperties<ReplaceWithMock>>();

    private final transient Set<String> spiedBeans = new TreeSet<String>();

    private final transient DesiredMockitoBeansFinder mockedBeansFinder = new DesiredMockitoBeansFinder();

    private final transient MockitoBeansDefiner mockitoBeansDefiner = new MockitoBeansDefiner();

    private final transient MockitoSpiesDefiner mockitoSpiesDefiner = new MockitoSpiesDefiner();

    private void registerMocks(GenericApplicationContext pContext, Map<String, DesiredMockitoBeansFinder.MockProperties<ReplaceWithMock>> pMockedBeans) {
        for (Map.Entry<String, DesiredMockitoBeansFinder.MockProperties<ReplaceWithMock>> beanEntry : pMockedBeans.entrySet()) {
            DesiredMockitoBeansFinder.MockProperties<ReplaceWithMock> mockProperties = beanEntry.getValue();
            ReplaceWithMock replaceWithMockAnnotation = mockProperties.getAnnotationInstance();
            // Registering under the existing name overrides the bean's definition; the mock
            // factory is built from the mocked class and the annotation's extraInterfaces, name
            // and defaultAnswer.
            pContext.registerBeanDefinition(beanEntry.getKey(), mockitoBeansDefiner.createMockFactoryBeanDefinition(mockProperties.getMockClass(),
                    replaceWithMockAnnotation.extraInterfaces(), replaceWithMockAnnotation.name(),
                    replaceWithMockAnnotation.defaultAnswer()));
        }
    }

    private void registerSpies(GenericApplicationContext pContext, Set<String> pSpiedBeanNames) {
        for (String beanName : pSpiedBeanNames) {
            BeanDefinition beanDefinition = pContext.getBeanDefinition(beanName);
            String wrappedBeanName = beanName + "$$WRAPPED_WITH_SPY";
            
            // For a step-scoped bean named "reader", the original definition moves to
            // "reader$$WRAPPED_WITH_SPY" with scope "mockStep". A single "mockStepScope" bean is
            // registered if absent, and "reader" becomes the spy definition pointing at the
            // wrapped name.
            if (beanDefinition.getScope().equals("step")) {
                if (!pContext.containsBeanDefinition("mockStepScope")) {
                    AbstractBeanDefinition mockStepScopeBeanDefinition = BeanDefinitionBuilder.rootBeanDefinition(MockStepScope.class.getCanonicalName()).getBeanDefinition();
                    pContext.registerBeanDefinition("mockStepScope", mockStepScopeBeanDefinition);
                }
                beanDefinition.setScope("mockStep");
            }
            
            pContext.registerBeanDefinition(wrappedBeanName, beanDefinition);
            pContext.registerBeanDefinition(beanName, mockitoSpiesDefiner.createSpyDefinition(wrappedBeanName));
        }
    }

    private void defineMocksAndSpies(Class<?> pClazz) {
        mockedBeans.putAll(mockedBeansFinder.findMockedBeans(pClazz));
        spiedBeans.addAll(mockedBeansFinder.findSpiedBeans(pClazz));
    }

    @Override
    protected void customizeContext(GenericApplicationContext pContext) {
        try {
            // getMethod finds only public methods; it works here because the wrapped loader's
            // class overrides customizeContext and modifyLocations as public, while the declared
            // type has them protected. Any reflection failure, including an exception thrown by
            // the delegate, is rethrown as a RuntimeException.
            Method method = getContextLoader().getClass().getMethod("customizeContext", GenericApplicationContext.class);
            method.setAccessible(true);
            method.invoke(getContextLoader(), pContext);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        // Mocks come before spies, so a bean named in both ends up as a spy wrapping the mock
        // definition.
        registerMocks(pContext, mockedBeans);
        registerSpies(pContext, spiedBeans);
    }

    @Override
    protected boolean isGenerateDefaultLocations() {
        return false;
    }

    @Override
    protected String[] modifyLocations(Class<?> pClazz, String... pPassedLocations) {
        String[] resultingLocations;
        try {
            Method method = getContextLoader().getClass().getMethod("modifyLocations", Class.class, String[].class);
            method.setAccessible(true);
            resultingLocations = (String[])method.invoke(getContextLoader(), pClazz, pPassedLocations);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        defineMocksAndSpies(pClazz);

        return resultingLocations;
    }

    @Override
    protected BeanDefinitionReader createBeanDefinitionReader(GenericApplicationContext pContext) {
        // Locations are read as XML bean files.
        return new XmlBeanDefinitionReader(pContext);
    }

    @Override
    protected String getResourceSuffix() {
        // The suffix only serves default-location generation, which isGenerateDefaultLocations
        // turns off here.
        return null;
    }

}
