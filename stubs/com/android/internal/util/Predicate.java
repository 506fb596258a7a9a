// Stand-in for the platform's old internal interface com.android.internal.util.Predicate, gone from
// current Android (and the Robolectric host) but still used by Fresco 1.3.0's image pipeline
// (ImagePipeline, ImagePipelineFactory, InstrumentedMemoryCache): without it Fresco cannot start.
package com.android.internal.util;

public interface Predicate<T> {

	boolean apply(T t);
}
