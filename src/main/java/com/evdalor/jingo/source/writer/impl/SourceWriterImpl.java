/*
 * Turns a tree of JClass, JMethod, JAttribute and JParameter objects into Java source text, with
 * one .java file per top-level class placed under a package-shaped directory tree. All the
 * writeSource overloads end up in the JClass-plus-header version. That version opens the file,
 * writes an optional header comment, the package line and the imports, then hands off to
 * writeClass. writeClass prints the declaration, then writes attributes, methods and inner classes
 * between braces, raising the indent around each body. Declarations are built in three reusable
 * StringBuffer fields, each cleared before use and printed before any nested call reuses it.
 */
package com.evdalor.jingo.source.writer.impl;

import com.evdalor.jingo.common.PackageUtil;
import com.evdalor.jingo.license.LicenseCheck;
import com.evdalor.jingo.source.dom.JAttribute;
import com.evdalor.jingo.source.dom.JClass;
import com.evdalor.jingo.source.dom.JMethod;
import com.evdalor.jingo.source.dom.JParameter;
import com.evdalor.jingo.source.dom.SourceFile;
import com.evdalor.jingo.source.io.SourceWriter;
import com.evdalor.jingo.source.writer.CodeStyle;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.util.StringTokenizer;

/**
 * Generates java source code from an object tree representation of a source file
 */
public class SourceWriterImpl implements SourceWriter
{
	/**
	 * Shared by all instances and passed into writeClass by writeSource; it is configured once in
	 * the static block below.
	 */
	protected static final CodeStyle style;

	static {
		style = new CodeStyle();
		style.setMethodBodyOnNewLine(true);
	}

	/**
	 * Scratch buffers reused across calls and reset with setLength(0) before each declaration is
	 * built.
	 */
	protected final StringBuffer methodDecl = new StringBuffer(128);
	protected final StringBuffer classDecl = new StringBuffer(128);
	protected final StringBuffer attrDecl = new StringBuffer(128);

	/**
	 * Write a source file to the file system
	 *
	 * @param baseDir base output directory
	 * @param source the source files to write
	 * @throws java.io.IOException
	 */
	public final void writeSource(File baseDir, SourceFile source) throws IOException {
		// Each class in the source file becomes its own .java file, and no header is written on
		// this path.
		JClass[] classList = source.getClassList();
		for (int i = 0; i < classList.length; i++) {
			writeSource(baseDir, classList[i]);
		}
	}

	/**
	 * Write classes to the file system
	 *
	 * @param baseDir the root dir
	 * @param theClass the classes to write
	 * @throws IOException
	 */
	public final void writeSource(File baseDir, JClass[] theClass) throws IOException {
		writeSource(baseDir, theClass, null);
	}

	/**
	 * Write classes to the file system
	 *
	 * @param baseDir the root dir
	 * @param theClass the classes to write
	 * @param header optional header lines e.g. license.
	 * @throws IOException
	 */
	public final void writeSource(File baseDir, JClass[] theClass, String[] header) throws IOException {
		for (int i = 0; i < theClass.length; i++) {
			writeSource(baseDir, theClass[i], header);
		}
	}

	/**
	 * Write class to the file system
	 *
	 * @param baseDir the root dir
	 * @param theClass the class to write
	 * @throws IOException
	 */
	public final void writeSource(File baseDir, JClass theClass) throws IOException {
		writeSource(baseDir, theClass, null);
	}

	/**
	 * Write class to the file system
	 *
	 * @param baseDir the root dir
	 * @param theClass the class to write
	 * @param header optional header lines e.g. license.
	 * @throws IOException
	 */
	public final void writeSource(File baseDir, JClass theClass, String[] header) throws IOException {
		String packageName = theClass.getPackageName();
		// Without a package name the file goes straight into baseDir and no package statement is
		// written.
		if (packageName != null) {
			// The subdirectories come from the class name passed to PackageUtil, with each
			// returned element nested one level deeper under baseDir.
			String[] p = PackageUtil.getPackageStructure(theClass.getClassName());
			for (int i = 0; i < p.length; i++) {
				baseDir = new File(baseDir, p[i]);
			}
		}
		// mkdirs creates any missing parent directories, and an existing directory is reused as
		// is.
		if (!baseDir.exists()) {
			baseDir.mkdirs();
		}
		File file = new File(baseDir, theClass.getClassNameWithoutPackage() + ".java");

		// FileWriter without append mode replaces any existing file of the same name.
		BufferedWriter bw = new BufferedWriter(new FileWriter(file), 1024);
		IndentWriter w = new IndentWriter(new PrintWriter(bw));

		if (header != null) {
			w.println("/*");
			for (int i=0; i<header.length; i++) {
				w.println(" * " + header[i]);
			}
			w.println(" */");
			w.println();
		}
		if (packageName != null) {
			w.println("package " + packageName + ";");
			w.println();
		}

		String[] importList = theClass.getImportList();
		for (int i = 0; i < importList.length; i++) {
			w.println("import " + importList[i] + ";");
		}
		// The blank separator line appears only when there is at least one import.
		if (importList.length > 0) {
			w.println();
		}

		writeClass(w, style, theClass);

		w.close();
	}

	protected final void writeClass(IndentWriter w, CodeStyle style, JClass theClass) throws IOException {
		// Runs again for every inner class, because writeClass calls itself for each one.
		LicenseCheck.checkLicense();
		String javaDoc = theClass.getJavaDoc();
		if (javaDoc != null) {
			writeJavaDoc(w, javaDoc);
		}

		String[] annotations = theClass.getAnnotations();
		if (annotations != null) {
			for (int i = 0; i < annotations.length; i++) {
				w.println(annotations[i]);
			}
		}

		// Every generated type is declared public. Annotation types and interfaces list their
		// parents after 'extends', while classes may add 'abstract', a superclass and an
		// 'implements' list.
		classDecl.setLength(0);
		classDecl.append("public ");
		if (theClass.isAnnotation()) {
			classDecl.append("@interface ");
			classDecl.append(theClass.getClassNameWithoutPackage());
			writeImplementsList(theClass, classDecl, "extends");
		} else if (theClass.isInterface()) {
			classDecl.append("interface ");
			classDecl.append(theClass.getClassNameWithoutPackage());
			writeImplementsList(theClass, classDecl, "extends");
		} else {
			if (theClass.isAbstract()) {
				classDecl.append("abstract ");
			}
			classDecl.append("class ");
			classDecl.append(theClass.getClassNameWithoutPackage());
			String superClass = theClass.getSuperClass();
			if (superClass != null) {
				classDecl.append(" extends ");
				classDecl.append(superClass);
			}

			writeImplementsList(theClass, classDecl, "implements");
		}
		// The declaration is printed before any members are visited, so the recursive calls for
		// inner classes can reset classDecl without losing it.
		w.println(classDecl.toString());

		w.println("{");
		w.indent();

		JAttribute[] attrList = theClass.getAttributeList();
		for (int i=0; i<attrList.length; i++) {
			writeAttribute(w, attrList[i]);
		}

		JMethod[] methodList = theClass.getMethodList();
		for (int i=0; i<methodList.length; i++) {
			writeMethod(w, style, theClass, methodList[i]);
		}

		// recursively write inner class members
		JClass[] innerClass = theClass.getInnerClasses();
		for (int i=0; i<innerClass.length; i++) {
			writeClass(w, style, innerClass[i]);
		}

		w.outdent();
		w.println("}");
		
	}

	/**
	 * Appends nothing for an empty list; otherwise it appends ' verb ' and the names separated by
	 * commas, so {"A","B"} with 'implements' gives ' implements A, B'.
	 */
	protected final void writeImplementsList(JClass theClass, StringBuffer buffer, String verb) {
		String[] impl = theClass.getImplementList();
		if (impl.length > 0) {
			buffer.append(" " + verb + " ");
			for (int i=0; i<impl.length; i++) {
				if (i>0) {
					buffer.append(", ");
				}
				buffer.append(impl[i]);
			}
		}
	}

	protected final void writeAttribute(IndentWriter w, JAttribute attr) {
		String javaDoc = attr.getJavaDoc();
		if (javaDoc != null) {
			writeJavaDoc(w, javaDoc);
		}

		String[] annotations = attr.getAnnotations();
		if (annotations != null) {
			for (int i = 0; i < annotations.length; i++) {
				w.println(annotations[i]);
			}
		}

		// Modifiers come out in the order access, static, final, then the type, name, optional
		// initializer and semicolon; for example a public static final int MAX with initial value
		// 10 becomes 'public static final int MAX = 10;'.
		attrDecl.setLength(0);
		if (attr.isPrivate()) {
			attrDecl.append("protected ");
		} else if (attr.isPublic()) {
			attrDecl.append("public ");
		} else if (attr.isProtected()) {
			attrDecl.append("protected ");
		}
		if (attr.isStatic()) {
			attrDecl.append("static ");
		}
		if (attr.isFinal()) {
			attrDecl.append("final ");
		}
		attrDecl.append(attr.getType());
		attrDecl.append(' ');
		attrDecl.append(attr.getName());

		String initialValue = attr.getInitialValue();
		if (initialValue != null) {
			attrDecl.append(" = ");
			attrDecl.append(initialValue);
		}

		attrDecl.append(';');

		w.println(attrDecl.toString());
		// Each attribute is followed by a blank line.
		w.println();
	}

	/**
	 * Generate code for a class method
	 * @param style code style
	 * @param c the class
	 * @param m the method
	 * @throws IOException on any io related issue
	 */
	public final void writeMethod(IndentWriter w, CodeStyle style, JClass c, JMethod m) throws IOException {

		writeMethodJavaDoc(m, w);

		String annotations[] = m.getAnnotations();
		if (annotations != null) {
			for (int i=0; i<annotations.length; i++) {
				w.println(annotations[i]);
			}
		}

		methodDecl.setLength(0);

		if (m.isPublic()) {
			methodDecl.append("public ");
		} else if (m.isProtected()) {
			methodDecl.append("protected ");
		} else if (m.isPrivate()) {
			methodDecl.append("protected ");
		}

		if (m.isStatic()) {
			methodDecl.append("static ");
		}

		if (m.isFinal()) {
			methodDecl.append("final ");
		}

		// Interface methods never get the 'abstract' keyword, although an abstract method still
		// ends with ';' further below.
		if (m.isAbstract() && !c.isInterface()) {
			methodDecl.append("abstract ");
		}

		// A null return type is accepted only for a constructor, recognised by its name matching
		// the simple class name; any other method fails with a RuntimeException naming the class
		// and the method.
		if (m.getType() == null) {
			if (!m.getName().equals(c.getClassNameWithoutPackage())) {
				throw new RuntimeException(new StringBuilder("class '").append(c.getClassNameWithoutPackage()).append("' ")
				.append("method '").append(m.getName()).append("' does not have a return type specified").toString());
			}
		} else {
			methodDecl.append(m.getType());
			methodDecl.append(' ');
		}

		methodDecl.append(m.getName());
		methodDecl.append('(');
		JParameter[] paramList = m.getParameterList();
		// Parameters are joined with ', ' and a missing type aborts with a RuntimeException, so
		// final int a and String b give '(final int a, String b)'.
		for (int p = 0; p < paramList.length; p++) {
			if (p > 0) {
				methodDecl.append(", ");
			}
			String paramName = paramList[p].getName();
			String paramType = paramList[p].getType();

			if (paramType == null) {
				throw new RuntimeException(new StringBuilder("class '").append(c.getClassName()).append("' ")
						.append("method '").append(m.getName()).append("' ")
						.append("parameter '").append(paramName).append("' ")
						.append(" has no type set").toString());
			}
			if (paramList[p].isFinal()) {
				methodDecl.append("final ");
			}
			methodDecl.append(paramType);
			methodDecl.append(' ');
			methodDecl.append(paramName);
		}
		methodDecl.append(')');

		/*
		 * write exceptions list
		 */
		String[] excList = m.getExceptionList();
		// An empty exception list adds nothing; otherwise the names follow ' throws ' separated by
		// commas.
		if (excList.length > 0) {
			methodDecl.append(" throws ");
			for (int e = 0; e < excList.length; e++) {
				if (e > 0) {
					methodDecl.append(", ");
				}
				methodDecl.append(excList[e]);
			}
		}

		// Abstract methods get a closing semicolon and no body, while the others get braces with
		// the body one indent level deeper; every method is followed by a blank line.
		if (m.isAbstract()) {
			methodDecl.append(';');
			w.println(methodDecl.toString());
		} else {
			w.println(methodDecl.toString());
			w.println("{");
			w.indent();
			writeMethodBody(w, m);
			w.outdent();
			w.println("}");
		}
		w.println();
	}

	/**
	 * Write javadoc if present, if not default javadoc is generated based on parameters
	 */
	protected final void writeMethodJavaDoc(JMethod m, IndentWriter w) {

		String javaDoc = m.getJavaDoc();
		if (javaDoc != null) {
			writeJavaDoc(w, javaDoc);
		} else {
			// default method docs
			javaDoc = "Method '" + m.getName() + "'";
			w.println("/**");
			w.println(" * " + javaDoc);
			w.println(" * ");

			JParameter[] paramList = m.getParameterList();
			for (int p = 0; p < paramList.length; p++) {
				w.println(" * @param " + paramList[p].getName());
			}

			String exc[] = m.getExceptionList();
			for (int i=0; i<exc.length; i++) {
				w.println(" * @throws " + exc[i]);
			}

			// No @return tag is written for constructors, whose type is null, or for void methods.
			if (m.getType() != null && !m.getType().equals("void")) {
				w.println(" * @return " + m.getType());
			}

			w.println(" */");
		}
	}

	protected final void writeMethodBody(IndentWriter w, JMethod method) throws IOException {
		String impl = method.getImplementation();
		// A null implementation leaves the braces empty. Otherwise the text is split on line
		// breaks and each line gets its own println after writeMethod has called indent().
		if (impl != null) {
			BufferedReader r = new BufferedReader(new StringReader(impl));
			String line = r.readLine();
			while (line != null) {
				w.println(line);
				line = r.readLine();
			}
			r.close();
		}
	}

	public static File getPackageDir(File baseDir, String packageName) {
		// Each dot-separated token becomes one nested directory, so 'com.a.b' under base gives
		// base/com/a/b; an empty name has no tokens and returns baseDir unchanged.
		StringTokenizer st = new StringTokenizer(packageName, ".", false);
		while (st.hasMoreTokens()) {
			baseDir = new File(baseDir, st.nextToken());
		}
		return baseDir;
	}

	protected static void writeJavaDoc(IndentWriter w, String javaDoc) {
		if (!javaDoc.startsWith("/*")) {
			w.println("/** ");
			w.println(" * " + javaDoc);
			w.println(" */");
		} else {
			w.println(javaDoc);
		}
	}

}
