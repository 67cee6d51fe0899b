/*
 * Chains one or more transformations of one resource type. Each output is fed to the next, and the
 * last result is returned. Each intermediate result is recycled once the next step has replaced
 * it, but this code never recycles the caller's input. The id is the members' ids joined in order;
 * it is built once and cached.
 */
package transform;

import java.util.Arrays;
import java.util.Collection;

import resource.Resource;

/**
 * 多种转换的组合
 */

public class MultiTransformation<T> implements Transformation<T> {

    private final Collection<? extends Transformation<T>> transformations;

    private String cachedId;

    @SafeVarargs
    public MultiTransformation(Transformation<T>... transformations) {
        // An empty varargs call throws here, so transform always runs at least one step and getId
        // is never built from nothing.
        if (transformations.length < 1) {
            throw new IllegalArgumentException("MultiTransformation must contain"
                    + " at least one Transformation");
        }
        this.transformations = Arrays.asList(transformations);
    }

    @Override
    public Resource<T> transform(Resource<T> resource, int outWidth, int outHeight) {
        Resource<T> previous = resource;
        // Example with steps A and B on input R: A returns R1, and B returns R2. R1 is recycled
        // because it is neither R nor R2. If A had returned R itself, nothing would be recycled.
        for (Transformation<T> transformation : transformations) {
            Resource<T> transformed = transformation.transform(previous, outWidth, outHeight);
            // We don't want to recycle the passed in resource, so if the previous resource doesn't
            // match the original, then we know we can recycle it because we created it.
            if (previous != null
                    && !previous.equals(resource)
                    && !previous.equals(transformed)) {
                previous.recycle();
            }
            previous = transformed;
        }
        return previous;
    }

    @Override
    public String getId() {
        // Cached after the first call, so a member whose id changes later is not reflected in the
        // result.
        if (cachedId == null) {
            StringBuilder sb = new StringBuilder();
            for (Transformation<T> transformation : transformations) {
                sb.append(transformation.getId());
            }
            cachedId = sb.toString();
        }
        return cachedId;
    }
}
