package com.taptap.sdk.themis.lite;

/**
 * Where Themis lite keeps the strings it hides from a reader. This build holds no decoder: each
 * string stands for itself, so the hidden names stay as they were written.
 */
public final class ObfuscatedStringResolver {
    private ObfuscatedStringResolver() {
    }

    public static String resolve(String text) {
        return text;
    }
}
