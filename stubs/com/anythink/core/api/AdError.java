package com.anythink.core.api;

/** Stand-in for AnyThink's ad error, which no registry serves: it holds why an ad failed. */
public class AdError {
    private final String reason;

    public AdError(String reason) {
        this.reason = reason;
    }

    @Override
    public String toString() {
        return reason;
    }
}
