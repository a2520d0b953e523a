package app.study.web;

/** The name under which a page's JavaScript reaches the app's bridge object. */
public class JsBridgeName {

    private final String name;

    private JsBridgeName(String name) {
        this.name = name;
    }

    public static JsBridgeName of(String name) {
        return new JsBridgeName(name);
    }

    public String getName() {
        return name;
    }
}
