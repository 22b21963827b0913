package com.evdalor.jingo.source.factory;

import com.evdalor.jingo.source.io.SourceWriter;
import com.evdalor.jingo.source.writer.impl.SourceWriterImpl;

/**
 * Entry point for creating new source code writer objects.
 */
public class SourceWriterFactory {

    /**
     * Obtain a new <code>SourceWriter</code> instance.
     * @return a new SourceWriter object.
     */
    public static SourceWriter getSourceWriter() {
        // Each call creates a new writer, so no instance is shared between callers.
        return new SourceWriterImpl();
    }
}
