// Stand-in for Google Analytics' hit builders: each builds its hit as a map of the values set on it.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {
    @SuppressWarnings("unchecked")
    protected static class HitBuilder<T extends HitBuilder<T>> {
        private final Map<String, String> hit = new HashMap<>();

        HitBuilder(String type) {
            hit.put("type", type);
        }

        /**
         * Values are keyed here by plain names such as type, category or dimension1, unlike the
         * Google Analytics builders, which key each value by its Measurement Protocol parameter,
         * such as &t, &ec or &cd1.
         */
        protected T set(String name, Object value) {
            hit.put(name, String.valueOf(value));
            return (T) this;
        }

        public T setCustomDimension(int index, String value) { return set("dimension" + index, value); }

        public Map<String, String> build() {
            return new HashMap<>(hit);
        }
    }

    public static class ScreenViewBuilder extends HitBuilder<ScreenViewBuilder> {
        public ScreenViewBuilder() { super("screenview"); }
    }

    public static class EventBuilder extends HitBuilder<EventBuilder> {
        public EventBuilder() { super("event"); }
        public EventBuilder setCategory(String category) { return set("category", category); }
        public EventBuilder setAction(String action) { return set("action", action); }
        public EventBuilder setLabel(String label) { return set("label", label); }
    }

    public static class TransactionBuilder extends HitBuilder<TransactionBuilder> {
        public TransactionBuilder() { super("transaction"); }
        public TransactionBuilder setTransactionId(String id) { return set("transactionId", id); }
        public TransactionBuilder setAffiliation(String affiliation) { return set("affiliation", affiliation); }
        public TransactionBuilder setRevenue(double revenue) { return set("revenue", revenue); }
        public TransactionBuilder setTax(double tax) { return set("tax", tax); }
        public TransactionBuilder setShipping(double shipping) { return set("shipping", shipping); }
        public TransactionBuilder setCurrencyCode(String code) { return set("currencyCode", code); }
    }

    public static class ItemBuilder extends HitBuilder<ItemBuilder> {
        public ItemBuilder() { super("item"); }
        public ItemBuilder setTransactionId(String id) { return set("transactionId", id); }
        public ItemBuilder setName(String name) { return set("name", name); }
        public ItemBuilder setSku(String sku) { return set("sku", sku); }
        public ItemBuilder setPrice(double price) { return set("price", price); }
        public ItemBuilder setQuantity(long quantity) { return set("quantity", quantity); }
        public ItemBuilder setCurrencyCode(String code) { return set("currencyCode", code); }
    }
}
