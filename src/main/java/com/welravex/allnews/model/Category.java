/*
 * Holds one node of the parsed source tree, and being Serializable lets a node travel as an intent
 * extra to the listing screen.
 */
package com.welravex.allnews.model;

import java.io.Serializable;
import java.util.List;

/**
 * A news source or one of its sections. A source without sections has no children.
 */
public class Category implements Serializable {

    private final int categoryId;
    private final String title;
    /**
     * Null when the JSON item had no children key; an empty array gives an empty list.
     */
    private final List<Category> children;

    public Category(int categoryId, String title, List<Category> children) {
        this.categoryId = categoryId;
        this.title = title;
        this.children = children;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public String getTitle() {
        return title;
    }

    public List<Category> getChildren() {
        return children;
    }
}
