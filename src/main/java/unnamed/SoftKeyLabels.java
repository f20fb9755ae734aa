package unnamed;

/**
 * Soft key labels: index 0 for the left soft key (-6), index 1 for the right soft key (-7).
 */
public final class SoftKeyLabels {
    static String[] labels = new String[]{"确定", "返回"};
}
