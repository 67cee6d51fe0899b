package app.renderer;

/**
 * One data point of a chart drawn by a {@link ChartRenderer}.
 */
public interface ChartData {
}
