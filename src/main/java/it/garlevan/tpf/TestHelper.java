package it.garlevan.tpf;

/**
 * Permette al codice di sapere se sta girando sotto JUnit: JUnit e' solo sul
 * classpath dei test, mai in produzione.
 */
public class TestHelper {
    /**
     * Checked once, when the class loads.
     */
    private static final boolean JUNIT = detect();

    private TestHelper() {}

    /** True se JUnit e' presente sul classpath, cioe' durante i test. */
    public static boolean isJUnitTest() {
        return JUNIT;
    }

    private static boolean detect() {
        try {
            // false skips class initialization; LinkageError is caught too, so a JUnit that cannot
            // be linked counts as absent.
            Class.forName("org.junit.jupiter.api.Test", false, TestHelper.class.getClassLoader());
            return true;
        } catch (ClassNotFoundException | LinkageError e) {
            return false;
        }
    }
}
