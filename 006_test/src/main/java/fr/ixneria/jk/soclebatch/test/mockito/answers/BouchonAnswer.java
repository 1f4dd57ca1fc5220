package fr.ixneria.jk.soclebatch.test.mockito.answers;

import java.lang.reflect.Method;

import org.mockito.invocation.InvocationOnMock;
import org.mockito.stubbing.Answer;

/**
 * Answer de Mockito qui permet de déléguer l'implémentation des méthodes du Mock
 * à un bouchon.
 *
 */
public class BouchonAnswer<T extends Object> implements Answer<T> {

    private final transient Object bouchonInstance;

    /**
     * @param pBouchonInstance
     *            le bouchon vers lequel les appels sont délégués
     */
    public BouchonAnswer(Object pBouchonInstance) {
        this.bouchonInstance = pBouchonInstance;
    }

    @Override
    @SuppressWarnings("unchecked")
    public T answer(InvocationOnMock pInvocation) throws Throwable {
        // Délégation de la méthode appelée vers la méthode de même signature du bouchon

        Method method = pInvocation.getMethod();

        // getMethod finds only public methods, inherited ones included; with no exact match it
        // throws NoSuchMethodException. Exceptions thrown by the stub reach the caller wrapped in
        // InvocationTargetException.
        return (T) bouchonInstance.getClass().getMethod(method.getName(), method.getParameterTypes())
                .invoke(bouchonInstance, pInvocation.getArguments());
    }

}
