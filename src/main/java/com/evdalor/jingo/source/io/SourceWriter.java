package com.evdalor.jingo.source.io;

import com.evdalor.jingo.source.dom.JClass;
import com.evdalor.jingo.source.dom.SourceFile;

import java.io.File;
import java.io.IOException;

/**
 * Writes source code files from a DOM structure.
 */
public interface SourceWriter {

    /**
     * Writes a SourceFile object.
     * @param packageRoot the root directory for packages. The file path
     * to which this source file is written consists of the package
     * relative to this root plus a filename that is the same as the
     * classname.
     * @param file the source file object to write.
     * @throws IOException if an I/O error occurs.
     */
    public void writeSource(File packageRoot, SourceFile file) throws IOException;

    /**
     * Writes the given JClass objects to the specifed directory and with the
     * given imports.
     * @param packageRoot the root directory for packages. The file path
     * to which this source file is written consists of the package
     * relative to this root plus a filename that is the same as the
     * classname.
     * @param classes the classes to write. The filenames are derived
     * from the first class that is listed. The other classes are assumed
     * to be inner classes.
     * @throws IOException if an I/O error occurs.
     */
    public void writeSource(File packageRoot, JClass[] classes)
        throws IOException;

    /**
     * Writes the given JClass objects to the specified directory and with the
     * given imports.
     * @param packageRoot the root directory for packages. The file path
     * to which this source file is written consists of the package
     * relative to this root plus a filename that is the same as the
     * classname.
     * @param classes the classes to write. The filenames are derived
     * from the first class that is listed. The other classes are assumed
     * to be inner classes.
     * @param imports the imports to write. If <code>null</code> then
     * an import statement will be written for every external class referenced
     * by the given classes.
     * @throws IOException if an I/O error occurs.
     */
    public void writeSource(File packageRoot, JClass[] classes, String[] imports)
        throws IOException;

    /**
     * Writes the given JClass object to the specifed directory.
     * @param packageRoot the root directory for packages. The file path
     * to which this source file is written consists of the package
     * relative to this root plus a filename that is the same as the
     * classname.
     * @param theClass the class to write.
     * @throws IOException if an I/O error occurs.
     */
    public void writeSource(File packageRoot, JClass theClass)
        throws IOException;

    /**
     * Writes the given JClass object to the specifed directory and with the
     * given imports.
     * @param packageRoot the root directory for packages. The file path
     * to which this source file is written consists of the package
     * relative to this root plus a filename that is the same as the
     * classname.
     * @param theClass the class to write.
     * @param imports the imports to write.
     * @throws IOException if an I/O error occurs.
     */
    public void writeSource(File packageRoot, JClass theClass, String[] imports)
        throws IOException;
}
