package app.renderer;

/**
 * Self-typed settings of a {@link ChartRenderer}. In fit mode only as many points as fit the plot
 * are spread across it, and the rest are reached by scrolling.
 */
public abstract class RendererConfig<T extends RendererConfig> {

    private boolean fitVisibleCount = false;

    public boolean isFitVisibleCount() {
        return fitVisibleCount;
    }
}
