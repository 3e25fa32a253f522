// Stand-in for the maker's client library: asks the user questions while an SCM is set up.
package com.welvitro.beans;

/**
 * Passed through to the SCM layer; the first commit calls no member of it.
 */
public interface IAskUser {
}
