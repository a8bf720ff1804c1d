package com.lanvaza.android.publisher;

/**
 * Possible error codes reported when an ad request fails.
 */
public enum LanvaZaAdsErrorCode {
    NO_FILL("No inventory."),
    SERVER_ERROR("Unable to connect to LanvaZa adserver."),
    NO_INTERNET("No interent connection"),
    HAS_PENDING_REQUEST("LanvaZaAds has pending request."),
    CANCELLED("Ad request was cancelled."),
    PARSING_ERROR("Parsing error"),
    CONNECTION_FAILURE("Connection failed"),
    UNSPECIFIED("Unspecified error."),
    INTERNAL_ERROR("SDK Internal error"),
    PRELOADING_FAILURE("Preloading failed");

    /**
     * toString returns this text, not the constant name, so use name() as the stable identifier;
     * the message is meant for logging.
     */
    private final String message;

    LanvaZaAdsErrorCode(final String message) {
        this.message = message;
    }

    /**
     * Return error message describing failure. Use this for logging.
     */
    @Override
    public String toString() {
        return message;
    }
}
