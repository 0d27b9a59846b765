package org.cytato.common.scope.api;

/**
 * Stand-in for the scope library: holds the scope that the current thread works in.
 */
public class ScopeProvider {

	public static final ScopeProvider instance = new ScopeProvider();

	private final InheritableThreadLocal<String> scope = new InheritableThreadLocal<String>();

	public void set(String scope) {
		this.scope.set(scope);
	}

	public String get() {
		return scope.get();
	}
}
