/*
 * Adapts a loaded Extension to ISAOExtension: each method hands its own name and, per argument,
 * the declared parameter type paired with the value to the inherited invoke. Untyped results are
 * cast to View or String.
 */
package com.dalmefen.engine.extension.sao;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;

import com.dalmefen.engine.extension.Extension;

/**
 * Extension that forwards the {@link ISAOExtension} calls to the extension package via reflection
 */
public class SAOExtension extends Extension implements ISAOExtension {
    /**
     * Wraps whatever Extension getExtension resolves for the name; an InvalidExtensionException
     * from it reaches the caller unchanged.
     */
    public static SAOExtension getSAOExtension(Context context, String name) throws InvalidExtensionException {
        return new SAOExtension(Extension.getExtension(context, name));
    }

    public SAOExtension(Extension ext) {
        super(ext);
    }

    @Override
    public void setTheme(String fontColor, Typeface font) {
        // Each pair states its type explicitly, so a null fontColor or font still names its
        // parameter type.
        invoke("setTheme", new ReflectionPair<>(String.class, fontColor), new ReflectionPair<>(Typeface.class, font));
    }

    @Override
    public void setSide(String side) {
        invoke("setSide", new ReflectionPair<>(String.class, side));
    }

    @Override
    public View getView(Context context) {
        // A non-View result makes this cast throw ClassCastException; null passes through.
        return (View) invoke("getView", new ReflectionPair<>(Context.class, context));
    }

    @Override
    public String getImage() {
        return (String) invoke("getImage");
    }

    @Override
    public String getInactiveImage() {
        return (String) invoke("getInactiveImage");
    }

    @Override
    public void setButtonPos(int[] loc) {
        invoke("setButtonPos", new ReflectionPair<>(int[].class, loc));
    }

    @Override
    public void onResume() {
        invoke("onResume");
    }

    @Override
    public void onPause() {
        invoke("onPause");
    }
}
