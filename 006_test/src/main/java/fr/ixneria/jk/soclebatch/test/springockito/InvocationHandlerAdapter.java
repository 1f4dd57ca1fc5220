/*
 * Routes calls made on an AOP proxy into a Mockito MockHandler, so that a spy can record, stub and
 * verify calls on a proxied bean. The equals and hashCode calls are answered here by identity.
 * Every other call is wrapped in an AopInvocationImpl, and that invocation's real method resumes
 * the interceptor chain. The object handed to the handler as the mock is whatever setProxyMock
 * last stored, and it stays null until that setter is called.
 */
package fr.ixneria.jk.soclebatch.test.springockito;

import java.lang.reflect.Method;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;
import org.mockito.internal.invocation.InvocationImpl;
import org.mockito.internal.invocation.MockitoMethod;
import org.mockito.internal.invocation.realmethod.RealMethod;
import org.mockito.internal.progress.SequenceNumber;
import org.mockito.internal.util.ObjectMethodsGuru;
import org.mockito.invocation.MockHandler;

/** Adaptateur de gestionnaire de mock pour ajouter le support des spy pour les beans AOP. */
final class InvocationHandlerAdapter implements MethodInterceptor {
	private MockHandler handler;
	private final ObjectMethodsGuru objectMethodsGuru = new ObjectMethodsGuru();
	private Object proxyMock;

	public void setProxyMock(final Object pProxyMock) {
		proxyMock = pProxyMock;
	}

	public InvocationHandlerAdapter(final MockHandler pHandler) {
		handler = pHandler;
	}

	@Override
	public Object invoke(final MethodInvocation pMethodInvocation) throws Throwable {
		if (objectMethodsGuru.isEqualsMethod(pMethodInvocation.getMethod())) {
			// Equality is by reference: the result is true only when the argument is the very
			// instance returned by getThis().
			return pMethodInvocation.getThis() == pMethodInvocation.getArguments()[0];
		}
		if (objectMethodsGuru.isHashCodeMethod(pMethodInvocation.getMethod())) {
			// The hash comes from the identity of proxyMock rather than from the target, so it
			// follows the object given to the handler as the mock.
			return System.identityHashCode(proxyMock);
		}
		// A null argument array is rejected before any invocation is built.
		if (pMethodInvocation.getArguments() == null) {
			throw new IllegalArgumentException();
		}
		// One ProxiedMethod serves both as the method description and as the real method, so
		// callRealMethod goes back into this same interception chain.
		final ProxiedMethod proxiedMethod = new ProxiedMethod(pMethodInvocation);
		return handler
				.handle(new AopInvocationImpl(proxyMock, proxiedMethod, pMethodInvocation.getArguments(),
						SequenceNumber.next(), proxiedMethod));
	}

	public MockHandler getHandler() {
		return handler;
	}

	public void setHandler(final MockHandler pHandler) {
		handler = pHandler;
	}

	/** Implémentation AOP d'une invocation. */
	static class AopInvocationImpl extends InvocationImpl {
		private final RealMethod realMethod;

		public AopInvocationImpl(final Object pMock, final MockitoMethod pMockitoMethod, final Object[]
				pArgs, final int pSequenceNumber, final RealMethod pRealMethod) {
			super(pMock, pMockitoMethod, pArgs, pSequenceNumber, pRealMethod);
			realMethod = pRealMethod;
		}

		@Override
		public Object callRealMethod() throws Throwable {
			// ProxiedMethod ignores the target and the arguments it is given here, and proceeds
			// with the intercepted call's own ones.
			return realMethod.invoke(getMock(), getRawArguments());
		}
	}

	private static class ProxiedMethod implements MockitoMethod, RealMethod {
		private Method method;
		private final MethodInvocation methodInvocation;

		public ProxiedMethod(final MethodInvocation pMethodInvocation) {
			method = pMethodInvocation.getMethod();
			methodInvocation = pMethodInvocation;
		}

		@Override
		public String getName() {
			return method.getName();
		}

		@Override
		public Class<?> getReturnType() {
			return method.getReturnType();
		}

		@Override
		public Class<?>[] getParameterTypes() {
			return method.getParameterTypes();
		}

		@Override
		public Class<?>[] getExceptionTypes() {
			return method.getExceptionTypes();
		}

		@Override
		public boolean isVarArgs() {
			return method.isVarArgs();
		}

		@Override
		public Method getJavaMethod() {
			return method;
		}

		@Override
		public Object invoke(final Object pTarget, final Object[] pArguments) throws Throwable {
			// Calling proceed() lets the next interceptor or the target handle the original call.
			return methodInvocation.proceed();
		}
	}
}
