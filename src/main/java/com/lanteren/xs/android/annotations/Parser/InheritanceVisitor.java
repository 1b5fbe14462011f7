package com.lanteren.xs.android.annotations.Parser;

import com.github.javaparser.JavaParser;
import com.github.javaparser.ast.CompilationUnit;
import com.github.javaparser.ast.ImportDeclaration;
import com.github.javaparser.ast.Node;
import com.github.javaparser.ast.body.BodyDeclaration;
import com.github.javaparser.ast.body.ClassOrInterfaceDeclaration;
import com.github.javaparser.ast.body.TypeDeclaration;
import com.github.javaparser.ast.expr.AnnotationExpr;
import com.github.javaparser.ast.expr.NormalAnnotationExpr;
import com.github.javaparser.ast.type.ClassOrInterfaceType;
import com.github.javaparser.ast.visitor.VoidVisitorAdapter;
import com.lanteren.xs.android.annotations.Parser.Sampling.ItemFormatPropertyXML;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

/**
 * Collects the item format properties a class inherits: for each class of the visited compilation
 * unit it follows the superclasses whose Java sources lie under {@link #SOURCE_ROOT} and reads their
 * members annotated with ItemFormatPropertyAnnotation.
 */
public class InheritanceVisitor extends VoidVisitorAdapter<Object> {

	/** Source root of the stdlib, relative to the working directory like the tools' paths. */
	public static final String SOURCE_ROOT = "../lanterenXSAndroidAppCore/src/main/java";

	private final List<ItemFormatPropertyXML> properties = new LinkedList<>();

	public List<ItemFormatPropertyXML> getProperties() {
		return properties;
	}

	/** Follows the superclasses of each top-level class; nested classes are not visited. */
	@Override
	public void visit(ClassOrInterfaceDeclaration n, Object arg) {
		Node node = n;
		while (node != null && !(node instanceof CompilationUnit)) {
			node = node.getParentNode();
		}
		if (node != null && n.getExtends() != null) {
			for (ClassOrInterfaceType superType : n.getExtends()) {
				visitSuperclass((CompilationUnit) node, superType, arg);
			}
		}
	}

	private void visitSuperclass(CompilationUnit cu, ClassOrInterfaceType superType, Object arg) {
		String simpleName = superType.getName();
		String qualifiedName = superType.getScope() != null ? superType.getScope().toStringWithoutComments() + "." + simpleName : null;
		if (qualifiedName == null && cu.getImports() != null) {
			for (ImportDeclaration imp : cu.getImports()) {
				String imported = imp.getName().toStringWithoutComments();
				if (!imp.isStatic() && !imp.isAsterisk() && imported.endsWith("." + simpleName)) {
					qualifiedName = imported;
				}
			}
		}
		if (qualifiedName == null) {
			qualifiedName = cu.getPackage() != null ? cu.getPackage().getPackageName() + "." + simpleName : simpleName;
		}
		File source = new File(SOURCE_ROOT, qualifiedName.replace('.', '/') + ".java");
		if (!source.isFile()) {
			// Classes outside the stdlib's Java sources (libraries, Kotlin) are not followed.
			return;
		}
		CompilationUnit superCu;
		try {
			superCu = JavaParser.parse(source);
		} catch (Exception e) {
			throw new IllegalArgumentException("Superclass " + qualifiedName + " can't be parsed", e);
		}
		for (TypeDeclaration type : superCu.getTypes()) {
			if (type.getName().equals(simpleName) && type instanceof ClassOrInterfaceDeclaration) {
				if (type.getMembers() != null) {
					for (BodyDeclaration member : type.getMembers()) {
						for (AnnotationExpr annotation : member.getAnnotations() != null ? member.getAnnotations() : new LinkedList<AnnotationExpr>()) {
							if (annotation instanceof NormalAnnotationExpr
									&& annotation.getName().getName().equals("ItemFormatPropertyAnnotation")) {
								properties.add(Java2XML.parseProperty(member, (NormalAnnotationExpr) annotation));
							}
						}
					}
				}
				// Goes on with the superclass's own superclasses.
				visit((ClassOrInterfaceDeclaration) type, arg);
			}
		}
	}
}
