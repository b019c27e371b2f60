/*
 * Pairs a search query with its matching CollectionEntry list; both fields are public and stored
 * as given.
 */
package app.config;

import java.util.List;

public class SearchResult {

    public String query;
    public List<CollectionEntry> entries;

    public SearchResult(List<CollectionEntry> entries, String query) {
        this.entries = entries;
        this.query = query;
    }
}
