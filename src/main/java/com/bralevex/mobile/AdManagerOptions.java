/*
 * Holds ad configuration built through two fluent builders. AdOptions carries per-network unit
 * ids, a layout name, an enabled flag and an ad type. AdManagerOptions holds one AdOptions per
 * network, plus the selected network, a preferred ad type and a class reference. getAdOptions
 * returns the entry for the selected network, which is how AdManager picks the ids it sends.
 */
package com.bralevex.mobile;

import java.util.HashMap;

public class AdManagerOptions {
    /**
     * Each network carries a short code string, returned by value().
     */
    public enum AdNetwork {
        ADMOB("ga"), FACEBOOK("fb");
        private String net;

        AdNetwork(String net) {
            this.net = net;
        }

        public String value() {
            return net;
        }
    }

    public enum AdType {
        INTERSTITIAL("it"), NATIVE("nt");
        private String type;

        AdType(String type) {
            this.type = type;
        }

        public String value() {
            return type;
        }
    }

    public static final class Builder {
        private Class mainClass;
        /**
         * Defaults to the ADMOB network and the NATIVE preferred type when the setters are not
         * called.
         */
        private AdNetwork selectedAdNetwork = AdNetwork.ADMOB;
        private AdType preferAdType = AdType.NATIVE;
        private HashMap<AdNetwork, AdOptions> adOptions = new HashMap<>();

        public static Builder create() {
            return new Builder();
        }

        public Builder withAdNetwork(AdNetwork network) {
            selectedAdNetwork = network;
            return this;
        }

        public Builder preferAdType(AdType type) {
            preferAdType = type;
            return this;
        }

        /**
         * A second call for the same network replaces the earlier options, as HashMap.put does.
         */
        public Builder addAdOptions(AdNetwork network, AdOptions options) {
            adOptions.put(network, options);
            return this;
        }

        public Builder withMainClass(Class clazz) {
            this.mainClass = clazz;
            return this;
        }

        public AdManagerOptions build() {
            AdManagerOptions options = new AdManagerOptions();
            // The builder's map is handed over by reference, not copied. So addAdOptions called on
            // this builder after build also changes the built options, and two build() calls share
            // one map.
            options.adOptions = adOptions;
            options.selectedAdNetwork = selectedAdNetwork;
            options.preferAdType = preferAdType;
            options.mainClass = mainClass;
            return options;
        }
    }

    public static class AdOptions {
        private String interAdUnitId;
        private String nativeAdUnitId;
        private String nativeAdLayout;
        private boolean isEnabled;
        private AdType adType;

        public String getInterAdUnitId() {
            return interAdUnitId;
        }

        public String getNativeAdUnitId() {
            return nativeAdUnitId;
        }

        public String getNativeAdLayout() {
            return nativeAdLayout;
        }

        public boolean isEnabled() {
            return isEnabled;
        }

        public AdType getAdType() {
            return adType;
        }

        public static class Builder {
            /**
             * Ids and layout default to empty strings, not null, so AdManager's isEmpty checks
             * treat an unset value as empty. Enabled defaults to true and the type to
             * INTERSTITIAL.
             */
            private String interAdUnitId = "";
            private String nativeAdUnitId = "";
            private String nativeAdLayout = "";
            private boolean isEnabled = true;
            private AdType adType = AdType.INTERSTITIAL;

            public static Builder create() {
                return new Builder();
            }

            public Builder enabled(boolean enabled) {
                isEnabled = enabled;
                return this;
            }

            public Builder withAdType(AdType type) {
                adType = type;
                return this;
            }

            public Builder withInterAdUnitId(String adUnitId) {
                interAdUnitId = adUnitId;
                return this;
            }

            public Builder withNativeAdUnitId(String adUnitId) {
                nativeAdUnitId = adUnitId;
                return this;
            }

            public Builder withNativeAdLayout(String layoutName) {
                nativeAdLayout = layoutName;
                return this;
            }

            public AdOptions build() {
                AdOptions options = new AdOptions();
                options.isEnabled = isEnabled;
                options.adType = adType;
                options.interAdUnitId = interAdUnitId;
                options.nativeAdUnitId = nativeAdUnitId;
                options.nativeAdLayout = nativeAdLayout;
                return options;
            }
        }
    }

    private AdNetwork selectedAdNetwork;
    private AdType preferAdType;
    private Class mainClass;
    private HashMap<AdNetwork, AdOptions> adOptions;

    /**
     * Returns null when no AdOptions were added for the selected network; for example,
     * withAdNetwork(FACEBOOK) with only an ADMOB entry.
     */
    public AdOptions getAdOptions() {
        return adOptions.get(selectedAdNetwork);
    }

    public AdNetwork getAdNetwork() {
        return selectedAdNetwork;
    }

    public AdType getPreferAdType() {
        return preferAdType;
    }

    public Class getMainClass() {
        return mainClass;
    }
}
