// Stand-in for the maker's data model: product information and editions.
package com.welvitro.ccollab.datamodel;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Two editions, chosen by the config's product token: "full" (the default, every SCM) and "basic"
 * (git, Subversion, CVS, Mercurial and none). An unknown token gets the basic edition.
 */
public class Product {

    private static class Features implements IFeatures {
        private final String productName;
        private final Set<String> scmTokens;

        Features(String productName, String... scmTokens) {
            this.productName = productName;
            this.scmTokens = Collections.unmodifiableSet(new HashSet<String>(Arrays.asList(scmTokens)));
        }

        public String getProductName() {
            return productName;
        }

        public Set<String> getSupportedScmTokens() {
            return scmTokens;
        }
    }

    public static final String FULL_EDITION_TOKEN = "full";
    public static final String BASIC_EDITION_TOKEN = "basic";

    private static final IFeatures FULL = new Features("Code Review",
            "git", "subversion", "cvs", "mercurial", "perforce", "clearcase", "tfs", "accurev", "starteam", "cmvc", "surround", "none");
    private static final IFeatures BASIC = new Features("Code Review Basic",
            "git", "subversion", "cvs", "mercurial", "none");

    private static IFeatures features = FULL;

    public static final Product current = new Product();

    private ProductView productView;

    private Product() {
    }

    /** The same instance for the same token. */
    public static IFeatures getFeaturesByProductToken(String productToken) {
        return FULL_EDITION_TOKEN.equals(productToken) ? FULL : BASIC;
    }

    public static synchronized IFeatures getFeatures() {
        return features;
    }

    public static synchronized void setFeatures(IFeatures newFeatures) {
        features = newFeatures;
    }

    public String getProductName() {
        return getFeatures().getProductName();
    }

    public String getProductVersionNumber() {
        return "1.0";
    }

    public String getVersionInfo() {
        return "1.0";
    }

    public int getProductInternalBuildNumber() {
        return 1;
    }

    public String getProductSupportEmail() {
        return "support@example.com";
    }

    /** The About dialog starts a new line before the word "SmartBear". */
    public String getCopyrightDetail() {
        return "Code Review Client, built from this project with stand-in libraries. "
                + "SmartBear and other names used in the code belong to their owners.";
    }

    public void setProductView(ProductView productView) {
        this.productView = productView;
    }
}
