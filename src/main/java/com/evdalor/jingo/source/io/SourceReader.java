package com.evdalor.jingo.source.io;

import com.evdalor.jingo.source.dom.SourceFile;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Reads DOM objects from a source file.
 */
public interface SourceReader {

    /**
     * Reads a SouceFile object from the given File.
     * @param file the source file from which to read.
     * @return the SourceFile object.
     * @throws FileNotFoundException if the given file cannot be found.
     * @throws IOException if an I/O error occurs.
     */
    public SourceFile readSourceFile(File file)
        throws FileNotFoundException, IOException;

    /**
     * Reads a SouceFile object from the given File.
     * @param file the source file from which to read.
     * @param chain the name of the class to continue with, considering that the
     * given file does not have a main class, and is only there to supply
     * import statements.
     * @return the SourceFile object.
     * @throws FileNotFoundException if the given file cannot be found.
     * @throws IOException if an I/O error occurs.
     */
    public SourceFile readSourceFile(File file, String chain)
        throws FileNotFoundException, IOException;
}
