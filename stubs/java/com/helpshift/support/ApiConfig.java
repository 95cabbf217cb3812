/* Stand-in for the Helpshift SDK: the options of a FAQ or conversation window. */
package com.helpshift.support;

public class ApiConfig {
    final Metadata metadata;
    final boolean showSearchOnNewConversation;

    ApiConfig(Builder b) {
        metadata = b.metadata;
        showSearchOnNewConversation = b.showSearchOnNewConversation;
    }

    public static class Builder {
        Metadata metadata;
        boolean showSearchOnNewConversation;

        public Builder setCustomMetadata(Metadata m) { metadata = m; return this; }
        public Builder setShowSearchOnNewConversation(boolean show) { showSearchOnNewConversation = show; return this; }
        public ApiConfig build() { return new ApiConfig(this); }
    }
}
