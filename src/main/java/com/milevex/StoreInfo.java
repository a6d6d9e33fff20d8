/*
 * Reports which app market the build targets: one enum constant held in a private static field,
 * which the two predicates compare against and getMarketName turns into its display name.
 */
package com.milevex;

public class StoreInfo {

    public enum Store {
        PLAYSTORE ("PlayStore"),
        ONESTORE ("OneStore"),
        GALAXYSTORE ("GalaxyStore")
        ;

        String name;
        Store(String name) {
            this.name = name;
        }

        public String getName() {
            return this.name;
        }
    }

    /**
     * Fixed at Play Store, so isPlayStore is true and getMarketName gives "PlayStore".
     */
    private static Store STORE = Store.PLAYSTORE;

    public static boolean isOneStore() {
        return STORE == Store.ONESTORE;
    }
    public static boolean isPlayStore() {
        return STORE == Store.PLAYSTORE;
    }

    public static String getMarketName() {
        return STORE.getName();
    }
}
