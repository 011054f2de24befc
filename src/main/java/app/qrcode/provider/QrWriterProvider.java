package app.qrcode.provider;

import android.content.Context;

import inject.Provider;

/**
 * Provider that builds a ContextComponent from the Context supplied by another provider.
 */

public final class QrWriterProvider implements Provider {
    private final Provider provider;

    public QrWriterProvider(Provider provider) {
        this.provider = provider;
    }

    @Override
    public final Object create() {
        // The wrapped provider must yield a Context; any other type fails this cast with
        // ClassCastException on every create call.
        Context context = (Context) provider.create();
        return new ContextComponent(context);
    }
}
