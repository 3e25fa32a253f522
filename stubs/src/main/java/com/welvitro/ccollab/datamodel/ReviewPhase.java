// Stand-in for the maker's client library: the phase of a review.
package com.welvitro.ccollab.datamodel;

public enum ReviewPhase {
    PLANNING("Planning"), INSPECTION("Inspection"), COMPLETED("Completed");

    private final String name;

    private ReviewPhase(String name) {
        this.name = name;
    }

    public boolean isPlanning() {
        return this == PLANNING;
    }

    /** The phase the server names so. */
    static ReviewPhase fromName(String name) {
        for (ReviewPhase phase : values()) {
            if (phase.name.equals(name)) {
                return phase;
            }
        }
        throw new IllegalArgumentException("Unknown review phase " + name);
    }

    @Override
    public String toString() {
        return name;
    }
}
