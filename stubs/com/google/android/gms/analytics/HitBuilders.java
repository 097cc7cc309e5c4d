/* Stand-in for Google Analytics (Play services) HitBuilders: an event hit as its measurement parameters (&t, &ec, &ea, &prN.., &pa, &ti). */
package com.google.android.gms.analytics;

import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;

import java.util.Map;
import java.util.TreeMap;

public class HitBuilders {
    public static class EventBuilder {
        private final Map<String, String> hit = new TreeMap<String, String>();
        private int products;

        public EventBuilder() {
            hit.put("&t", "event");
        }

        public EventBuilder setCategory(String category) {
            hit.put("&ec", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            hit.put("&ea", action);
            return this;
        }

        public EventBuilder addProduct(Product product) {
            hit.putAll(product.build("&pr" + (++products)));
            return this;
        }

        public EventBuilder setProductAction(ProductAction action) {
            hit.putAll(action.build());
            return this;
        }

        public Map<String, String> build() {
            return new TreeMap<String, String>(hit);
        }
    }
}
