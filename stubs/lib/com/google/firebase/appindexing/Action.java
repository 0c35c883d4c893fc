// Stand-in for Firebase App Indexing (not served by any registry here): an action that names what
// the user looks at. The indexing service itself is Google's and is not rebuilt.
package com.google.firebase.appindexing;

public class Action {
    private final String name;
    private final String url;

    public Action(String name, String url) {
        this.name = name;
        this.url = url;
    }

    @Override
    public String toString() {
        return name + " " + url;
    }
}
