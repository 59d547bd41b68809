/* Stand-in for the installer framework's API (the framework cannot be had): only what the custom code calls. */
package com.zerog.ia.api.pub;

public abstract class CustomCodeRule {
	/** Set by the host before any rule is loaded. */
	public static CustomCodeRuleProxy ruleProxy;

	public abstract boolean evaluateRule();
}
