/*
 * Contract for fetchers: load data, release it, cancel, and report an id.
 */
package fetcher;

import load.FetchOptions;

public interface DataFetcher<T> {
    public T loadData(FetchOptions fetchOptions) throws Exception;

    public void cleanup();

    public void cancel();

    public String getId();
}
