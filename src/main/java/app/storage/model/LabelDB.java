package app.storage.model;

import app.tags.b0;
import app.tags.q_2;

/**
 * Stored label with an id and a name; the id has no setter here.
 */
public class LabelDB extends b0 implements q_2 {

    public String id;
    public String name;

    @Override
    public String a() {
        return id;
    }

    @Override
    public void l(final String name) {
        this.name = name;
    }

    @Override
    public String y() {
        return name;
    }
}
