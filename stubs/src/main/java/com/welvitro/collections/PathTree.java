// Stand-in for the maker's collections library: a tree of values keyed by path segments.
package com.welvitro.collections;

import java.io.File;
import java.util.Map;
import java.util.TreeMap;

/**
 * Each node has the value stored at its path (null for a folder) and its children by segment.
 */
public class PathTree<T> {

    public enum ChildrenStyle {
        /** Chains of folders with a single child and no value are shown as one node, "a/b/c". */
        COMPRESSED_TREE
    }

    private T value;
    private final Map<String, PathTree<T>> children = new TreeMap<String, PathTree<T>>();

    public PathTree(T value) {
        this.value = value;
    }

    /** Stores the value at the path, split at '/' and the platform's separator. */
    public void addPath(String path, T value) {
        PathTree<T> node = this;
        for (String segment : path.replace(File.separatorChar, '/').split("/")) {
            if (segment.length() == 0) {
                continue;
            }
            PathTree<T> child = node.children.get(segment);
            if (child == null) {
                child = new PathTree<T>(null);
                node.children.put(segment, child);
            }
            node = child;
        }
        node.value = value;
    }

    public Map<String, PathTree<T>> getChildren(ChildrenStyle style, char separator) {
        Map<String, PathTree<T>> result = new TreeMap<String, PathTree<T>>();
        for (Map.Entry<String, PathTree<T>> entry : children.entrySet()) {
            StringBuilder name = new StringBuilder(entry.getKey());
            PathTree<T> node = entry.getValue();
            while (node.value == null && node.children.size() == 1) {
                Map.Entry<String, PathTree<T>> only = node.children.entrySet().iterator().next();
                name.append(separator).append(only.getKey());
                node = only.getValue();
            }
            result.put(name.toString(), node);
        }
        return result;
    }

    public T getValue() {
        return value;
    }

    public boolean isBranch() {
        return !children.isEmpty();
    }

    public boolean isLeaf() {
        return children.isEmpty();
    }

    /** True for a folder node, which has no value. */
    public boolean isEmpty() {
        return value == null;
    }
}
