package fr.ixneria.jk.soclebatch.test.springockito.answers;

import java.lang.reflect.Method;

import org.mockito.invocation.InvocationOnMock;
import org.mockito.stubbing.Answer;

/**
 * Implémentation d'un Answer qui va déléguer l'invocation à une instance de notre bouchon.
 *
 * @param <T> type du mock
 */
public class BouchonAnswer<T> implements Answer<T> {

    private final Object bouchonInstance;


    /**
     * Construit une réponse qui délégue à une instance de bouchon.
     *
     * @param pBouchonInstance instance de l'impl du bouchon
     */
    public BouchonAnswer(final Object pBouchonInstance) {
        this.bouchonInstance = pBouchonInstance;
    }

    @Override
    public T answer(final InvocationOnMock pInvocation) throws Throwable {
        final Method method = pInvocation.getMethod();
        // Only a public method with the same name and parameter types is found; a missing one
        // throws NoSuchMethodException, and exceptions from the bouchon arrive wrapped in
        // InvocationTargetException.
        return (T) this.bouchonInstance.getClass()
                .getMethod(method.getName(), method.getParameterTypes())
                .invoke(this.bouchonInstance, pInvocation.getArguments());
    }
}
