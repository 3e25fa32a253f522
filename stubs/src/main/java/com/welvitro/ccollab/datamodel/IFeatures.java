// Stand-in for the maker's data model: what one edition of the product offers.
package com.welvitro.ccollab.datamodel;

import java.util.Set;

public interface IFeatures {

    String getProductName();

    /** Tokens of the SCM systems this edition may use. */
    Set<String> getSupportedScmTokens();
}
