/*
 * A small working replacement for com.squareup.duktape.Duktape (duktape-android ships only native
 * Android libraries). It has just the members this app calls and hands each script to Rhino
 * (org.mozilla:rhino), a JavaScript engine written in Java.
 */
package com.squareup.duktape;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;

import java.io.Closeable;

public final class Duktape implements Closeable {
    // One global scope per instance, so globals stay between evaluate calls as in Duktape.
    private final ScriptableObject scope;

    private Duktape(ScriptableObject scope) {
        this.scope = scope;
    }

    public static Duktape create() {
        Context context = enter();
        try {
            return new Duktape(context.initStandardObjects());
        } finally {
            Context.exit();
        }
    }

    /**
     * Rhino contexts belong to a thread, so each call enters one of its own. Interpreted mode
     * needs no class generation, which Android could not load.
     */
    private static Context enter() {
        Context context = Context.enter();
        context.setOptimizationLevel(-1);
        context.setLanguageVersion(Context.VERSION_ES6);
        return context;
    }

    /**
     * Evaluates script and returns the value of its last statement as Duktape does: a String,
     * Double or Boolean, or null for undefined and null. Other values come back as their string
     * form. A script error throws a RuntimeException.
     */
    public synchronized Object evaluate(String script) {
        Context context = enter();
        try {
            Object result = context.evaluateString(scope, script, "?", 1, null);
            if (result == null || result instanceof Undefined) {
                return null;
            }
            if (result instanceof CharSequence) {
                return result.toString();
            }
            if (result instanceof Number) {
                return ((Number) result).doubleValue();
            }
            if (result instanceof Boolean) {
                return result;
            }
            if (result instanceof Scriptable) {
                return Context.toString(result);
            }
            return result.toString();
        } finally {
            Context.exit();
        }
    }

    @Override
    public void close() {
    }
}
