/* Stand-in for the installer framework's API (the framework cannot be had): only what the custom code calls. */
package com.zerog.ia.api.pub;

public interface VariableAccess {
	/** The stored object, or null; the name may be given with or without the surrounding $. */
	Object getVariable(String name);

	void setVariable(String name, Object value);

	/** Replaces every $NAME$, $prop.NAME$ and $L{key} in the text. */
	String substitute(String text);
}
