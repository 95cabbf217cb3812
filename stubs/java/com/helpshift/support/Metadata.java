/* Stand-in for the Helpshift SDK: custom metadata sent with a support request. */
package com.helpshift.support;

import java.util.Map;

public class Metadata {
    final Map<String, Object> data;

    public Metadata(Map<String, Object> data) {
        this.data = data;
    }
}
